package CalroVia;

/**
 * Units of a date or time value.
 */
public enum DatePart
{
    /**
     * Constants run from the largest to the smallest unit, and ordinal() follows that order.
     */
    YEAR,
    QUARTER,
    MONTH,
    WEEK,
    DAY,
    HOUR,
    MINUTE,
    SECOND,
    MILLISECOND,
    MICROSECOND
}
