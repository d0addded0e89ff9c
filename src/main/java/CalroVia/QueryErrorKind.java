package CalroVia;

/**
 * The part of a statement that could not be pushed down to the server.
 */
public enum QueryErrorKind
{
  SelectListItem,
  SubSelect,
  Join,
  Where,
  Grouping,
  Having,
  OrderBy
}
