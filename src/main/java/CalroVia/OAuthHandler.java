package CalroVia;

/**
 * The OAuth link of the request-handler chain (Settings UseOAuth): the requests below it
 * sign in with the connection's OAuth access token.
 */
public class OAuthHandler extends RequestHandler
{
  public OAuthHandler(Connection2 connection, RequestHandler next)
  {
    super(connection, next);
  }

  @Override
  public RowSet execute(QueryRequest request, ParamList params, int maxRows) throws Exception
  {
    return getNext().execute(request, params, maxRows);
  }

  /** Drops the OAuth access token of the settings and has the session's one run out, so that the next request gets a new one. */
  public void reset() throws ServiceException
  {
    connection.setOption("OAuthAccessToken", null);
    MetaDataUtils.setValueOnConnection(connection, "OAuthTokenExpiresAt", 0L);
  }
}
