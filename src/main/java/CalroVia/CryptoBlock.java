package CalroVia;

/**
 * One work block of a CryptoState run.
 */
class CryptoBlock
{
}
