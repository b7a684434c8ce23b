package app.upload;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Starts an upload that waits for its configured start time once that time of day has come.
 */
public class UpdateEvents {

    private static final Timer timer = new Timer("Upload start time", true);

    public static void fireUpdate(final UploadJob job, final Version startTime) {
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (Version.current().isNewerThan(startTime)) {
                    cancel();
                    job.start();
                }
            }
        }, 1000L, 1000L);
    }
}
