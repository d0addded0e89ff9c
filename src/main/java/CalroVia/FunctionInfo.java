package CalroVia;

/**
 * What the SQL functions and the script formatters have in common (ExtensionLoader loads
 * formatters as this): the help text, an <rsb:info> description of the function.
 */
public interface FunctionInfo {

   public String getDescription();
}
