package CalroVia;

/**
 * A named period of dates (LastMonthPeriod): the DATETIME literals of its start and of its end.
 */
abstract class DatePeriod
{
  protected final Connection2 config;

  protected DatePeriod(Connection2 config)
  {
    this.config = config;
  }

  public abstract String getPeriodName();

  public abstract Literal getFromValue();

  public abstract Literal getToValue();
}
