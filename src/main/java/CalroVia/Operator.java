package CalroVia;

/**
 * The operator of a comparison.
 */
public enum Operator
{
  EQUAL,
  NOT_EQUAL,
  SMALLER,
  SMALLER_EQUAL,
  BIGGER,
  BIGGER_EQUAL,
  LIKE,
  IN,
  NOT_IN,
  IS,
  IS_NOT,
  CONTAINS
}
