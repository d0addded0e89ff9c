package CalroVia;

/**
 * An item of a NamedValueGroup.
 */
class ListItem
{
}
