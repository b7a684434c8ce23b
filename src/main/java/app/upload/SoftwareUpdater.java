/*
 * Finds, checks for and fetches software updates. findInstalledFile scans the updates directory
 * for jars accepted by DataMoverJarFilter, orders their versions with VersionComparator and
 * returns the first one unless VersionUtil.isUpToDate says the running version already covers it.
 * checkForUpdatesNow queries the server for releases and passes the result to static listeners; a
 * static flag lets only one check run at a time. downloadUpgrade fetches one release, verifies it,
 * and either stores it as a jar in the updates directory or hands a native package to
 * installAndRestart. startChecker repeats the check on a background thread.
 */
package app.upload;

import arc.exception.NotSupportedException;
import arc.mf.client.RemoteServer;
import arc.streams.StreamCopy;

import java.io.File;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class SoftwareUpdater {
    /**
     * Static, so every caller shares one set of listeners; it stays null until the first
     * addListener, which is why each notify method checks for null.
     */
    private static List listeners;
    /**
     * True while a check runs; read and written only through the synchronized tryBeginCheck and
     * endCheck.
     */
    private static boolean checking = false;

    public static void addListener(TransferListener2 l) {
        listeners = ListUtils.append(listeners, l);
    }

    /**
     * Claims the check slot atomically; a second caller gets false and returns without notifying
     * anyone.
     */
    private static synchronized boolean tryBeginCheck() {
        if (checking) {
            return false;
        }
        checking = true;
        return true;
    }

    private static synchronized void endCheck() {
        checking = false;
    }

    /**
     * Sent only for interactive checks, before the server is contacted, and later paired with
     * notifyChecked or notifyFailedCheck.
     */
    private static void notifyChecking() {
        if (listeners != null) {
            for (Object object : listeners) {
                TransferListener2 l = (TransferListener2)object;
                l.start();
            }
        }
    }

    private static void notifyChecked() {
        if (listeners != null) {
            for (Object object : listeners) {
                TransferListener2 l = (TransferListener2)object;
                l.finish();
            }
        }
    }

    private static void notifyFailedCheck() {
        if (listeners != null) {
            for (Object object : listeners) {
                TransferListener2 l = (TransferListener2)object;
                l.cancel();
            }
        }
    }

    private static void notifyFiles(List list) {
        if (listeners != null) {
            for (Object object : listeners) {
                TransferListener2 l = (TransferListener2)object;
                l.setFiles(list);
            }
        }
    }

    /**
     * Package-visible because UpdateDownloadListener calls this and notifyTotalSize while a
     * download is running.
     */
    static void notifyFileAdded(String version, long bytes) {
        if (listeners != null) {
            for (Object object : listeners) {
                TransferListener2 l = (TransferListener2)object;
                l.addFile(version, bytes);
            }
        }
    }

    static void notifyTotalSize(long total) {
        if (listeners != null) {
            for (Object object : listeners) {
                TransferListener2 l = (TransferListener2)object;
                l.setTotalSize(total);
            }
        }
    }

    private static void notifyCurrent(String version) {
        if (listeners != null) {
            for (Object object : listeners) {
                TransferListener2 l = (TransferListener2)object;
                l.setCurrent(version);
            }
        }
    }

    private static void notifyFail(String version) {
        if (listeners != null) {
            for (Object object : listeners) {
                TransferListener2 l = (TransferListener2)object;
                l.fail(version);
            }
        }
    }

    public static File getInstalledFile() {
        return SoftwareUpdater.findInstalledFile(false);
    }

    /**
     * Returns null when the ignore-software-updates property is true, the directory is missing, no
     * jar yields a version, the best candidate is not newer, or anything throws.
     */
    public static File findInstalledFile(boolean deleteOld) {
        try {
            if (StringUtil.isEqual(System.getProperty("ignore-software-updates"), "true")) {
                return null;
            }
            File directory = DataMoverSettings.getUpdatesDir();
            if (!directory.exists()) {
                return null;
            }
            DirectoryStream stream = Files.newDirectoryStream(directory.toPath(), new DataMoverJarFilter());
            if (stream == null) {
                return null;
            }
            ArrayList candidates = new ArrayList();
            try {
                for (Object object : stream) {
                    Path path = (Path)object;
                    Path fileName = path.getFileName();
                    String str = fileName.toString();
                    // Extracts the version: data_mover_2.1.0.jar becomes 2.1.0.jar once the prefix
                    // is removed, then 2.1.0 after cutting at the last '.'; a name with no '.'
                    // left is skipped.
                    str = str.substring("data_mover_".length());
                    int i = str.lastIndexOf(46);
                    if (i == -1) continue;
                    str = str.substring(0, i);
                    candidates.add(new NamedPath(str, path));
                }
            }
            finally {
                stream.close();
            }
            if (candidates.isEmpty()) {
                return null;
            }
            // The comparator reverses compareVersions order, and element 0 is then taken as the
            // candidate to install.
            candidates.sort(new VersionComparator());
            NamedPath entry = (NamedPath)candidates.get(0);
            // If the running version already counts as up to date against this candidate, there is
            // nothing to install.
            if (VersionUtil.isUpToDate(VersionInfo.getVersion(), entry.getName())) {
                return null;
            }
            // Keeps the first two sorted jars and deletes the rest; with five candidates, indexes
            // 2 to 4 are removed. A failed delete is logged and the loop goes on.
            if (deleteOld && candidates.size() > 2) {
                for (Object object : candidates.subList(2, candidates.size())) {
                    Path oldPath = ((NamedPath)object).getPath();
                    try {
                        Files.delete(oldPath);
                    }
                    catch (IOException ex) {
                        ErrorLog.log("Deleting old update " + oldPath, ex);
                    }
                }
            }
            return ((NamedPath)candidates.get(0)).getFile();
        }
        catch (Throwable ex) {
            return null;
        }
    }

    /**
     * The update server is updates.example:443 unless the system properties software-updates-host
     * and software-updates-port point elsewhere (a stand-in on this machine for runs and tests).
     */
    private static ServerConnection connect() throws IOException {
        ServerConnection connection = RemoteServer.create(System.getProperty("software-updates-host", "updates.example"),
                Integer.getInteger("software-updates-port", 443)).createConnection();
        connection.logon("software", "anonymous", "<password>");
        return connection;
    }

    /**
     * User-triggered entry point: an interactive check, so listeners see a start and then a finish
     * or cancel.
     */
    public static void checkForUpdates() {
        SoftwareUpdater.checkForUpdatesNow(true);
    }

    public static void checkForUpdatesNow(boolean interactive) {
        if (!SoftwareUpdater.tryBeginCheck()) {
            return;
        }
        List softwareUpdates = null;
        // Becomes true only after the query and the session close both succeed; it gates
        // notifyFiles below.
        boolean connection = false;
        try {
            if (interactive) {
                SoftwareUpdater.notifyChecking();
            }
            try {
                ServerConnection session = SoftwareUpdater.connect();
                try {
                    SettingsWriter args = new SettingsWriter();
                    args.add("product", "arcitecta.data-mover.client");
                    args.add("platform", "java");
                    args.add("os-name", System.getProperty("os.name"));
                    args.add("architecture", System.getProperty("os.arch"));
                    args.add("after-version", VersionInfo.getVersion());
                    args.add("versions", DataMoverSettings.getSoftwareUpdates().version());
                    XmlElement reply = session.executeServiceArgs("software.distribution.describe", args.document());
                    // Each software element of the reply becomes a PackageRecord through
                    // DescribeResultMapper.
                    softwareUpdates = reply.mapList("software", new DescribeResultMapper());
                }
                finally {
                    session.close();
                }
                connection = true;
                if (interactive) {
                    SoftwareUpdater.notifyChecked();
                }
            }
            catch (Throwable ex) {
                if (interactive) {
                    SoftwareUpdater.notifyFailedCheck();
                }
            }
        }
        finally {
            // The flag is cleared before listeners get the file list, so a listener may start a
            // new check straight away.
            SoftwareUpdater.endCheck();
        }
        // Interactive checks always publish the result, even a null list; background checks
        // publish only when the server returned a list.
        if (connection && (interactive || softwareUpdates != null)) {
            SoftwareUpdater.notifyFiles(softwareUpdates);
        }
    }

    /**
     * Downloads release id into a temp file, checks its size and CRC against the reply, then
     * installs it by platform; every error is logged, never thrown to the caller.
     */
    public static void downloadUpgrade(long id, String version) {
        try {
            ServerConnection connection = SoftwareUpdater.connect();
            try {
                SettingsWriter args = new SettingsWriter();
                args.add("id", id);
                File tempFile = File.createTempFile("arc-data-mover", ".update");
                try {
                    connection.setMonitor(new UpdateDownloadListener(version));
                    XmlElement outputReply = connection.executeServiceInput("software.distribution.get", args.document(), null, new FileOutputTarget(tempFile));
                    String platform = outputReply.getString("platform");
                    String name = outputReply.getString("name");
                    long size = outputReply.getLong("size");
                    long checksum = outputReply.getLong("csum");
                    // Both size and checksum must match before anything is copied, so a partial or
                    // altered download is never installed.
                    if (tempFile.length() != size) {
                        throw new IOException("Software download is corrupt: length does not match");
                    }
                    if (CrcChecksum.checksumOfFile(tempFile) != checksum) {
                        throw new IOException("Software download is corrupt: checksum does not match");
                    }
                    // A java release is stored as data_mover_<version>.jar, the exact form that
                    // findInstalledFile scans for.
                    if (platform.equalsIgnoreCase("java")) {
                        File updatesDir = DataMoverSettings.getUpdatesDir();
                        updatesDir.mkdirs();
                        StreamCopy.copyFile(tempFile, new File(updatesDir, "data_mover_" + version + ".jar"));
                        SoftwareUpdater.notifyCurrent(version);
                    } else if (Platform2.isPlatform(platform)) {
                        File tmpDir = DataMoverSettings.getTmpDir();
                        File file = new File(tmpDir, "data_mover_" + version + "_" + name);
                        try {
                            StreamCopy.copyFile(tempFile, file);
                            SoftwareUpdater.installAndRestart(file, 2000L);
                            SoftwareUpdater.notifyFail(version);
                        }
                        catch (Throwable ex) {
                            file.delete();
                            throw ex;
                        }
                    }
                }
                finally {
                    tempFile.delete();
                }
            }
            finally {
                connection.close();
            }
        }
        catch (Throwable ex) {
            ErrorLog.log("Attempting to upgrade to version " + version, ex);
        }
    }

    /**
     * Checks the file with EnvironmentCheck, then ends the JVM: at once for a zero delay,
     * otherwise through DelayedExit on the scheduler. An exception from the check prevents the
     * exit.
     */
    private static void installAndRestart(File file, long delay) throws NotSupportedException, IOException {
        EnvironmentCheck.check(file);
        if (delay == 0) {
            System.exit(0);
        } else {
            Scheduler.schedule(new DelayedExit(delay));
        }
    }

    public static void startChecker() {
        new Thread(new UpdateCheckLoop(), "Update Checker").start();
    }
}
