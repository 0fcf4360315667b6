/*
 * Read-only update description, used for both the app version and the H5 package version; code
 * holds text, so ordering versions means splitting it on the dots.
 */
package com.veldetor.yyl.model;

/**
 * The version or HTMLVersion of a getVersion reply; filled by Gson.
 */
public class VersionInfo {

	/**
	 * Version like "1.2.3".
	 */
	private String code;
	/**
	 * Where the update file is fetched from.
	 */
	private String downloadUrl;
	/**
	 * 1 forces the update.
	 */
	private int forced;
	private String description;
	/**
	 * 1 for a complete H5 package.
	 */
	private int isComplete;
	/**
	 * Digest for checking the downloaded file.
	 */
	private String md5;

	public String getCode() {
		return code;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public int getForced() {
		return forced;
	}

	public String getDescription() {
		return description;
	}

	public int getIsComplete() {
		return isComplete;
	}

	public String getMd5() {
		return md5;
	}
}
