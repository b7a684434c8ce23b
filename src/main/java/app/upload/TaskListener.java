package app.upload;

/**
*  Listens to task completion events, invoked by TaskEvents
*
*/
public interface TaskListener {

  /**
   * Event for upload completion
   *
   * @param task
   */
  void onTaskEvent(final UploadSession task);
  
  /**
   * Event for download completion
   *
   * @param task
   */
  void onTaskEvent(final DownloadJournal task);

}
