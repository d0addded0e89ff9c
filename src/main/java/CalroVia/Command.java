package CalroVia;

/**
 * A command of the remoting daemon: it runs a client's request on the databases it serves.
 */
interface Command {
  CommandResult execute(CommandRequest request) throws Exception;
}
