// Stand-in for the Sobey audio fingerprint SDK (com.sobey.IAudioDNA), a device no registry here serves.
package com.sobey.IAudioDNA;

/**
 * Receives what an IAudioDNA hears.
 */
public interface ICallBack {

	/** nMsgType 1: strCpID is a JSON array of matches [{"cpid", "md5", "type"}]. */
	void OnResult(String strCpID, int nMsgType);

	void OnGetLastErr(String err);

	void OnAudioStream(short[] audioData);
}
