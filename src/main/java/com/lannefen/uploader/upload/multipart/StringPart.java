package com.lannefen.uploader.upload.multipart;

import com.lannefen.uploader.upload.TransferListener;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

/**
 * String packed as a binary stream and being able to generate itself from the string.
 */
public final class StringPart extends org.apache.http.entity.mime.content.StringBody implements Part {
	private final String name;

	public StringPart(final String name, final String value, final Charset charSet) throws UnsupportedEncodingException {
		super(value, charSet);
		this.name = name;
	}

	public final String getName() {
		return name;
	}

	/**
	 * String parts report no progress.
	 */
	public final void setProgressListener(final TransferListener progressListener) {
	}

	/**
	 * Returns 0 so string fields do not count toward the upload size used for progress.
	 */
	public final long getLength() {
		return 0;
	}
}
