package CalroVia;

/**
 * The base of the LZMA range coder classes.
 */
abstract class RangeCoderBase
{
}
