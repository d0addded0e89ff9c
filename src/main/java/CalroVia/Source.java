package CalroVia;

/**
 * A named source's content.
 */
interface Source
{
}
