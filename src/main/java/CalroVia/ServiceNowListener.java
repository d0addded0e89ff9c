/*
 * Callbacks for a job's lifecycle: its start, finish and cancellation, each item's start,
 * completion and failure, and free-text log messages.
 */
package CalroVia;

public interface ServiceNowListener {

  public void onStart(JobInfo info);
  public void onFinish(JobInfo info);
  public void onCancel(JobInfo info);
  public void onItem(JobInfo info, ItemInfo itemInfo);
  public void onItemDone(JobInfo info, ItemInfo itemInfo);
  public void onItemError(JobInfo info, ItemInfo itemInfo, Exception ex);

  //Log message
  public void logMessage(String message);
}
