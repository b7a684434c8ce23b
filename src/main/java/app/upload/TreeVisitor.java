package app.upload;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.FileSystemLoopException;
import java.nio.file.FileVisitResult;
import java.nio.file.FileVisitor;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.List;

/**
 * A FileVisitor that walks the tree starting at a root file or directory. The metadata of the visited
 * directories and files is written to an output stream by a ScanEvent, and progress is reported to a
 * TaskListener2. Excluded paths are skipped, and the walk is terminated once the ProgressTracker reports
 * that the task was cancelled.
 *
 * @see ScanEvent
 * @see ProgressTracker
 */
class TreeVisitor implements FileVisitor {
	/*
	 * The progress tracker object. It is used to stop the walk early.
	 */
	final ProgressTracker context;
	
	/*
	 * The exclusions used to filter off files and directories.
	 */
	final List excludes;
	
	/*
	 * The root (Path) directory or directory tree will be traversed.
	 */
	final Path root;
	
	/*
	 * The output stream for writing the meta data records.
	 */
	final OutputStream output;
	
	/*
	 * The progress notifier.
	 */
	final TaskListener2 listener;
	
	/*
	 * The callback instance to do the actual work.
	 */
	final ScanEvent writer;

	/**
	 * To create a TreeVisitor instance.
	 * 
	 * @param writer   The callback instance to do the actual work.
	 * @param context  The progress tracker object
	 * @param excludes The exclusions used to filter off files
	 * @param root     The root (Path) directory or directory tree will be traversed.
	 * @param output   The output stream for writing the meta data records.
	 * @param listener The progress notifier
	 */
	TreeVisitor(final ScanEvent writer, 
			    final ProgressTracker context,
			    final List excludes,
			    final Path root, 
				final OutputStream output, 
				final TaskListener2 listener) {
		this.writer = writer;
		this.context = context;
		this.excludes = excludes;
		this.root = root;
		this.output = output;
		this.listener = listener;
	}
	
	@Override
	public FileVisitResult preVisitDirectory(final Object o, final BasicFileAttributes attrs) throws IOException {
		return visitDirectory((Path)o, attrs);
	}

	/**
	 * Invoked for a directory before entries in the directory are visited.
	 *  
	 * If this method returns CONTINUE, then entries in the directory are visited. If this method returns
	 * FileVisitResult.SKIP_SUBTREE then entries in the directory (and any descendants) will not be visited. 
	 * 
	 * @param dirPath The directory to be visited.
	 * @param attrs   The attributes of the directory.
	 * @return The file visit result.
	 * @throws IOException if an I/O error occurs
	 */
	public FileVisitResult visitDirectory(final Path dirPath, final BasicFileAttributes attrs) throws IOException {
		if(context.isCancelled()) {
			// Terminate this tree visitation attempt
			return FileVisitResult.TERMINATE;
		}
		
		if(writer.isExcludedDirectory(dirPath, excludes)) {
			return FileVisitResult.SKIP_SUBTREE;
		}
		
		final Path relativePath = root.relativize(dirPath);
		final String spath = relativePath.toString();
		writer.writeDirectory(output, relativePath, attrs); 
		listener.directoryVisited(writer, spath);
		return FileVisitResult.CONTINUE;
	}

	@Override
	public FileVisitResult visitFile(final Object o, final BasicFileAttributes attrs) throws IOException {
		return visitFileEntry((Path)o, attrs);
	}
	
