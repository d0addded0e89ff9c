package CalroVia;

/**
 * A QUIC connection, as its streams and flow-control windows see it.
 */
interface Channel
{
  RttEstimator getRttEstimator();

  boolean isDebugEnabled();

  void log(String message);

  /** The connection-level flow-control window, which each stream's window also counts in. */
  FlowController getConnectionWindow();

  /** Asks for a MAX_STREAM_DATA (stream true, with its id) or MAX_DATA frame to be sent. */
  void sendWindowUpdate(boolean stream, long streamId);

  Handshake getHandshake();

  boolean isClient();

  boolean isEstablished();

  /** The initial receive window of a stream. */
  long getFlowContext();

  /** The largest receive window a stream's auto-tuning may grow to. */
  long getFlowSettings();

  /** The write timeout in seconds; 0 means writes don't block (a full stream throws instead). */
  int getWriteTimeout();

  /** Called when a stream that had no room can be written again. */
  void onStreamWritable(long streamId);

  /** The bytes the connection may still send (its MAX_DATA credit). */
  long getConnectionSendCredit();
}
