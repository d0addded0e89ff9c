package CalroVia;

/**
 * What a PreparedCommandBase command gives back: it sends its answer to the client.
 */
interface Result {
  void send() throws Exception;
}
