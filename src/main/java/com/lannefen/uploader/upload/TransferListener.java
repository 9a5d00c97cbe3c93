package com.lannefen.uploader.upload;

/**
 * Hears what a file part writes to the request.
 */
public interface TransferListener {
	void onBytesTransferred(int bytes);

	/** Called once a part has written all its bytes. */
	void onTransferFinished();
}
