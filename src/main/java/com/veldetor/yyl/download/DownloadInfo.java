/*
 * Holds one download task: the request settings passed to HttpUtils.download, its last known state
 * and byte counts, and the live handler. DownloadManager creates, saves and updates these objects.
 * The handler exists only while this process runs, so a task read back from the database has none
 * until it is started again.
 */
package com.veldetor.yyl.download;

import java.io.File;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.http.HttpHandler;

/**
 * 一个下载任务（保存在下载数据库表 downloadinfo 中；handler 只在本进程中有）
 */
@Table(name = "downloadinfo")
public class DownloadInfo {

	/**
	 * Zero on a new object until DownloadManager's saveBindingId writes the generated row id back;
	 * update and delete find the row by it.
	 */
	@Id(column = "id")
	private long id;

	// 正在进行的下载，不保存
	private transient HttpHandler<File> handler;

	/**
	 * Null on a new object. DownloadManager treats a null state read back from the database as an
	 * unfinished task and marks it cancelled.
	 */
	@Column(column = "state")
	private HttpHandler.State state;

	@Column(column = "downloadUrl")
	private String downloadUrl;

	@Column(column = "fileName")
	private String fileName;

	// 保存路径
	@Column(column = "fileSavePath")
	private String fileSavePath;

	// 已下载字节数
	@Column(column = "progress")
	private long progress;

	// 文件总字节数（未知时为 -1）
	@Column(column = "fileLength")
	private long fileLength;

	// 已有部分文件时接着下载
	@Column(column = "autoResume")
	private boolean autoResume;

	// 按服务器给的文件名重命名
	@Column(column = "autoRename")
	private boolean autoRename;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public HttpHandler<File> getHandler() {
		return handler;
	}

	public void setHandler(HttpHandler<File> handler) {
		this.handler = handler;
	}

	public HttpHandler.State getState() {
		return state;
	}

	public void setState(HttpHandler.State state) {
		this.state = state;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileSavePath() {
		return fileSavePath;
	}

	public void setFileSavePath(String fileSavePath) {
		this.fileSavePath = fileSavePath;
	}

	/**
	 * Progress and fileLength both come from the onLoading callback, so a progress of 250 against
	 * a fileLength of 1000 means a quarter done.
	 */
	public long getProgress() {
		return progress;
	}

	public void setProgress(long progress) {
		this.progress = progress;
	}

	public long getFileLength() {
		return fileLength;
	}

	public void setFileLength(long fileLength) {
		this.fileLength = fileLength;
	}

	public boolean isAutoResume() {
		return autoResume;
	}

	public void setAutoResume(boolean autoResume) {
		this.autoResume = autoResume;
	}

	public boolean isAutoRename() {
		return autoRename;
	}

	public void setAutoRename(boolean autoRename) {
		this.autoRename = autoRename;
	}
}
