/*
 * Callbacks an Update task invokes on the main thread with check results or download outcome.
 */
package com.quanetec.nadaapp;

public interface AsyncTaskInterface
	{
	public void remoteStatus(String scope, int remoteVersion, int remoteTimeStamp, String remoteSize, String remoteFilename, String downloadUrl);
	public void downloadComplete(String scope, boolean success);
	}
