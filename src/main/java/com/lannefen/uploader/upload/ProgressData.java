package com.lannefen.uploader.upload;

/**
 * How many of an upload's files have been sent.
 */
public final class ProgressData {
	private final int filesTotal;
	private int filesDone;

	ProgressData(final int filesTotal) {
		this.filesTotal = filesTotal;
	}

	public int getFilesDone() {
		return filesDone;
	}

	public int getFilesTotal() {
		return filesTotal;
	}

	final void fileDone() {
		filesDone++;
	}
}
