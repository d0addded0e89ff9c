package CalroVia;

/**
 * A pool that counts its users: retain adds one, release takes one and gives how many are left.
 */
abstract class ObjectPool
{
  private int users = 0;

  public synchronized void retain()
  {
    users++;
  }

  public synchronized int release()
  {
    return --users;
  }
}
