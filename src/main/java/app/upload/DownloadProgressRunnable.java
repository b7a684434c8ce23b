/*
 * Formats one download progress update for an UpdateStatusBar's status label when run, using the
 * supplied NumberFormat on the captured progress value.
 */
package app.upload;

import java.text.NumberFormat;

class DownloadProgressRunnable implements Runnable {

    final NumberFormat format;
    final double progress;
    final UpdateStatusBar owner;

    DownloadProgressRunnable(UpdateStatusBar owner, NumberFormat format, double progress) {
      this.owner = owner;
      this.format = format;
      this.progress = progress;
    }

    @Override
    public void run() {
      // owner.version is read at run time, not when this runnable is built.
      owner.statusLabel.setText("Downloading version " + owner.version + " .. " + format.format(progress));
    }           
  }
