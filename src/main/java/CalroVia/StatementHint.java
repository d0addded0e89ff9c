package CalroVia;

/**
 * A hint a statement passes to the compiler before its executor is made (HintedStatement).
 */
class StatementHint
{
}
