package CalroVia;

class TimeDiffFunction extends SqlFunction {

    public TimeDiffFunction(FunctionContext context) {
        super(context, "TIMEDIFF", 12, 2, 2);
    }

    @Override
    public Object apply(CallInfo info, Object[] args) throws Exception {
        DateTimeValue time1 = null;
        if (args[0] instanceof String)
            time1 = DateTimeValue.parse((String) args[0]);
        else
            time1 = (DateTimeValue) args[0];

        DateTimeValue time2 = null;
        if (args[1] instanceof String)
            time2 = DateTimeValue.parse((String) args[1]);
        else
            time2 = (DateTimeValue) args[1];

        int gap = (int) (time1.toDate().getTime() - time2.toDate().getTime()) / 1000;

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

        return new String(template);
    }
}
