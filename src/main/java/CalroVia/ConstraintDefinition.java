package CalroVia;

import java.util.ArrayList;
import java.util.List;

/**
 * A table constraint: PRIMARY KEY or UNIQUE with its column names, or CHECK with its condition's
 * text.
 */
public class ConstraintDefinition
{
  public String type;
  public final List<String> columns = new ArrayList<String>();
  public String check;
}
