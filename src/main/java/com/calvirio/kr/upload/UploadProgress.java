/*
 * Lets an implementer report a transferred size and hand back its AsyncTask.
 */
package com.calvirio.kr.upload;

import android.os.AsyncTask;

public interface UploadProgress {
	public void transfered(int size);
	public AsyncTask getTask();
}
