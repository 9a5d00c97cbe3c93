/*
 * Streams a region of a file into a multipart request body, described by a start offset and a byte
 * length that the constructor checks against the file length. writeTo skips to the offset, copies
 * exactly that many bytes in chunks of up to 4096, reports each chunk to the progress listener and
 * can signal the end of the transfer. getContentLength reports the region length, not the file
 * size, so the multipart entity sizes this part correctly.
 */
package com.lannefen.uploader.upload.multipart;

import com.lannefen.uploader.util.UploadUtils;
import com.lannefen.uploader.upload.TransferListener;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * Implements streamwise transferring of a file to the server. The file can be sent as a whole or in part.
 */
public final class FilePart extends org.apache.http.entity.mime.content.InputStreamBody implements Part {
	private final String name;
	private final long offset;
	private final long length;
	private final Charset charset;
	private final boolean notifyOnFinish;
	private TransferListener progressListener;

	public FilePart(final String name, final InputStream in, final String contentType, final String transferEncoding,
			final Charset charSet, final long fileLength, final long startPosition, final long length,
			final boolean notifyOnFinish) {
		super(in, contentType == null ? "application/octet-stream" : contentType, transferEncoding);
		this.name = name;
		this.charset = charSet;

		// A negative start is treated as 0.
		if (startPosition < 0) {
			this.offset = 0;
		} else if (startPosition < fileLength || startPosition <= 0) {
			this.offset = startPosition;
		} else {
			throw new IllegalStateException("Start position for reading the file exceeds its length");
		}

		// A negative length means the rest of the file; with fileLength 10000 and start 4000 it
		// becomes 6000.
		if (length < 0) {
			this.length = fileLength - offset;
		} else if (offset + length <= fileLength) {
			this.length = length;
		} else {
			throw new IllegalStateException("Length of file region to read is too big");
		}
		this.notifyOnFinish = notifyOnFinish;
	}

	public final String getName() {
		return name;
	}

	public final void setProgressListener(final TransferListener progressListener) {
		this.progressListener = progressListener;
	}
	
	public final void writeTo(final OutputStream out) throws IOException {
		if (out == null) {
			throw new IllegalArgumentException("Output stream may not be null");
		}

		long written = 0;
		// Closing this buffered wrapper in finally also closes the underlying stream, so a later
		// writeTo reads from a freshly opened stream and skips to the offset again.
		final BufferedInputStream in = new BufferedInputStream(getInputStream());
		try {
			long skipped = 0;
			long skippedInThisCall = 0;
			// skip may move fewer bytes than asked, so the loop repeats until the offset is
			// reached or skip returns 0.
			while (skipped < offset && (skippedInThisCall = in.skip(offset - skipped)) > 0) {
				skipped += skippedInThisCall;
			}

			final byte[] buffer = new byte[4096];
			int l;
			int lengthInThisCall = (int) Math.min(buffer.length, length);
			// Each read is capped by the bytes still owed; for a length of 6000 it reads 4096,
			// then 1904, then the cap drops to 0 and the loop ends.
			while ((l = in.read(buffer, 0, lengthInThisCall)) != -1 && lengthInThisCall > 0) {
				out.write(buffer, 0, l);
				written += l;
				if (progressListener != null) {
					progressListener.onBytesTransferred(l);
				}
				lengthInThisCall = (int) Math.min(buffer.length, length - written);
				UploadUtils.checkInterrupted();
			}

			if (notifyOnFinish && progressListener != null) {
				progressListener.onTransferFinished();
			}
		} finally {
			in.close();
		}

		if (written > 0) {
			out.flush();
		}

		// An early end of file leaves written short of length, and this is reported as an
		// IOException.
		if (written != length) {
			throw new IOException("Not all expected data was read!");
		}
	}

	public final long getLength() {
		return length;
	}

	public final long getContentLength() {
		return length;
	}
	
	public final String getCharset() {
		return charset.name();
	}

	public final void dispose() {
		progressListener = null;
		UploadUtils.closeQuietly(getInputStream());
	}
}
