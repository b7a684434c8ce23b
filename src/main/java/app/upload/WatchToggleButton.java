/*
 * A two-state watch switch for an UploadTaskView. The shown index (0 watching, 1 not) decides
 * whether a click stops watching after confirmation or starts it again.
 */
package app.upload;

import javafx.scene.Node;

class WatchToggleButton extends SwitchablePane {
  
    final UploadTaskView owner;

    WatchToggleButton(UploadTaskView owner, int size, Node... icons) {
      super(size, icons);
      this.owner = owner;
    }
    
    @Override
    public void onIndexChanged(int index) {
      switch (index) {
        case 0: // Currently monitoring, toggle to off
          // If the user declines the dialog, the toggle stays on item 0 and watching continues.
          if (owner.confirmStop()) {
            // finishIfReady runs only for a job that is not stopped.
            if (!owner.job.isStopped()) {
              owner.finishIfReady();
            }
            showItem(1);
            setTooltip("Turn on watching");
          }
          break;
        case 1: // Currently off, toggle to monitoring
          owner.startWatching();
          showItem(0);
          setTooltip("Turn off watching");
          break;
      }
    }
  }
