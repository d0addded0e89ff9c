package CalroVia;

/**
 * The path a computed column is given explicitly, where it has one.
 */
class PathExpression
{
}
