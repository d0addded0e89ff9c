package CalroVia;

/**
 * The labels a computed column of a select list is known by.
 */
class LabelSet
{
}
