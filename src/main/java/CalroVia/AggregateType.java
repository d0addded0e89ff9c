package CalroVia;

/**
 * How a value goes into a JSON body (JsonBuilder.put): as a JSON string, number or boolean,
 * or as JSON text that is put in as it is (an aggregate: an object or an array).
 */
public class AggregateType
{
  public static final int NONE = 0;
  public static final int STRING = 1;
  public static final int NUMBER = 2;
  public static final int BOOLEAN = 3;
  public static final int AGGREGATE = 4;
}
