package CalroVia;

/**
 * The metadata statements a data access takes (BaseDataAccess.createMetadataOptions): whether
 * they are on, which operations (the provider's write keywords), whether the metadata is read
 * again after one, and whether ALTER may change a table.
 */
public class MetadataOptions
{
  public boolean enabled;
  public String[] operations;
  public boolean refresh = true;
  public boolean allowAlter;
}
