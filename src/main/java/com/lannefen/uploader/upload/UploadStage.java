package com.lannefen.uploader.upload;

import com.lannefen.uploader.config.UploadSettings;

/**
 * The kinds of part in an upload request, each giving its parts' names.
 */
public enum UploadStage {
	File,
	RequestTerminator;

	/** The stage's name followed by each path argument, as in "File_0". */
	public String getPartName(final UploadSettings settings, final Object... pathArguments) {
		final StringBuilder name = new StringBuilder(name());
		for (final Object argument : pathArguments) {
			name.append('_').append(argument);
		}
		return name.toString();
	}
}
