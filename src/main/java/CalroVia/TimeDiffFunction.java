/*
 * Implements TIMEDIFF. Each of its two arguments is either a string parsed by DateFormatter or
 * already a DateFormatter, and the result is the signed difference, first minus second, as text of
 * the form +HH:MM:SS.
 */
package CalroVia;

class TimeDiffFunction extends SqlFunction {

    public TimeDiffFunction() {
        this(null);
    }

    public TimeDiffFunction(EvaluationContext context) {
        super(context, "TIMEDIFF", 12, 2, 2);
    }

    @Override
    public Object evaluate(EvaluationContext info, Object[] args) throws Exception {
        DateFormatter time1 = null;
        if (args[0] instanceof String)
            time1 = DateFormatter.parse((String) args[0], false);
        else
            time1 = (DateFormatter) args[0];

        DateFormatter time2 = null;
        if (args[1] instanceof String)
            time2 = DateFormatter.parse((String) args[1], false);
        else
            time2 = (DateFormatter) args[1];

        // Whole seconds, truncated toward zero; 3725 s gives seconds 5 and minutes 62, then hours
        // 1 and minutes 2, so the result is +01:02:05.
        int gap = (int) ((time1.getMillis() - time2.getMillis()) / 1000);

        char[] template = { '+','0','0',':','0','0',':','0','0' };

        if (gap < 0) {
            template[0] = '-';
            gap = -gap;
        }

        int seconds = gap % 60;
        template[8] += (seconds % 10);

        if (seconds >= 10)
            template[7] += (seconds / 10);

        int minutes = gap / 60;
        int hours = minutes / 60;
        minutes = minutes % 60;

        template[5] += (minutes % 10);

        if (minutes >= 10)
            template[4] += (minutes / 10);

        template[2] += (hours % 10);

        if (hours >= 10)
            template[1] += (hours / 10);

        // Hours come from the int, not the template, so 125 hours gives +125:00:00.
        return template[0] + (hours < 10 ? "0" : "") + hours + new String(template, 3, 6);
    }
}
