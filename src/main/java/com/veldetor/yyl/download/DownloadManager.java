/*
 * Keeps the download tasks in memory, newest at index 0, and mirrors each one into a download.db
 * table through xUtils DbUtils. The constructor reads the saved tasks and marks any that were
 * still running as cancelled. Each start wraps the caller's callback in a ManagerCallBack, which
 * saves the handler's state and byte counts on every event before forwarding it. A task's row must
 * exist first, which addNewDownload ensures, because stop, resume, backup and the callbacks only
 * update rows.
 */
package com.veldetor.yyl.download;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import android.content.Context;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;

/**
 * 下载任务列表（最新的在前）：每个任务经 HttpUtils.download 下载，状态和进度随时写入下载数据库，
 * 下次启动时读回
 */
public class DownloadManager {

	private static final String DB_NAME = "download.db";

	private List<DownloadInfo> downloadInfoList;
	private DbUtils db;

	DownloadManager(Context appContext) {
		DbUtils.DaoConfig config = new DbUtils.DaoConfig(appContext);
		config.setDbName(DB_NAME);
		db = DbUtils.create(config);
		try {
			// A read failure is only logged, so the manager starts with an empty list instead of
			// failing.
			downloadInfoList = db.findAll(Selector.from(DownloadInfo.class));
		} catch (DbException e) {
			LogUtils.e(e.getMessage(), e);
		}
		if (downloadInfoList == null) {
			downloadInfoList = new ArrayList<DownloadInfo>();
		}
		// 按新建顺序读出，最新的放到前面
		Collections.reverse(downloadInfoList);
		// 上次进程中未结束的下载已不在进行
		for (DownloadInfo info : downloadInfoList) {
			HttpHandler.State state = info.getState();
			// A null state counts as unfinished too. The change stays in memory only until the
			// next update or backup writes it.
			if (state == null || state == HttpHandler.State.WAITING || state == HttpHandler.State.STARTED
					|| state == HttpHandler.State.LOADING) {
				info.setState(HttpHandler.State.CANCELLED);
			}
		}
	}

	public int getDownloadInfoListCount() {
		return downloadInfoList.size();
	}

	/**
	 * Index 0 is the newest task; an index outside 0 to count-1 throws IndexOutOfBoundsException
	 * from the list.
	 */
	public DownloadInfo getDownloadInfo(int index) {
		return downloadInfoList.get(index);
	}

	/**
	 * 新建下载任务并开始下载，放在列表最前（序号 0）
	 */
	public void addNewDownload(String url, String fileName, String target, boolean autoResume, boolean autoRename,
			RequestCallBack<File> callback) throws DbException {
		DownloadInfo downloadInfo = new DownloadInfo();
		downloadInfo.setDownloadUrl(url);
		downloadInfo.setFileName(fileName);
		downloadInfo.setFileSavePath(target);
		downloadInfo.setAutoResume(autoResume);
		downloadInfo.setAutoRename(autoRename);
		downloadInfo.setState(HttpHandler.State.WAITING);
		// Saving comes before start, so the row and its id already exist when the first callback
		// calls update.
		db.saveBindingId(downloadInfo);
		downloadInfoList.add(0, downloadInfo);
		start(downloadInfo, callback);
	}

	/**
	 * 重新开始已停止或失败的任务（已下载的部分按 autoResume 接着下载）
	 */
	public void resumeDownload(DownloadInfo downloadInfo, RequestCallBack<File> callback) throws DbException {
		// start replaces the handler and state first, so the update stores the new state.
		start(downloadInfo, callback);
		db.update(downloadInfo);
	}

	private void start(DownloadInfo downloadInfo, RequestCallBack<File> callback) {
		HttpUtils http = new HttpUtils();
		HttpHandler<File> handler = http.download(downloadInfo.getDownloadUrl(), downloadInfo.getFileSavePath(),
				downloadInfo.isAutoResume(), downloadInfo.isAutoRename(), new ManagerCallBack(downloadInfo, callback));
		downloadInfo.setHandler(handler);
		// The state is copied at once, so the task shows the handler's state even before any
		// callback runs.
		downloadInfo.setState(handler.getState());
	}

	/**
	 * 删除任务（正在下载的先停止）
	 */
	public void removeDownload(DownloadInfo downloadInfo) throws DbException {
		HttpHandler<File> handler = downloadInfo.getHandler();
		if (handler != null && !handler.isCancelled()) {
			// Cancelling first stops the transfer before the task is dropped from the list and its
			// row deleted.
			handler.cancel();
		}
		downloadInfoList.remove(downloadInfo);
		db.delete(downloadInfo);
	}

	/**
	 * 停止任务
	 */
	public void stopDownload(DownloadInfo downloadInfo) throws DbException {
		HttpHandler<File> handler = downloadInfo.getHandler();
		if (handler != null && !handler.isCancelled()) {
			handler.cancel();
		}
		// The state is set directly rather than read from the handler, so a task with no handler,
		// such as one loaded at startup, is also marked cancelled.
		downloadInfo.setState(HttpHandler.State.CANCELLED);
		db.update(downloadInfo);
	}

	/**
	 * 把各任务当前的状态和进度写入数据库
	 */
	public void backupDownloadInfoList() throws DbException {
		for (DownloadInfo downloadInfo : downloadInfoList) {
			HttpHandler<File> handler = downloadInfo.getHandler();
			if (handler != null) {
				downloadInfo.setState(handler.getState());
			}
			db.update(downloadInfo);
		}
	}

	/**
	 * 记下任务的状态和进度，再转给调用方的回调（baseCallBack，可为空）
	 */
	public class ManagerCallBack extends RequestCallBack<File> {
		private final DownloadInfo downloadInfo;
		private RequestCallBack<File> baseCallBack;

		private ManagerCallBack(DownloadInfo downloadInfo, RequestCallBack<File> baseCallBack) {
			this.downloadInfo = downloadInfo;
			this.baseCallBack = baseCallBack;
		}

		public RequestCallBack<File> getBaseCallBack() {
			return baseCallBack;
		}

		public void setBaseCallBack(RequestCallBack<File> baseCallBack) {
			this.baseCallBack = baseCallBack;
		}

		/**
		 * DbException is logged here, so no callback throws and forwarding to baseCallBack still
		 * happens.
		 */
		private void save() {
			HttpHandler<File> handler = downloadInfo.getHandler();
			if (handler != null) {
				downloadInfo.setState(handler.getState());
			}
			try {
				db.update(downloadInfo);
			} catch (DbException e) {
				LogUtils.e(e.getMessage(), e);
			}
		}

		@Override
		public void onStart() {
			save();
			if (baseCallBack != null) {
				baseCallBack.onStart();
			}
		}

		@Override
		public void onCancelled() {
			save();
			if (baseCallBack != null) {
				baseCallBack.onCancelled();
			}
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			// The byte counts go into the task before saving, so the row holds the latest values,
			// e.g. total 1000 and current 250.
			downloadInfo.setFileLength(total);
			downloadInfo.setProgress(current);
			save();
			if (baseCallBack != null) {
				baseCallBack.onLoading(total, current, isUploading);
			}
		}

		@Override
		public void onSuccess(ResponseInfo<File> responseInfo) {
			save();
			if (baseCallBack != null) {
				baseCallBack.onSuccess(responseInfo);
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			save();
			if (baseCallBack != null) {
				baseCallBack.onFailure(error, msg);
			}
		}
	}
}
