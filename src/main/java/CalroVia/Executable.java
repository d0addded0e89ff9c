package CalroVia;

import java.util.List;

/**
 * One unit of work that an Executor runs, and runs again when the error it failed with
 * says the work may be tried again.
 */
public interface Executable
{
  /**
   * Runs the work once.
   */
  public void attempt() throws ServiceException;

  /**
   * The headers the work sends, or null when it sends none of its own.
   */
  public List<ChoiceRecord> getHeaders() throws Exception;
}
