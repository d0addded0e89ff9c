package CalroVia;

import java.util.Timer;
import java.util.TimerTask;

/**
 * A daemon timer that periodically runs the idle check.
 */

class IdleTimer extends Timer
{
  // The task is used only within this class so that callers do not
  // need to know anything about the running of our timer.
  // 
  private IdleTask task;

  /**
   * Creates a new IdleTimer.
   */
  public IdleTimer()
  {
    // A daemon thread, so this timer alone never keeps the JVM running.
    super("HttpIdleTimer", true);
    
    task = new IdleTask();
  }

  /**
   * Starts timer's counting.
   *
   * @param start time before timer starts counting down
   * @param delay amount of time between execution of timeout method
   */
  public void scheduleIdle(long start, long delay)
  {
    // The same task is reused; java.util.Timer allows a task to be scheduled once, so a second
    // call throws IllegalStateException.
    schedule(task, start, delay);
  }

  /**
   * Stops timer's counting.
   */
  public void stopIdle()
  {
    task.cancel();
    // Once cancelled, neither the task nor this timer can be scheduled again.
    cancel();
  }

  /**
   * This class provides the implementation for the idle waiting task.
   */
  class IdleTask extends TimerTask
  {
    /**
     * Called upon expiration of the timer's countdown.
     */
    @Override
    public void run()
    {
      IdleConnectionManager.getInstance().checkIdle();
    }
  }
}
