package CalroVia;

/**
 * The error of a missing or wrong input (a connection property or an operation input).
 */
public class ParamException extends RetryableException
{
  public ParamException(ErrorInfo info)
  {
    super(info, null);
  }

  public static ParamException create(int code, ErrorCategory category, String message, Object[] args)
  {
    return new ParamException(new ErrorInfo(category, code, StringUtils.format(message, args)));
  }
}
