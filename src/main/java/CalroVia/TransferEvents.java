package CalroVia;

/**
 * The events of a file transfer: a file done, a status line, progress, and a warning.
 */
interface TransferEvents
{
  void onFileComplete(String uri, String fileName, String contentType, String encoding, int length,
      String payload, String method, String charset, long size, boolean timedOut);

  void onStatus(String message, String direction, boolean success, String value, int code);

  void onProgress(String uri, int bytesTransferred, int totalBytes, String fileName, String method, boolean success);

  void onWarning(String uri, String error, String message, boolean ok, int code, int ftpReply);
}
