package CalroVia;

/**
 * A ServiceException that carries another exception.
 */
public class ServiceWrapperException extends ServiceException
{
  public ServiceWrapperException(Exception cause)
  {
    super(null, StringUtils.getMessage(cause), cause);
  }
}
