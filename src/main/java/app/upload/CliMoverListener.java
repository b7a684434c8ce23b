/*
 * Transfer listener whose callbacks all do nothing, except that receiving a file list prints a
 * warning to standard error that the command line tool is out of date.
 */
package app.upload;

import java.util.List;

public class CliMoverListener
    implements TransferListener2 {

    @Override
    public void start() {
    }

    @Override
    public void finish() {
    }

    @Override
    public void cancel() {
    }

    @Override
    public void setFiles(List files) {
        // The warning is printed again on every setFiles call, whatever the list holds.
        System.err.println("Warning: The Data Mover CLI is out of date, please install the latest version.");
    }

    @Override
    public void addFile(String name, long size) {
    }

    @Override
    public void setTotalSize(long size) {
    }

    @Override
    public void setCurrent(String name) {
    }

    @Override
    public void fail(String message) {
    }

}
