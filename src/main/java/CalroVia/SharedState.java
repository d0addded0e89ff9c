package CalroVia;

/**
 * What the commands of all the remoting daemon's clients share: the lock they take to run a
 * statement on a database's shared driver connection, one statement at a time.
 */
class SharedState {
  public final Object lock = new Object();
}
