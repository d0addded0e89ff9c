package CalroVia;

/**
 * The events of a stream: an event with its state and value, and a status line.
 */
interface EventListener2
{
  void onEvent(String source, String name, String type, int state, String message, long value, int code,
      String info, String note, boolean flag);

  void onStatus(String source, String name, String type, String message, int state, int code, String info);
}
