/*
 * Runnable that resumeAll submits for a paused download. run casts the item to DownloadTaskView,
 * which resumeAll has already checked, and calls isFinished on its transfer.
 */
package app.upload;

class ResumeFailedTask implements Runnable {
        final TaskBox item;
        final ResumeAllButton panel;
        
        ResumeFailedTask(ResumeAllButton a, TaskBox b) {
            panel = a;
            item = b;
        }
        
        @Override
        public void run() {
            ((DownloadTaskView) item).getTransfer().isFinished();
        }
    }
