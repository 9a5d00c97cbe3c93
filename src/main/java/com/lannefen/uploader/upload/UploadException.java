package com.lannefen.uploader.upload;

/**
 * An upload the server did not accept. The message says what failed, the HTTP status, and the
 * URL, redirect target or reason.
 */
public final class UploadException extends RuntimeException {

	/**
	 * @param code what failed: 2 the URL was not found, 11 the server redirected, else a failed upload
	 * @param status the HTTP status, -1 when there was none
	 * @param text the response text, or the redirect target
	 * @param detail the URL that was not found, or the status's reason
	 */
	public UploadException(final int code, final int status, final String text, final String detail) {
		super(describe(code, status, text, detail));
	}

	private static String describe(final int code, final int status, final String text, final String detail) {
		switch (code) {
		case 2:
			return "Upload address not found (HTTP " + status + "): " + detail;
		case 11:
			return "Upload redirected (HTTP " + status + " " + detail + ") to " + text;
		default:
			return "Upload failed (HTTP " + status + " " + detail + ")";
		}
	}
}
