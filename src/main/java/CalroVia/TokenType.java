package CalroVia;

/**
 * The kinds of a Token: a word or quoted name, a string in '', a number, a symbol, and Null for
 * the end of the text.
 */
public enum TokenType
{
  Identifier,
  StringLiteral,
  Number,
  Symbol,
  Null
}
