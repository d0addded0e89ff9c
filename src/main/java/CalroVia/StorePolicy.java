package CalroVia;

/**
 * Which results a StoringHandler keeps for later requests.
 */
public class StorePolicy
{
  /** Keeps the results of SELECT statements. */
  public static final StorePolicy DEFAULT = new StorePolicy(QueryType.SELECT);

  private final QueryType type;

  private StorePolicy(QueryType type)
  {
    this.type = type;
  }

  public boolean keeps(QueryObject query)
  {
    return query.getType() == type;
  }
}
