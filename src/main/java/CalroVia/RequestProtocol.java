package CalroVia;

/**
 * The format a connector host writes a request's items in (the script's output format).
 */
public enum RequestProtocol {
	RSS,
	ATOM,
	JSON,
	XML,
	CSV,
	HTML
}
