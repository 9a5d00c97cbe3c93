/*
 * Wraps a File in an InputStream that opens the file lazily on the first read or skip and can
 * start over from the beginning of the file. reset reopens the file instead of returning to a
 * mark. close drops the handle so that the next read opens the file again. This lets a multipart
 * body be written more than once from the same stream object.
 */
package com.lannefen.uploader.upload.multipart;

import com.lannefen.uploader.util.UploadUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Represents an input stream capable of reopening the wrapped file. It is intended to be used as an input for
 * multipart/form-data. {@link #mark} method is not supported.
 */
public final class ReopenableFileInputStream extends InputStream {
	private final File file;
	/**
	 * A null value means the file is not open; open, ensureOpen and close keep this state up to
	 * date.
	 */
	private FileInputStream st = null;
	
	public ReopenableFileInputStream(final File file) {
		this.file = file;
	}

	private void open() throws IOException {
		if (st != null) {
			st.close();
		}
		st = new FileInputStream(file);
	}

	private void ensureOpen() throws IOException {
		if (st == null) {
			open();
		}
	}
	
	public final int read() throws IOException {
		ensureOpen();
		return st.read();
	}
	
	public final int read(final byte[] b, final int off, final int len) throws IOException {
		ensureOpen();
		return st.read(b, off, len);
	}
	
	public final int read(final byte[] b) throws IOException {
		ensureOpen();
		return st.read(b);
	}

	public final long skip(final long n) throws IOException {
		ensureOpen();
		return st.skip(n);
	}

	public final synchronized void mark(final int readlimit) {
		UploadUtils.log("warning: unexpected behaviour. Somebody uses mark on this stream?! Very interesting...");
		Thread.dumpStack();
	}
	
	public final boolean markSupported() {
		// Reports mark support so that callers use reset, which restarts at the start of the file
		// whatever readlimit was passed to mark.
		return true;
	}
	
	public final synchronized void reset() throws IOException {
		// Closes any open handle and reopens the file, so the next read returns the first byte
		// again.
		open();
	}
	
	public final void close() throws IOException {
		if (st != null) {
			st.close();
			st = null;
		}
	}
}
