package CalroVia;

/**
 * The ItemURL pseudo column of a ServiceNow table: the link to a record, built from its sys_id.
 */
public class ItemUrlCondition extends FieldRef
{
  public ItemUrlCondition(String tableName, String name)
  {
    super(tableName, name);
  }
}
