/*
 * Runs one FTP video upload on its own thread and reports the outcome through FileUploadCallBack.
 * The constructor keeps the ImageBean and builds an FtpUpload around the given Handler. run()
 * connects using the credentials held in MyApplication, uploads the bean's file and sends
 * UPLOAD_SUCCESS or UPLOAD_FAIL, then disconnects in every case.
 */
package com.veldetor.yyl.util;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.util.Log;

import com.veldetor.yyl.MyApplication;
import com.veldetor.yyl.model.ImageBean;

import java.io.IOException;

/**
 *	上传图片视频类
 */
@SuppressLint("HandlerLeak")
public class FileUploadService extends Thread{
	
	/**
	 * Status codes that are passed as setMsg's second argument; this class sends only
	 * UPLOAD_SUCCESS and UPLOAD_FAIL.
	 */
	public static int LOGIN_ING=1;
	public static int LOGIN_SUNCCESS=2;
	public static int LOGIN_FAIL=3;
	public static int UPLOAD_ING=4;
	public static int UPLOAD_SUCCESS=5;
	public static int UPLOAD_FAIL=6;
	public static int SUBMIT_ING=7;
	public static int SUBMIT_SUCCESS=8;
	public static int SUBMIT_FAIL=10;
	
	public final String PIC_TYPE = "pic";
	public final String VIDEO_TYPE = "video";
	private FtpUpload ftpUpload;
	private FileUploadCallBack callBack;
	private boolean isNew;
	private Handler handler;
	private int paike_type;
	
	public FileUploadService(ImageBean info,FileUploadCallBack callBack,boolean isNew, Handler  handler) {
		this.info = info;
		this.callBack=callBack;
		this.isNew=isNew;
		this.handler=handler;
		ftpUpload = new FtpUpload(handler);
	}

	private ImageBean info;

	public interface FileUploadCallBack {
		public void setMsg(String msg, int isError, int msgCode);
	}

	@Override
	public void run() {
		paike_type = 2;
		uploadVideo();
		
		// This class is built with no Runnable target, so Thread.run adds nothing after the
		// upload.
		super.run();
	}

 

	/**
	 * 上传视频
	 */
	private void uploadVideo() {
		try {
			Log.e("zzzzz", "连接");	
			// Uses port 21 with MyApplication's host, user and password fields. A failed
			// connection is only logged, so the callback receives nothing.
			boolean isSuccess=ftpUpload.connect(MyApplication.videoUp, 21, MyApplication.videoName, MyApplication.videoPassword);
			if (!isSuccess) {
				Log.e("zzzzz", "连接失败");	
			}else {
				Log.e("zzzzz", "连接成功成功");	
				// The remote path is the "ftpFile/" folder plus the bean's video name.
				String result=ftpUpload.upload(info.getPath(), "ftpFile/"+info.getVideoName());
				// Exactly these three result strings count as success, and any other result is
				// reported as UPLOAD_FAIL. An IOException reports nothing.
				if (result.equals("断点续传成功")||result.equals("新上传成功")||result.equals("文件已存在")) {
					Log.e("zzzzz", "上传成功");
					callBack.setMsg(info.getType()+"", UPLOAD_SUCCESS, 0);
				} else {
					Log.e("zzzzz", "上传失败");
					callBack.setMsg(info.getType()+"", UPLOAD_FAIL, 0);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			// Disconnects whether the upload succeeded, failed or threw.
			closeFTP();
		}
	}

	
	public void closeFTP() {
		try {
			ftpUpload.disconnect();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
