/*
 * Builds one multipart POST from the parts added to it and sends it with an Apache HttpClient,
 * then keeps the status code, response text and headers for the caller. Parts are added first
 * through addStringPart and addFilePart, which also keep a running byte total and record swap
 * files. A progress listener can then be attached, and send is called once. send always disposes
 * and clears every part when it ends, whether it succeeds or fails, so the same instance cannot
 * resend the same content. Swap files recorded here are deleted only when deleteTempFiles is
 * called, and reset forgets them, so deleteTempFiles must run before reset.
 */
package com.lannefen.uploader.upload;

import com.lannefen.uploader.config.UploadSettings;
import com.lannefen.uploader.util.UploadUtils;
import com.lannefen.uploader.upload.multipart.FilePart;
import com.lannefen.uploader.upload.multipart.Part;
import com.lannefen.uploader.upload.multipart.ReopenableFileInputStream;
import com.lannefen.uploader.upload.multipart.StringPart;
import com.lannefen.uploader.upload.multipart.SwapFileOutputStream;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HeaderElement;

/**
 * Collects multipart parts and submits the request to the server
 */
public final class UploadRequest {
	private UploadSettings settings;
	
	/**
	 * Raw list whose elements are all Part instances, cast back on each iteration.
	 */
	private ArrayList parts;
	/**
	 * Sum of getLength over the added parts; string parts report 0, so only file bytes count here.
	 */
	private int totalSize;
	private int statusCode;
	private String responseText;
	private Header[] responseHeaders;
	/**
	 * Set only after a 200 response; any other outcome leaves it false.
	 */
	private boolean completed = false;
	/**
	 * Swap files attached as file parts, kept so deleteTempFiles can remove them after the upload.
	 */
	private ArrayList tempFiles = new ArrayList();

	UploadRequest(UploadSettings settings) {
		this.settings = settings;
		
		parts = new ArrayList();
	}

	public final boolean hasAllParts(final String... partNames) {
		int found = 0;
		for (final Object o : parts) {
			final Part part = (Part) o;
			for (final String name : partNames) {
				if (part.getName().equalsIgnoreCase(name)) {
					found++;
				}
			}
			if (found == partNames.length) {
				return true;
			}
		}
		return false;
	}

	final int getTotalSize() {
		return totalSize;
	}

	private void addPart(final Part part) {
		parts.add(part);
		// The long length is narrowed back to int by the compound assignment.
		totalSize += part.getLength();
	}

	final void addStringPart(final Object value, final UploadStage stage, final Object... pathArguments)
			throws UnsupportedEncodingException {
		addPart(new StringPart(stage.getPartName(settings, pathArguments), value.toString(),
				settings.encoding.getCharset()));
	}

	final void addFilePart(final File file, final long startPosition, final long length, final long fileLength,
			final String contentType, final String transferEncoding, final boolean notifyOnFinish,
			final UploadStage stage, final Object... pathArguments) {
		addPart(new FilePart(stage.getPartName(settings, pathArguments), new ReopenableFileInputStream(file), contentType, transferEncoding,
				settings.encoding.getCharset(), fileLength, startPosition, length, notifyOnFinish));
		// Only files whose names carry the swap suffix are tracked, so the user's own files are
		// never queued for deletion.
		if (SwapFileOutputStream.isSwapFile(file)) {
			tempFiles.add(file);
		}
	}

