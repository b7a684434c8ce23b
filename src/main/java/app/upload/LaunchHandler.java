/*
 * Callbacks run on the listener thread after the OK reply has been sent.
 */
package app.upload;

public interface LaunchHandler {
    void onLaunch(String commandLine);

    void onActivate();
}
