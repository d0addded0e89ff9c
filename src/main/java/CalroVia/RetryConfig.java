package CalroVia;

/**
 * The retry settings a RetryThrottle holds for the services it throttles: how many times a
 * blocked call is tried again and how many seconds a service key is blocked by default.
 */
public class RetryConfig
{
}
