package CalroVia;

/**
 * Told of a request's error, or that it completed.
 */
interface ResultCallback
{
  void onError(int code, String message);

  void onComplete();
}
