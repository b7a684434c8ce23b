/*
 * When run, passes the path held by its ShutdownRunnable to DataMoverInstance.relaunchAfterUpdate.
 */
package app.upload;

import arc.mf.data.mover.DataMoverInstance;

class ExitRunnable implements Runnable {

  final ShutdownRunnable owner;

  ExitRunnable(ShutdownRunnable owner) {
    this.owner = owner;
  }

  @Override
  public void run() {
    DataMoverInstance.relaunchAfterUpdate(owner.path);
  }               
}
