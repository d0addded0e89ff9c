package CalroVia;

/**
 * A source under a name.
 */
class NamedSource
{
  protected final String name;
  protected final Source source;

  NamedSource(String name, Source source)
  {
    this.name = name;
    this.source = source;
  }
}