	/**
	 * Invoked for a file (a regular file, a sym link). Other kinds of files, excluded files and, when the
	 * writer asks for it, files modified within the quiescent period are skipped.
	 * If this method returns CONTINUE, then the next entry is visited. 
	 * 
	 * @param filePath The path to the file to be visited 
	 * @param attrs    the file attributes of the file.
	 * @return The file visit result.
	 * @throws IOException if an I/O error occurs
	 */
	public FileVisitResult visitFileEntry(final Path filePath, final BasicFileAttributes attrs) throws IOException {
		// A mechanism to terminate early from a file walk
		if(context.isCancelled()) {
			// Terminate this tree visitation attempt
			return FileVisitResult.TERMINATE;
		}
		
		if(writer.skipRecentlyModified) {
			final long lmt = attrs.lastModifiedTime().toMillis();
			final long wwt = System.currentTimeMillis() - lmt;
			if(wwt <= DataMoverSettings.getQuiescentPeriod()) {
				return FileVisitResult.CONTINUE;
			}
		}

		if(!attrs.isRegularFile() && !attrs.isSymbolicLink()) {
			return FileVisitResult.CONTINUE;
		}
		
		if(writer.isExcludedFile(filePath, excludes)) {
			return FileVisitResult.CONTINUE;
		}
		
		final Path relativePath = filePath.equals(root) ? null : root.relativize(filePath);
		writer.writeFile(output, relativePath, attrs, listener);
		final String spath = (relativePath == null) ? root.getFileName().toString() : relativePath.toString();
		final long size = attrs.size();
		final long lmt = attrs.lastModifiedTime().toMillis();
		listener.fileVisited(writer, spath, size, lmt);
		return FileVisitResult.CONTINUE;
	}

	@Override
	public FileVisitResult visitFileFailed(final Object o, final IOException e) throws IOException {
		return handleFailure((Path)o, e);
	}
	
	/**
	 * Invoked for a file that could not be visited. 
	 *  
	 * @param filePath The path to the file that failed to be visited.
	 * @param e the I/O exception that prevented the file from being visited
	 * @return The file visit result.
	 * @throws IOException if an I/O error occurs
	 */
	public FileVisitResult handleFailure(final Path filePath, final IOException e) throws IOException {
		/*
		 * A file system loop is recorded as a plain entry, using the attributes of the link itself. Any other
		 * failure is written as a failure and reported to the listener, which may stop the walk.
		 */
		if(e instanceof FileSystemLoopException) {
			final BasicFileAttributes attrs = Files.readAttributes(filePath, BasicFileAttributes.class, LinkOption.NOFOLLOW_LINKS);
			if(writer.isExcludedFile(filePath, excludes)) {
				return FileVisitResult.CONTINUE;
			}
			final Path relativePath = filePath.equals(root) ? null : root.relativize(filePath);
			writer.writeFile(output, relativePath, attrs, listener);
			final String spath = (relativePath == null) ? root.getFileName().toString() : relativePath.toString();
			final long size = attrs.size();
			final long lmt = attrs.lastModifiedTime().toMillis();
			listener.fileVisited(writer, spath, size, lmt);
		} else {
			writer.writeFailure(output, filePath, e);
			if(listener.fileFailed(writer, filePath.toString(), e)) {
				// Terminate this tree visitation attempt
				return FileVisitResult.TERMINATE;
			}
		}
		
		return FileVisitResult.CONTINUE;
	}

	@Override
	public FileVisitResult postVisitDirectory(final Object o, final IOException e) {
		return handleDirectoryEnd((Path)o, e);
	}
	
	/**
	 * At the end of entry i.e. directory
	 * Invoked for a directory after entries in the directory, and all of their descendants, have been visited. 
	 * This method is also invoked when iteration of a directory completes prematurely.
	 *
	 * @param dirPath The path to the directory that is being visited.
	 * @param e       the I/O exception that occurred during directory iteration, or null on success.
	 * @return The file visit result.
	 */
	public FileVisitResult handleDirectoryEnd(final Path dirPath, final IOException e) {
		final String strPath = dirPath.toString();
		if(e == null) {
			listener.directoryCompleted(writer, strPath);
		} else {
			final Path relativePath = root.relativize(dirPath);
			writer.writeDirectoryFailure(output, relativePath, e);
			if(listener.directoryFailed(writer, relativePath.toString(), e)) {
				// Terminate this tree visitation attempt
				return FileVisitResult.TERMINATE;
			}
		}
		return FileVisitResult.CONTINUE;
	}
}
