package CalroVia;

/**
 * Receives the warnings and the data of a section, a key and a sub-key.
 */
interface DataEventListener
{
  void onWarning(String warning);

  void onData(byte[] data, String section, String key, String subKey, boolean[] flags);
}
