package CalroVia;

/**
 * What a command is read from on the side that runs it: the session it came in.
 */
class DecodeContext
{
  private final CommandSession session;

  public DecodeContext(CommandSession session)
  {
    this.session = session;
  }

  public CommandSession getSession()
  {
    return session;
  }
}
