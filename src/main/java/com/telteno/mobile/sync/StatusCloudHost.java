package com.telteno.mobile.sync;

import com.telteno.mobile.backend.fsio.FileOption;

/**
 * The activity that hosts the status cloud.
 */
public interface StatusCloudHost {
	void onFileOptionSelected(FileOption fileOption);
}
