/*
 * Describes one transfer entry: its offset, a kind code, a base path with an optional relative
 * path, its size and its modification time.
 */
package app.upload;

import java.nio.file.Path;

public class TransferEntry {
	private long offset;
	private int kind;
	private Path basePath;
	private Path relativePath;
	private long size;
	private long mtime;

	public TransferEntry(final long offset, final int kind, final Path basePath, final Path relativePath,
			final long size, final long mtime) {
		super();
		this.offset = offset;
		this.kind = kind;
		this.basePath = basePath;
		this.relativePath = relativePath;
		this.size = size;
		this.mtime = mtime;
	}

	public long getOffset() {
		return offset;
	}

	/**
	 * Kind 1 marks a directory and kind 3 a symbolic link; any other code is neither.
	 */
	public boolean isDirectory() {
		return kind == 1;
	}

	public boolean isSymlink() {
		return kind == 3;
	}

	public Path getPath() {
		// With a relative path the base is resolved against it, so base /data and relative a/b
		// give /data/a/b.
		return (relativePath == null) ? basePath : basePath.resolve(relativePath);
	}

	public Path getFileName() {
		// The name starts from the base's last element, so base /data and relative a/b give
		// data/a/b.
		return (relativePath == null) ? basePath.getFileName() : basePath.getFileName().resolve(relativePath);
	}

	public long getSize() {
		return size;
	}
}
