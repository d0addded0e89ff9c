package CalroVia;

/**
 * The context of a task that a callback reports on.
 */
class TaskContext
{
}
