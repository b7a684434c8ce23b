package app.upload;

import arc.utils.DateTime;

import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.spi.FileSystemProvider;
import java.util.Date;

/**
 * General static utils for working with <tt>File</tt> objects.
 */
public class FileUtils {
    /**
     * Read on each call; when on, deletes and moves print diagnostics to standard output.
     */
    private static volatile boolean deleteLogging = false;
    private static volatile boolean moveLogging = false;
    private static FileTask fileTask = null;

    private static volatile Boolean cachedFlag = null;

    /**
     * Utility method to delete a file and ignore
     * any exceptions.
     *
     * @param file File to delete.
     * @return True if the delete was deemed to be successful, false otherwise.
     */
    public static boolean deleteQuietly(File file) {
        // Null and every thrown error, including unchecked ones, become false.
        if (file == null)
            return false;

        try {
            return delete(file, false);
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Delete a file.
     *
     * @param file     File to delete.
     * @param failIfIO If true, I/O failures other than a missing file are thrown.
     * @return True if the delete was deemed to be successful, false otherwise.
     * @throws IOException
     */
    public static boolean delete(File file, boolean failIfIO)
            throws IOException {
        boolean success;

        if (file == null)
            return false;

        // The logging path always uses File.delete() and never throws, whatever failIfIO says.
        if (deleteLogging) {
            String timeStampString;

            success = file.delete();

            timeStampString = Diagnostics.callerInfo();

            System.out.println(Logger2.format2(3,
                    "FILE-DELETE",
                    "Delete: " + file.getAbsolutePath() + " [deleted=" +
                            success + "]: " + timeStampString,
                    true));

            return success;
        }

        // java.nio reports delete failures with an exception.
        if (failIfIO) {
            // Files.delete throws for failures such as a non-empty directory or a denied
            // permission, where File.delete() would only return false.
            try {
                Files.delete(file.toPath());
                return true;
            } catch (NoSuchFileException ex) {
                // A missing file is reported as false, as File.delete() does.
                return false;
            }
        } else {
            // False covers every failure cause, including a missing file.
            return file.delete();
        }
    }

    /**
     * Utility method for indicating that a file exists,
     * using java.nio.
     *
     * @param file File to examine for existence.
     * @return True if the specified file exists, false otherwise.
     */
    public static boolean exists(File file) {
        // Follows symbolic links, so a dangling link counts as missing; existence that cannot be
        // determined also reads as missing.
        return Files.exists(file.toPath());
    }

    /**
     * Utility method for indicating that a file exists,
     * using java.nio.
     *
     * @param file    File to examine for existence.
     * @param options LinkOption examination options,
     * @return True if the specified file exists, false otherwise.
     */
    public static boolean existsWithOptions(File file, LinkOption... options) {
        // With LinkOption.NOFOLLOW_LINKS a dangling link itself counts as existing.
        return Files.exists(file.toPath(), options);
    }

    /**
     * Move a file to a destination, replacing the destination if it already exists.
     *
     * @param source
     * @param destination
     * @return True if the move succeeded, false otherwise.
     * @throws IOException
     */
    public static boolean move(File source, File destination)
            throws IOException {
        // An existing destination is overwritten.
        return moveWithOption(source, destination, StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * Move a file to a given destination specifying a move option.
     *
     * @param source
     * @param destination
     * @param moveOption
     * @return True if the move succeeded, false if source or destination is null.
     * @throws IOException
     */
    public static boolean moveWithOption(File source,
                                         File destination,
                                         StandardCopyOption moveOption)
            throws IOException {
        Path sourcePath;
        Path destinationPath;

        // Null arguments return false without touching the file system.
        if (source == null ||
                destination == null) {
            return false;
        }

        try {
            FileSystemProvider sourceProvider;
            FileSystemProvider destinationProvider;
            boolean sameProvider;
            String timestampString;

            sourcePath = source.toPath();
            destinationPath = destination.toPath();

            // With no option, an existing destination makes Files.move throw
            // FileAlreadyExistsException, which ends in the wrapping handler below.
            if (moveOption == null)
                Files.move(sourcePath, destinationPath);
            else
                Files.move(sourcePath, destinationPath, moveOption);

            // Logged only after a successful move.
            if ( moveLogging ) {
                sourceProvider = sourcePath.getFileSystem().provider();
                destinationProvider = destinationPath.getFileSystem().provider();

                // Comparing the providers shows whether source and destination sit on the same
                // kind of file system.
                sameProvider = (sourceProvider == destinationProvider);

                timestampString = Diagnostics.callerInfo();

                System.out.println(Logger2.format2(3,
                        "FILE-MOVE",
                        "Moved " + source.getAbsolutePath() + " to " + destination.getAbsolutePath() + ": mode=MOVE, " +
                                "same provider=" + sameProvider + ":\n" + timestampString,
                        true));
            }

            return true;
        } catch (NoSuchFileException ex) {
            String logMessage;
            Throwable ioException;
            File destinationParent;
            String destinationParentPath;

            /*
             * Let's determine if it's the source or destination file which does
             * not exist.
             */

            if ( !source.exists() ) {
                logMessage = "Move failed: cannot move " +
                    source.getAbsolutePath() + " to " +
                    destination.getAbsolutePath() +
                    " Source file " + source.getAbsolutePath() +
                    " does not exist.";

                if ( moveLogging ) {
                    String timestampString = Diagnostics.callerInfo();

                    if ( source.getParentFile() == null ) {
                        System.out.println(Logger2.format2(3,
                                "FILE-MOVE", logMessage + ":\n" + timestampString, true));

                    } else {
                        System.out.println(Logger2.format2(3,
                                "FILE-MOVE", logMessage + ":\n" + timestampString, true));

                    }
                }

                // Thrown from inside this handler, so the Throwable handler below does not catch
                // it; the cause is kept.
                ioException = new IOException(logMessage, ex);

                throw (IOException)ioException;
            } else {
                destinationParent = destination.getParentFile();

                // A missing destination parent explains the failure; otherwise the original
                // exception propagates unchanged.
                if ( destinationParent == null || !destinationParent.exists() ) {
                    destinationParentPath = "";

                    if ( destinationParent != null )
                        destinationParentPath = destinationParent.getAbsolutePath();

                    logMessage = "Move failed: cannot move " +
                        source.getAbsolutePath() + " to " +
                        destination.getAbsolutePath() +
                        " Destination file " + destination.getAbsolutePath() +
                        ". Parent path " + destinationParentPath + " not found. " + "Source still exists.";

                    if ( moveLogging ) {
                        String timestampString = Diagnostics.callerInfo();

                        System.out.println(Logger2.format2(3,
                                "FILE-MOVE", logMessage + ":\n" + timestampString, true));

                    }

                    ioException = new IOException(logMessage, ex);

                    throw (IOException)ioException;

                } else
                    // Rethrow as it was the original case of no
                    // such file.
                    throw ex;
            }
        } catch (Throwable t) {
            // Every other failure, including unchecked exceptions and errors, is rethrown as an
            // IOException describing which of the two files exist afterwards.
            String exceptionMessage;
            String logMessage;
            Throwable ioException;

            // Describe which of source and destination exist after the failure.
            if ( exists(destination) ) {
                // Destination here:
                if ( exists(source) ) {
                    exceptionMessage = "Move file " + source.getAbsolutePath() + " to " +
                            destination.getAbsolutePath() + " indicated a failure. Both source and destination files" +
                            " exist.";

                    // Modification times help tell which copy is newer when both remain.
                    logMessage = exceptionMessage + " The modification time of the source file is " +
                            DateTime.formatDate(new Date(source.lastModified()), true) + ", and the destination " +
                            "file is " + DateTime.formatDate(new Date(destination.lastModified()), true);
                } else {
                    exceptionMessage = "Move file " + source.getAbsolutePath() + " to " +
                            destination.getAbsolutePath() + " indicated a failure. The source file no longer " +
                            "exists, and the destination file does exist.";

                    logMessage = exceptionMessage + " The modification time of the destination file is " +
                            DateTime.formatDate(new Date(destination.lastModified()), true);
                }
            } else if ( exists(source) ) {
                exceptionMessage = "Move file " + source.getAbsolutePath() + " to " +
                        destination.getAbsolutePath() + " indicated a failure. The destination does not exist.";

                logMessage = exceptionMessage + " The modification time of the source file is " +
                        DateTime.formatDate(new Date(source.lastModified()), true);

            } else {
                exceptionMessage = "Move file " + source.getAbsolutePath() + " to " +
                        destination.getAbsolutePath() + " indicated a failure. Both the source and destination files " +
                        "do not exist.";

                logMessage = exceptionMessage;

            }

            if ( moveLogging ) {
                System.out.println(Logger2.format2(3,
                        "FILE-MOVE", logMessage + " Failure: " + ErrorLog.describe(t), true));
            }

            // The original throwable is kept as the cause.
            ioException = new IOException(logMessage, t);

            throw (IOException) ioException;
        }
    }

    /**
     * Make all directories for a given <tt>File</tt> object,
     * if it represents a directory.
     *
     * @param dir Directory.
     * @return True if made ok, false if not made for any reason.
     */
    public static boolean mkdirs(File dir) {
        // File.mkdirs() also returns false when the directory already exists.
        return dir.mkdirs();
    }

    /**
     * mkdirs() the parent of a given file object.
     *
     * @param file File (path) to ensure parent directories are created for.
     * @return True if the directories were created, false
     *         if no directories were created for any reason.
     */
    public static boolean mkParentDirs(File file) {
        // The file needs a parent path; for a bare name getParentFile() returns null.
        File fileDirectory = file.getParentFile();

        if (fileDirectory == null)
            return false;

        return mkdirs(fileDirectory);
    }

    /**
     * Return java.io.File.length(), or zero if the file is null.
     */
    public static long sizeOf(File file) {
        if (file == null) {
            return 0L;
        }

        // File.length() also gives 0 for a missing file, so 0 does not prove the file is empty.
        return file.length();
    }

    /**
     * Determine the last modification time of the specified file,
     * falling back to File.lastModified() if it cannot be read through java.nio.
     *
     * @param file File to determine last modification time of.
     * @return Millis since epoch, or zero if a file doesn't exist.
     */
    public static long lastModifiedMillis(File file) {
        try {
            // Files reports a missing file with an exception; the fallback then returns 0.
            return Files.getLastModifiedTime(file.toPath()).toMillis();
        } catch (IOException exception) {
            return file.lastModified();
        }
    }

    /**
     * Read to fill a buffer. Returns after buffer full, or EOF.
     * Throws EOFException if <b>eofIsError</b> is true, or if <b>eofIsError</b> is
     * false returns false.
     * <p/>
     * Returns once the buffer length bytes have been read, or if
     * end of file, returns false <i>but the buffer might have had some
     * data stored in it</i>.
     *
     * @param in         Random access file.
     * @param buffer     Buffer to read into.
     * @param off        Offset within the buffer.
     * @param len        Number of bytes to obtain.
     * @param eofIsError Determines behaviour when EOF occurs.
     * @return True if the number of bytes was read, false if EOF.
     * @throws EOFException
     * @throws IOException
     */
    public static boolean readFully(RandomAccessFile in,
                                    byte[] buffer,
                                    int off,
                                    int len,
                                    boolean eofIsError)
            throws IOException {
        int readThisTime;
        int remainingInBuffer;

        remainingInBuffer = len;

        try {
            do {
                // At end of file read returns -1, turned into EOFException so both EOF cases share
                // one handler.
                readThisTime = in.read(buffer, off, remainingInBuffer);

                if (readThisTime == -1)
                    throw new EOFException();

                // Short reads loop for the remaining count; only a full count returns true. A len
                // of 0 returns true at once.
                if (readThisTime == remainingInBuffer)
                    return true;

                remainingInBuffer -= readThisTime;
                off += readThisTime;

            } while (true);
        } catch (EOFException exception) {
            // With eofIsError false, EOF returns false and the buffer may hold partial data.
            if (eofIsError)
                throw exception;

            return false;
        }

    }

    /**
     * Forward-slash separator.
     */
    public static final Character unixSeparator = Character.valueOf('/');

    /**
     * If the underlying file system uses a dos-style separator (backslash), convert it to
     * a forward slash.
     */
    public static String normalizePath(File file) {
        if (file == null)
            return null;

        return normalizePath(file.getAbsolutePath());
    }

    /**
     * If the underlying file system uses a dos-style separator (backslash), convert it to
     * a forward slash.
     */
    public static String normalizePath(String filePath) {
        if (filePath == null)
            return null;

        // On forward-slash platforms the path returns unchanged.
        if (File.separatorChar == unixSeparator.charValue())
            return filePath;

        if (File.separatorChar == '\\')
            return toForwardSlashes(filePath);

        // Any other separator is replaced as well.
        return filePath.replace(File.separator, "/");
    }

    /**
     * Replace the platform separator with forward slashes.
     */
    private static String toForwardSlashes(String fileName) {
        // Replaces every occurrence, not only the first.
        return fileName.replace(File.separator, "/");
    }

    /**
     * Obtain the next available name. First up, tries the given name, and if
     * not available, it just keeps adding an increasing number until it works.
     *
     * @return The next available name beginning with <b>name</b>, or name if
     *         <b>name</b> doesn't exist.
     */
    public static String nextAvailableName(String name) {
        String postfix;
        String prefix;
        int copyNumber;
        File copy;
        int separatorIndex;
        String filePrefix;
        String fileExtension;

        copy = new File(name);

        copyNumber = 1;

        // The name is rebuilt from the original each time, so numbers replace rather than stack:
        // "dir/report.txt" tries "dir/report.1.txt", then "dir/report.2.txt".
        prefix = name;

        // Loops until an unused name is found; each attempt checks the file system.
        while (exists(copy)) {
            // Only the platform separator splits directory from file name.
            separatorIndex = prefix.lastIndexOf(File.separator);

            if (separatorIndex == -1) {
                postfix = null;
                filePrefix = prefix;
            } else {
                postfix = prefix.substring(0, separatorIndex);
                filePrefix = prefix.substring(separatorIndex + 1);
            }

            fileExtension = PathUtil.extensionOf(filePrefix);

            if (fileExtension != null) {
                // Get rid of extension
                filePrefix = filePrefix.substring(0,
                        (filePrefix.length() - fileExtension.length() - 1));
            }

            // A name without extension gets the number at the end: "notes" becomes "notes.1".
            if (postfix == null)
                name = filePrefix + "." + copyNumber;
            else
                name = postfix + File.separator + filePrefix + "." + copyNumber;

            // The extension goes back after the number.
            if (fileExtension != null)
                name += "." + fileExtension;

            copy = new File(name);

            copyNumber++;
        }

        return name;
    }

    /**
     * Obtain the next available name. Doesn't care about extensions, just a simple
     * name search algorithm.
     *
     * @param name
     * @return The next available name beginning with <b>name</b>, or name if
     *         <b>name</b> doesn't exist.
     */
    public static String nextAvailableNameSimple(String name) {
        String postfix;
        String prefix;
        int copyNumber;
        File copy;
        int separatorIndex;
        String filePrefix;

        copy = new File(name);

        copyNumber = 1;

        // Any extension stays in place: "dir/report.txt" becomes "dir/report.txt.1".
        prefix = name;

        while (exists(copy)) {
            separatorIndex = prefix.lastIndexOf(File.separator);

            if (separatorIndex == -1) {
                postfix = null;
                filePrefix = prefix;
            } else {
                postfix = prefix.substring(0, separatorIndex);
                filePrefix = prefix.substring(separatorIndex + 1);
            }

            if (postfix == null)
                name = filePrefix + "." + copyNumber;
            else
                name = postfix + File.separator + filePrefix + "." + copyNumber;

            copy = new File(name);

            copyNumber++;
        }

        return name;
    }

    /**
     * Use channel.force(metaData) and optionally measure how long that takes.
     */
    public static void forceTimed(FileChannel channel,
                                  boolean metaData,
                                  TimingListener timingListener)
            throws IOException {
        long diffNanos;
        long startNanos;

        // Stays 0 without a listener, where no duration is computed.
        startNanos = 0L;

        if (timingListener != null) {
            startNanos = Clock.nanoTime();
            timingListener.started();
        }

        try {
            // With metaData true, metadata such as the modification time is forced as well; false
            // forces only content.
            channel.force(metaData);
        } finally {
            // In finally, so finished() is reported even when force() throws.
            if (timingListener != null) {
                diffNanos = Clock.nanoTime() - startNanos;

                timingListener.finished(diffNanos);
            }
        }
    }

    /**
     * Create empty file.
     */
    public static void createEmptyFile(File file)
            throws IOException {
        // Creates the file or truncates an existing one to zero length; the parent directory must
        // exist.
        FileOutputStream stream = new FileOutputStream(file);

        stream.close();
    }
}
