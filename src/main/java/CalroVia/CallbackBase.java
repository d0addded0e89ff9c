package CalroVia;

/**
 * The base of the callbacks of a task: it keeps the task's context and an object of the caller's.
 */
abstract class CallbackBase implements ResultCallback
{
  protected final TaskContext context;
  protected final Object userData;

  CallbackBase(TaskContext context, Object userData)
  {
    this.context = context;
    this.userData = userData;
  }
}
