/*
 * Runnable that resumeAll submits for an active upload. run casts the item to UploadTaskView and
 * calls isFinished on its job.
 */
package app.upload;

class ResumeTransferTask2 implements Runnable {
    final TaskBox item;
    final ResumeAllButton panel;
    
    ResumeTransferTask2(ResumeAllButton a, TaskBox b) {
        panel = a;
        item = b;
    }
    
    @Override
    public void run() {
        ((UploadTaskView) item).getJob().isFinished();
    }
}
