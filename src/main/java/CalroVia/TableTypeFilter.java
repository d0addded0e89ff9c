package CalroVia;

/**
 * The table types a table listing asks for (its TableType input, one value per type, or a
 * comma-separated list): tables, views, or, when it names none, both.
 */
public class TableTypeFilter
{
  public static boolean includesTables(DataConnection context) throws ServiceException
  {
    return includes(context, "TABLE");
  }

  public static boolean includesViews(DataConnection context) throws ServiceException
  {
    return includes(context, "VIEW");
  }

  private static boolean includes(DataConnection context, String type) throws ServiceException
  {
    int count = context.getRowCount("TableType");
    boolean any = false;
    for (int i = 0; i < count; i++)
    {
      String value = context.getInputValueAt("TableType", i);
      if (StringUtils.isBlank(value))
      {
        continue;
      }
      any = true;
      for (String item : StringUtils.split(value, ","))
      {
        if (StringUtils.equalsIgnoreCase(item.trim(), type))
        {
          return true;
        }
      }
    }
    return !any;
  }
}
