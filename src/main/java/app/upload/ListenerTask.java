/*
 * Runnable that runs InstanceLauncher.listenLoop on the thread startListening creates.
 */
package app.upload;

class ListenerTask implements Runnable {
    public ListenerTask() {
        super();
    }

    @Override
    public void run() {
        InstanceLauncher.listenLoop();
    }
}
