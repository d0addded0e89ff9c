package CalroVia;

/**
 * The TLS handshake of a QUIC connection, which carries the transport parameters.
 */
interface Handshake
{
  TransportParams getTransportParams();
}
