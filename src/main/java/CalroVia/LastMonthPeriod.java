package CalroVia;

/**
 * A period covering the range from the 1st day of the last month to the 1st
 * day of the current month.
 */
class LastMonthPeriod extends DatePeriod {

    /// Constructor.
    ///
    public LastMonthPeriod(Connection2 config) {
        super(config);
    }

    @Override
    public String getPeriodName() {
        return "LAST_MONTH";
    }

    @Override
    public Literal getFromValue() {
        DateFormatter date = new DateFormatter();
        // Steps back one month, then pins day 1 at 00:00:00, so e.g. any moment in March gives 1
        // February 00:00.
        date.addMonths(-1);
        DateFormatter date2 = new DateFormatter(
            date.getYear(), date.getMonth(), 1, 0, 0, 0);
        return new Literal(ValueType.DATETIME,
            config.getDateConverter().format(date2));
    }

    @Override
    public Literal getToValue() {
        // Day 1 of the current month at 00:00:00, e.g. 1 March 00:00 in March.
        DateFormatter date = new DateFormatter();
        DateFormatter date2 = new DateFormatter(
            date.getYear(), date.getMonth(), 1, 0, 0, 0);
        return new Literal(
            ValueType.DATETIME,
            config.getDateConverter().format(date2));
    }
}
