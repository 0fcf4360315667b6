// Stand-in for the Sobey audio fingerprint SDK (com.sobey.IAudioDNA), a device no registry here serves.
package com.sobey.IAudioDNA;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * The microphone with its audio fingerprint search. There is no microphone here and the search
 * URL is never called: between StartWork and StopWork the instance waits for a fingerprint
 * handed to hear(json) (by a test or the start), which reaches its ICallBack as
 * OnResult(json, 1) on the main thread.
 */
public class IAudioDNA {

	// the instance between StartWork and StopWork
	private static volatile IAudioDNA working;

	private ICallBack callBack;

	public IAudioDNA() {
	}

	public void SetCallBack(ICallBack callBack) {
		this.callBack = callBack;
	}

	/** Starts listening; url, vodCpId and liveCpId are not used here. */
	public boolean StartWork(String url, String vodCpId, String liveCpId, boolean live, Context context) {
		synchronized (IAudioDNA.class) {
			working = this;
		}
		return true;
	}

	public void StopWork() {
		synchronized (IAudioDNA.class) {
			if (working == this) {
				working = null;
			}
		}
	}

	/**
	 * The microphone heard a programme with this fingerprint result (a JSON array of
	 * {"cpid", "md5", "type"}). Returns false when no instance is working.
	 */
	public static boolean hear(final String json) {
		final IAudioDNA dna;
		synchronized (IAudioDNA.class) {
			dna = working;
		}
		if (dna == null) {
			return false;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (working == dna && dna.callBack != null) {
					dna.callBack.OnResult(json, 1);
				}
			}
		});
		return true;
	}
}
