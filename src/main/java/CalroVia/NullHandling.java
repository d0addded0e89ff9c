package CalroVia;

/**
 * Whether a value is SQL NULL.
 */
public enum NullHandling
{
  NULL,
  VALUE
}
