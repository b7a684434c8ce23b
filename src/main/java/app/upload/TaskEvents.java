package app.upload;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Static event handler object which listens to task execution events.
 */
public class TaskEvents {

  /**
   * Listener collection
   */
  private static LinkedList listeners =
    new LinkedList();

  /**
   * @param listener
   */
  public static void register(TaskListener listener) {
    // Listeners are held statically and there is no way to unregister, so each one stays for the
    // life of the application.
    listeners.add(listener);
  }

  /**
   * @param source Source
   */
  public static void fire(final UploadSession source) {
    // Listeners run synchronously on the firing thread, in registration order.
    for(Iterator it = listeners.iterator(); it.hasNext(); ) {
      TaskListener l = (TaskListener)it.next();
      l.onTaskEvent(source);
    }
  }
  
  /**
   * @param source Source
   */
  public static void fire(final DownloadJournal source) {
    for(Iterator it = listeners.iterator(); it.hasNext(); ) {
    	TaskListener l = (TaskListener)it.next();
      l.onTaskEvent(source);
    }
  }
}
