package CalroVia;

/**
 * What a DeferredCall calls.
 */
interface CallTarget
{
  void intCall(int value);

  void stringCall(String first, String second, boolean flag, long number, String third);

  void bytesCall(int type, long number, byte[] data);

  void otherCall(int value);
}
