package CalroVia;

/**
 * The outcome of checking a value (TypeValidator): success, or a failure with its message.
 */
public class ValidationResult
{
  private static final ValidationResult SUCCESS = new ValidationResult( null );

  private final String message;

  private ValidationResult( String message )
  {
    this.message = message;
  }

  public static ValidationResult success()
  {
    return SUCCESS;
  }

  public static ValidationResult failure( String message )
  {
    return new ValidationResult( message );
  }

  /** The failure's message; null for a success. */
  public String getMessage()
  {
    return message;
  }
}