	final void send(final URL url, final org.apache.http.impl.client.DefaultHttpClient httpClient,
			final org.apache.http.protocol.HttpContext httpContext) {
		try {
			UploadUtils.checkInterrupted();
			// The ratio is computed on the current heap, for example 3 MB free of 100 MB gives
			// 0.03, which is below the 5% mark and triggers a GC request.
			final long freeMem = Runtime.getRuntime().freeMemory();
			final long totalMem = Runtime.getRuntime().totalMemory();
			if (((float) freeMem / totalMem) < 0.05) { // < 5%
				UploadUtils.log(String
						.format("warning: low memory: %d of %d free. Manually initiating GC...", freeMem, totalMem));
				System.gc();
			}
			UploadUtils.checkInterrupted();

			boolean noFiles = true;
			final org.apache.http.entity.mime.MultipartEntity entity = new org.apache.http.entity.mime.MultipartEntity();
			// Each call to send appends this terminator part to the list before the entity is
			// built.
			addStringPart(1, UploadStage.RequestTerminator);
			for (final Object o : parts) {
				final Part part = (Part) o;
				final String partName = part.getName();
				// Parts with an empty name are left out of the entity, and they also do not count
				// toward the file check.
				if (partName.length() > 0) {
					entity.addPart(partName, part);
					if (part instanceof FilePart) {
						noFiles = false;
					}
				}
			}

			if (noFiles) {
				settings.logger.info("sending request without files.");
			}

			final org.apache.http.client.methods.HttpPost httpPost = new org.apache.http.client.methods.HttpPost(url
					.toExternalForm());
			httpPost.setEntity(entity);

			applyHeaders(settings, httpPost);
			// Headers and cookies are applied just before execution, so they reflect the settings
			// at send time.
			final org.apache.http.HttpResponse httpResponse = httpClient.execute(httpPost, httpContext);

			final org.apache.http.StatusLine status = httpResponse.getStatusLine();
			UploadUtils.checkInterrupted();
			statusCode = status.getStatusCode();
			// The body is read before the status is checked, so error exceptions can carry the
			// server text.
			responseText = readResponseText(httpResponse);
			responseHeaders = httpResponse.getAllHeaders();
			if (status == null || status.getStatusCode() != 200) {
				if (status == null) {
					throw new UploadException(0, -1, responseText, "");
				}

				// Status codes map to error codes: 404 gives 2 with host and path, 302 gives 11
				// with the redirect target, and anything else other than 200 gives 4 with the
				// reason phrase.
				switch (status.getStatusCode()) {
				case 404: {
					final String uri = url.getHost() + url.getPath();
					throw new UploadException(2, status.getStatusCode(),
							responseText, uri);
				}

				case 302: {
					// Falls back to the response body when there is no usable Location header.
					String redirUrl = responseText;
					final Header locationHeader = httpResponse.getFirstHeader("location");
					if (locationHeader != null && locationHeader.getValue() != null && locationHeader.getValue().length() > 0) {
						redirUrl = locationHeader.getValue();
						settings.logger.warn("Server redirection attempt: \"" + redirUrl + '"');
					}
					throw new UploadException(11, status.getStatusCode(), redirUrl,
							status.getReasonPhrase());
				}

				default: {
					throw new UploadException(4, status.getStatusCode(),
							responseText, status.getReasonPhrase());
				}
				}
			}
			completed = true;
			storeCookies(settings, httpResponse);
		} catch (Throwable e) {
			// Checked exceptions from the HTTP call pass through unchanged even though send
			// declares none.
			throw sneakyThrow(e);
		} finally {
			// Clearing the listener and disposing each part closes the file streams.
			for (final Object o : parts) {
				final Part part = (Part) o;
				part.setProgressListener(null);
				part.dispose();
			}
			parts.clear();
		}
	}

	final void setProgressListener(final TransferListener listener) {
		for (final Object o : parts) {
			final Part part = (Part) o;
			part.setProgressListener(listener);
		}
	}

	/**
	 * The Cookie header replaces any existing one, while the other headers are added. Asking for
	 * identity encoding keeps the response body uncompressed for readResponseText.
	 */
	static void applyHeaders(final UploadSettings settings, final org.apache.http.HttpMessage httpMessage) {
		String cookies = settings.getCookies();
		if (cookies.length() > 0) {
			httpMessage.setHeader("Cookie", cookies);
		}
		if (settings.getReferer() != null && settings.getReferer().toString().length() > 0) {
			httpMessage.addHeader("Referer", settings.getReferer().toString());
		}
		httpMessage.addHeader("Connection", "Keep-Alive");
		httpMessage.addHeader("Cache-Control", "no-cache");
		httpMessage.addHeader("Accept", "text/html");
		httpMessage.addHeader("Accept-Encoding", "identity");
	}

