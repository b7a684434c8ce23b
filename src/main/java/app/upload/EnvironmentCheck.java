package app.upload;

import arc.exception.NotSupportedException;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.IOException;

/**
 * Facts about the machine the program runs on, and the start of a native installer.
 */
public class EnvironmentCheck {

    public static boolean isWindows() {
        return Platform2.isPlatform("windows");
    }

    public static boolean isHeadless() {
        return GraphicsEnvironment.isHeadless();
    }

    /**
     * Starts the downloaded native installer with the operating system's own opener. Where there is
     * none (Linux and other systems), the installer cannot be run and NotSupportedException is thrown.
     */
    public static void check(File installer) throws NotSupportedException, IOException {
        if (isWindows()) {
            new ProcessBuilder("cmd", "/c", "start", "", installer.getAbsolutePath()).start();
        } else if (Platform2.isPlatform("macos")) {
            new ProcessBuilder("open", installer.getAbsolutePath()).start();
        } else {
            throw new NotSupportedException("Cannot run the installer " + installer.getName() + " on " + Platform2.platform());
        }
    }
}
