/*
 * Stand-in for afinal's request callback (not served by any registry): FinalHttp calls it on the main thread;
 * every step does nothing unless overridden. onLoading gets the total length (-1 when the server gives none)
 * and the bytes had so far; onFailure the error, the HTTP status (0 when there was none) and a message.
 */
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {
	public void onStart() {
	}

	public void onLoading(long count, long current) {
	}

	public void onSuccess(T t) {
	}

	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