	static String readResponseText(final org.apache.http.HttpResponse httpResponse) {
		StringBuilder responseText = new StringBuilder();
		try {
			if (httpResponse.getEntity() != null) {
				final org.apache.http.entity.BufferedHttpEntity entity = new org.apache.http.entity.BufferedHttpEntity(httpResponse.getEntity());
				// The limit is checked only before each 1024-character read, so the text can
				// exceed it by less than one buffer; with a limit of 32767, reading stops after 32
				// reads, at 32768 characters.
				final long textLimit = Math.min(32767L, entity.getContentLength()); // at most 32767 characters
				final InputStream content = entity.getContent();

				if (content != null) {
					if (entity == null) {
						throw new IllegalArgumentException("HTTP entity may not be null");
					}
					String charset = null;
					if (entity.getContentType() != null) {
						final HeaderElement[] values = entity.getContentType().getElements();
						if (values.length > 0) {
							final org.apache.http.NameValuePair param = values[0].getParameterByName("charset");
							if (param != null) {
								charset = param.getValue();
							}
						}
					}

					// When the Content-Type gives no charset parameter, ISO-8859-1 is used.
					if (charset == null) {
						charset = "ISO-8859-1";
					}
					final Reader reader = new InputStreamReader(content, charset);
					try {
						final char[] buffer = new char[1024];
						int l;
						while (responseText.length() < textLimit && (l = reader.read(buffer)) != -1) {
							responseText.append(buffer, 0, l);
						}
					} finally {
						reader.close();
					}
				}
			}
		} catch (Exception e) {
			UploadUtils.logException(e);
			// Any read or decoding failure yields an empty string instead of partial text.
			responseText = new StringBuilder();
		}

		return responseText.toString();
	}

	/**
	 * Takes only the first Set-Cookie header, strips its attributes after the first ';' and splits
	 * it into name and value at the first '='. Only entries already in the stored cookie string
	 * are updated, matched by exact name. For example, the stored value "a=1;b=2" and the header
	 * "b=5; Path=/" give "a=1;b=5". The property is written back only when the result differs from
	 * the stored value.
	 */
	static void storeCookies(final UploadSettings settings, final org.apache.http.HttpResponse httpResponse) {
		final Header[] setCookie = httpResponse.getHeaders("Set-Cookie");
		if (setCookie.length > 0) {
			final String newCookieStr = setCookie[0].getValue();
			final int semicol = newCookieStr.indexOf(";");
			final String newCookie = semicol >= 0 ? newCookieStr.substring(0, semicol) : newCookieStr;
			final String[] cookiePair = newCookie.split("=", 2);
			final String[] cookies = settings.cookieProperty.getValue().split(";");
			String newCookies = "";
			for (int i = 0; i < cookies.length; i++) {
				final String[] buff = cookies[i].split("=");
				if (buff[0].equals(cookiePair[0])) {
					newCookies += buff[0];
					newCookies += "=";
					newCookies += cookiePair[1];
				} else {
					newCookies += cookies[i];
				}
				if (i < cookies.length - 1) {
					newCookies += ";";
				}
			}

			if (!newCookies.equals(settings.cookieProperty.getValue())) {
				settings.cookieProperty.setValue(newCookies);
			}
		}
	}

	final Header[] getResponseHeaders() {
		return responseHeaders;
	}

	final String getResponseText() {
		return responseText;
	}

	final int getStatusCode() {
		return statusCode;
	}

	final void reset() {
		responseText = null;
		responseHeaders = new Header[0];
		// The temp file list is emptied here, so deleteTempFiles called after reset removes
		// nothing.
		tempFiles.clear();
	}

	final void deleteTempFiles() {
		for (final Object o : tempFiles) {
			final File tempFile = (File) o;
			tempFile.delete();
		}
	}

	final boolean isCompleted() {
		return completed;
	}

	/** Rethrows any exception without declaring it. */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
		throw (T) thrown;
	}
}
