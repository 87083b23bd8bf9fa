/* Stand-in for the Migu music SDK (a catalogue service, not served): how it answers a request, on the main thread. */
package com.rich.czlylibary.sdk;

public interface ResultCallback<T> {
	void onStart();

	void onSuccess(T result);

	void onFailed(String errCode, String errMsg);

	void onFinish();
}
