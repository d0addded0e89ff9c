package CalroVia;

import java.util.ArrayList;
import java.util.List;

/**
 * The schemas a system table (MetaTableBase) lists its rows from.
 */
class MetaContext
{
  public final List<SchemaDescriptor> schemas = new ArrayList<SchemaDescriptor>();

  public MetaContext(SchemaDescriptor... schemas)
  {
    this.schemas.addAll(List.of(schemas));
  }
}
