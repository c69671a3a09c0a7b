/*
 * Reports a request's typed result, an error message with status code, or progress.
 */
package com.dalvivo.cocoarsdk.scan.task.callback;

public interface HttpCallback<T>
{
	void onSuccess(T result);

	void onError(String message, int statusCode);

	void onProgress(int progress);
}
