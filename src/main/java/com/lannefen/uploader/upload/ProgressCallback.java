package com.lannefen.uploader.upload;

/**
 * This interface is used to notify a caller about upload progress.
 */
public interface ProgressCallback {
	/**
	 * Reports bytes sent so far, the expected total and the current transfer rate.
	 */
	void onProgress(int currentBytes, float totalBytes, float bytesPerSecond, ProgressData uploadData);
}
