package CalroVia;

/**
 * Session lifecycle handler.
 *
 */
interface SessionHandler extends ScriptSource {

  /**
   * Notifies the session handler that the given session has been opened.
   */
  void onOpen(Connection3 session) throws ServiceException;
  
  /**
   * Notifies the session handler that an error has occurred.
   */
  void onError(Connection3 session, ServiceException ex) throws ServiceException;
  
  /**
   * Notifies the session handler that the given session has been closed.
   */
  void onClose(Connection3 session) throws ServiceException;
}
