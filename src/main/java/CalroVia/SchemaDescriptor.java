package CalroVia;

/**
 * A schema of a MetaContext: its name and the metadata of its tables.
 */
class SchemaDescriptor
{
  public final MetadataReader provider;
  public final String schemaName;

  public SchemaDescriptor(MetadataReader provider, String schemaName)
  {
    this.provider = provider;
    this.schemaName = schemaName;
  }
}
