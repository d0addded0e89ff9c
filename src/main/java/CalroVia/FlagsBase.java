package CalroVia;

/**
 * The base of the mode and flag words.
 */
public class FlagsBase
{
}
