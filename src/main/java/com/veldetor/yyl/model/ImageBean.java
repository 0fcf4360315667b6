/*
 * One item picked for upload: the Bitmap held in memory, its file path, a type flag and, for a
 * video, the name used on the server.
 */
package com.veldetor.yyl.model;

import android.graphics.Bitmap;

/**
 * A picture or video picked for upload.
 */
public class ImageBean {

	/**
	 * The picture, or the thumbnail of a video.
	 */
	private Bitmap bitmap;
	/**
	 * Path of the source file on the device.
	 */
	private String path;
	/**
	 * 1 image, 2 video.
	 */
	private int type;
	/**
	 * The remote file name of a video upload.
	 */
	private String videoName;

	/**
	 * Returns the held instance itself, so every holder shares one Bitmap, and recycling it
	 * affects all of them.
	 */
	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getVideoName() {
		return videoName;
	}

	public void setVideoName(String videoName) {
		this.videoName = videoName;
	}
}
