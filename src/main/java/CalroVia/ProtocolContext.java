package CalroVia;

/**
 * What a protocol's packets and handlers are read and written in; it holds nothing of its own.
 */
public class ProtocolContext
{
}
