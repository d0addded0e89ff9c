package CalroVia;

/**
 * An operation of the engine: what a script's rsb:call or rsb:push op="..." runs, by name,
 * with the call's context (its inputs, properties and output rows).
 */
public interface AuthConfigurer {

  public String getName();

  public void execute(DataConnection context) throws ServiceException;
}
