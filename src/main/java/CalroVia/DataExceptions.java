package CalroVia;

/**
 * Makes the error of a data access: the message filled from its mask, the source it comes from.
 */
public class DataExceptions
{
  public static ServiceException create(String source, String mask, Object[] args)
  {
    return new ServiceException(source, MessageFormatter.format(mask, args));
  }
}
