/*
 * Uploads a local file over FTP with resume support. connect must succeed before upload is called.
 * upload enters the remote directory and lists the target name to choose between a fresh store and
 * an append from the remote size. uploadFile then streams the bytes and posts percentage messages
 * to the handler. Each instance shares one FTPClient, whose working directory stays wherever
 * upload left it.
 */
package com.veldetor.yyl.util;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

import android.os.Handler;
import android.os.Message;

/**
 * FTP 上传，支持断点续传。上传进度（百分比）以消息 UPLOAD_PERCENTAGE（arg1）发给 handler。
 */
public class FtpUpload {

	// 进度消息
	public static final int UPLOAD_PERCENTAGE = 18;

	public static final String CREATE_DIRECTORY_FAIL = "远程目录创建失败";
	public static final String FILE_EXITS = "文件已存在";
	public static final String REMOTE_BIGGER_LOCAL = "远程文件大于本地文件";
	public static final String UPLOAD_FROM_BREAK_SUCCESS = "断点续传成功";
	public static final String UPLOAD_FROM_BREAK_FAILED = "断点续传失败";
	public static final String UPLOAD_NEW_FILE_SUCCESS = "新上传成功";
	public static final String UPLOAD_NEW_FILE_FAILED = "新上传失败";

	private final FTPClient ftpClient = new FTPClient();
	private final Handler handler;

	public FtpUpload(Handler handler) {
		this.handler = handler;
	}

	/**
	 * 连接并登录，成功为 true
	 */
	public boolean connect(String hostname, int port, String username, String password) throws IOException {
		// Set before connect so the control connection uses UTF-8 for names.
		ftpClient.setControlEncoding("UTF-8");
		ftpClient.connect(hostname, port);
		if (FTPReply.isPositiveCompletion(ftpClient.getReplyCode())
				&& ftpClient.login(username, password)) {
			// Passive mode and binary type are set only after a successful login. Binary keeps
			// bytes unchanged, which resuming by byte offset relies on.
			ftpClient.enterLocalPassiveMode();
			ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
			return true;
		}
		disconnect();
		return false;
	}

	/**
	 * 上传 local 到 remote（相对登录目录，目录不存在时创建）；远程已有部分文件时接着上传。返回结果文字。
	 */
	public String upload(String local, String remote) throws IOException {
		File localFile = new File(local);
		String remoteName = remote;
		int slash = remote.lastIndexOf('/');
		if (slash >= 0) {
			if (!changeToDirectory(remote.substring(0, slash))) {
				return CREATE_DIRECTORY_FAIL;
			}
			remoteName = remote.substring(slash + 1);
		}
		// Only exactly one listing entry counts as an existing remote file. No entry, or several,
		// starts a new upload from offset 0.
		FTPFile[] files = ftpClient.listFiles(remoteName);
		if (files.length == 1) {
			long remoteSize = files[0].getSize();
			if (remoteSize == localFile.length()) {
				return FILE_EXITS;
			} else if (remoteSize > localFile.length()) {
				return REMOTE_BIGGER_LOCAL;
			}
			// Here the remote copy is shorter, so the upload appends from its length; for example,
			// 40000 of 100000 bytes resumes at byte 40000.
			return uploadFile(remoteName, localFile, remoteSize) ? UPLOAD_FROM_BREAK_SUCCESS : UPLOAD_FROM_BREAK_FAILED;
		}
		return uploadFile(remoteName, localFile, 0) ? UPLOAD_NEW_FILE_SUCCESS : UPLOAD_NEW_FILE_FAILED;
	}

	/**
	 * 进入远程目录，逐级创建不存在的目录
	 */
	private boolean changeToDirectory(String dir) throws IOException {
		// Empty segments from leading, trailing or doubled slashes are skipped. Each segment is
		// entered relative to the current directory and is created only when entering it fails.
		for (String part : dir.split("/")) {
			if (part.length() == 0) {
				continue;
			}
			if (!ftpClient.changeWorkingDirectory(part)) {
				if (!ftpClient.makeDirectory(part) || !ftpClient.changeWorkingDirectory(part)) {
					return false;
				}
			}
		}
		return true;
	}

	private boolean uploadFile(String remoteName, File localFile, long remoteSize) throws IOException {
		long total = localFile.length();
		RandomAccessFile raf = new RandomAccessFile(localFile, "r");
		// A null stream means the server refused the transfer, so the local file is closed and
		// false is returned.
		OutputStream out = remoteSize > 0 ? ftpClient.appendFileStream(remoteName) : ftpClient.storeFileStream(remoteName);
		if (out == null) {
			raf.close();
			return false;
		}
		try {
			raf.seek(remoteSize);
			long done = remoteSize;
			// Starting from the resumed share means only progress past it is reported. For
			// example, 50000 of 200000 starts at 25, and the first 8192-byte chunk sends 29.
			int lastPercent = total > 0 ? (int) (done * 100 / total) : 100;
			byte[] buffer = new byte[8192];
			int n;
			while ((n = raf.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				done += n;
				int percent = (int) (done * 100 / total);
				if (percent > lastPercent) {
					lastPercent = percent;
					sendPercent(percent);
				}
			}
			out.flush();
		} finally {
			out.close();
			raf.close();
		}
		// The server's reply to the stream transfer must be read after the stream is closed,
		// before the client can issue another command.
		return ftpClient.completePendingCommand();
	}

	private void sendPercent(int percent) {
		Message msg = handler.obtainMessage(UPLOAD_PERCENTAGE);
		msg.arg1 = percent;
		handler.sendMessage(msg);
	}

	/**
	 * 断开连接
	 */
	public void disconnect() throws IOException {
		if (ftpClient.isConnected()) {
			ftpClient.disconnect();
		}
	}
}
