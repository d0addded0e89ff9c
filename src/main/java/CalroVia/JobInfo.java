package CalroVia;

/**
 * A job (a transfer of items) that a ServiceNowListener watches.
 */
public class JobInfo
{
}
