/*
 * Directory-tree visitor that reloads saved transfer histories into a caller-supplied list. Each
 * file whose name DownloadJournal or UploadSession recognises is opened, added when its numeric id
 * is not negative, and used to raise TransferHistory.nextId past that id so new files get unused
 * ids. A failure while opening one file is logged and the walk goes on, but a failure to visit a
 * path ends the whole walk. The untyped FileVisitor overrides cast to Path and delegate to the
 * typed on* methods.
 */
package app.upload;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.FileVisitor;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.List;

class HistoryFileVisitor implements FileVisitor {
    /**
     * Caller-owned list; histories are appended in walk order, and TransferHistory.loadAll sorts
     * them afterwards.
     */
    final List results;

    HistoryFileVisitor(List results) {
        this.results = results;
    }

    public FileVisitResult onPreVisit(Path path, BasicFileAttributes basicFileAttributes) {
        return FileVisitResult.CONTINUE;
    }

    public FileVisitResult onFile(Path path, BasicFileAttributes basicFileAttributes) {
        String filename = path.getFileName().toString();
        try {
            TransferHistory history = null;
            if (DownloadJournal.isDownloadFile(filename)) {
                history = DownloadJournal.open(path.toFile());
            } else if (UploadSession.isUploadFile(filename)) {
                history = UploadSession.open(path.toFile());
            }
            if (history != null) {
                // parseId gives 0 for a name with no dot or a non-numeric prefix, so such files
                // still pass the check; e.g. "7.upload" gives 7, and if nextId was 7 or lower it
                // becomes 8.
                long id = TransferHistory.parseId(filename);
                if (id >= 0L) {
                    this.results.add(history);
                    if (id >= TransferHistory.nextId) {
                        TransferHistory.nextId = id + 1L;
                    }
                }
            }
        } catch (Throwable t) {
            ErrorLog.log("Cannot reload history file: " + path, t);
        }

        return FileVisitResult.CONTINUE;
    }

    public FileVisitResult onVisitFailed(Path path, IOException exc) {
        // TERMINATE stops Files.walkFileTree entirely, so every file after an unvisitable entry is
        // left unread.
        return FileVisitResult.TERMINATE;
    }

    public FileVisitResult onPostVisit(Path path, IOException exc) {
        return FileVisitResult.CONTINUE;
    }

    @Override
    public FileVisitResult postVisitDirectory(Object object, IOException exc) {
        return this.onPostVisit((Path)object, exc);
    }

    @Override
    public FileVisitResult visitFileFailed(Object object, IOException exc) {
        return this.onVisitFailed((Path)object, exc);
    }

    @Override
    public FileVisitResult visitFile(Object object, BasicFileAttributes basicFileAttributes) {
        return this.onFile((Path)object, basicFileAttributes);
    }

    @Override
    public FileVisitResult preVisitDirectory(Object object, BasicFileAttributes basicFileAttributes) {
        return this.onPreVisit((Path)object, basicFileAttributes);
    }
}
