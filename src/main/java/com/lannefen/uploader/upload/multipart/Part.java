package com.lannefen.uploader.upload.multipart;

import com.lannefen.uploader.upload.TransferListener;

/**
 * Represents a single part of a multipart request. Can be constructed from a string value or a stream.
 */
public interface Part extends org.apache.http.entity.mime.content.ContentBody {
	void setProgressListener(TransferListener progressListener);
	
	String getName();
	
	/**
	 * Bytes counted toward the request total. String parts report 0.
	 */
	long getLength();
}
