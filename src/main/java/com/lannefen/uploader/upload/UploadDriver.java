package com.lannefen.uploader.upload;

import com.lannefen.uploader.config.UploadSettings;

import java.io.File;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;

/**
 * Sends files as one upload request and reports its progress to a callback.
 */
public final class UploadDriver implements TransferListener {
	private final UploadSettings settings;
	private final ProgressCallback callback;
	private ProgressData progress;
	private int totalBytes;
	private int bytesSent;
	private long startTime;

	public UploadDriver(final UploadSettings settings, final ProgressCallback callback) {
		this.settings = settings;
		this.callback = callback;
	}

	/**
	 * Sends each file under the name it maps to and returns the server's answer; a refused upload
	 * throws UploadException. Swap files among them are deleted afterwards either way.
	 */
	public String upload(final URL url, final Map<File, String> files) {
		final UploadRequest request = new UploadRequest(settings);
		try {
			int index = 0;
			for (final Map.Entry<File, String> file : files.entrySet()) {
				request.addFilePart(file.getKey(), 0, -1, file.getKey().length(),
						URLConnection.guessContentTypeFromName(file.getValue()), file.getValue(), true, UploadStage.File,
						index++);
			}
			if (!request.hasAllParts()) {
				return "";
			}
			progress = new ProgressData(files.size());
			totalBytes = request.getTotalSize();
			bytesSent = 0;
			startTime = System.nanoTime();
			request.setProgressListener(this);
			request.send(url, new DefaultHttpClient(), new BasicHttpContext());
			return request.getResponseText();
		} finally {
			request.deleteTempFiles();
			request.reset();
		}
	}

	public void onBytesTransferred(final int bytes) {
		bytesSent += bytes;
		report();
	}

	public void onTransferFinished() {
		progress.fileDone();
		report();
	}

	private void report() {
		final float seconds = Math.max(1L, System.nanoTime() - startTime) / 1e9f;
		callback.onProgress(bytesSent, totalBytes, bytesSent / seconds, progress);
	}
}
