package com.lannefen.uploader.upload.multipart;

import com.lannefen.uploader.config.UploadSettings;
import com.lannefen.uploader.util.UploadUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Used as temporary storage for uploaded data sent through streams.
 * The data is appended to a swap file created in a subfolder of the system temporary folder.
 */
public final class SwapFileOutputStream extends OutputStream {
	/** Constructor. Initializes swap file.
	 * @param settings instance of <code>UploadSettings</code> class
	 */
	public SwapFileOutputStream(final UploadSettings settings) {
		// If the folder or file cannot be created, the path stays empty and every later write is
		// dropped.
		try {
			String swapFileFolder = System.getProperty("java.io.tmpdir");
			// A separator is appended only when tmpdir does not already end with one.
			if (!swapFileFolder.endsWith("/") && !swapFileFolder.endsWith("\\"))
				swapFileFolder += System.getProperty("file.separator");
			swapFileFolder += settings.getTempFolderName();

			UploadUtils.ensureDirectoryExists(new File(swapFileFolder).getAbsolutePath());

			File tempFolder = new File(swapFileFolder);

			// isSwapFile recognises swap files by this suffix, so the two must change together.
			File tempFile = File.createTempFile("IUJ", "TfosSwap.tmp", tempFolder);
			swapFilePath = tempFile.getAbsolutePath();

		} catch (Exception ex) {
			UploadUtils.logException(ex);
			swapFilePath = "";
		}
	}
	
	/** Doesn't do anything. */
	@Override
	public void close() {}

	/** Doesn't do anything. */
	@Override
	public void flush() {}

	/**
	 * Writes the specified byte array to the stream.
	 * 
	 * @param b data
	 */
	@Override
	public void write(byte b[]) throws IOException {
		if (b != null)
			write(b, 0, b.length);
	}

	/**
	 * Writes len bytes from the specified byte array starting at offset off to the stream.
	 * 
	* @param b data
	* @param off start reading position for b
* @param len number of bytes
	 */
	@Override
	public void write(byte b[], int off, int len) throws IOException {
		if (b != null && swapFilePath.compareTo("") != 0) {
			OutputStream output = null;
			try {
				// Each write opens the file in append mode and closes it again, so no handle is
				// held between writes and close has nothing to release.
				output = new FileOutputStream(swapFilePath, true);
				output.write(b, off, len);
				// Counted only after the bytes were written without an exception.
				bytesWritten += len;
				output.close();
			} catch (Exception ex) {
				UploadUtils.logException(ex);
				UploadUtils.closeQuietly(output);
				throw ex;
			}
		}
	}

	/**
	 * Writes the specified byte to the stream.
	 * 
	 * @param b the byte to write
	 */
	@Override
	public void write(int b) throws IOException {
		oneByte[0] = (byte) b;
		write(oneByte, 0, 1);
	}

	private String swapFilePath = "";

	private long bytesWritten = 0;
	private final byte[] oneByte = new byte[1];

	/**
	 * @return path to swap file
	 */
	public String getSwapFilePath() {
		return swapFilePath;
	}

	public static boolean isSwapFile(final File file) {
		return file.getName().endsWith("TfosSwap.tmp");
	}
}
