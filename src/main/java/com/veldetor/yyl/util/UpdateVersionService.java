/*
 * Drives an in-app update in two steps. A notice dialog shows the version text, and accepting it
 * opens a progress dialog that queues a single download of the update package through the
 * DownloadManager that DownloadService returns, always using entry 0 of its list.
 * DownloadRequestCallBack sends every download event to refresh(), which redraws the percentage
 * and retries a failed download only when progress has grown since the last retry. At 100%
 * refresh() saves the download list, closes the dialog and launches the package installer.
 * refresh() needs downloadInfo and the views that only showDownloadDialog sets, so the notice
 * dialog must come first.
 */
package com.veldetor.yyl.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.util.PreferencesCookieStore;
import com.veldetor.yyl.MyApplication;
import com.veldetor.yyl.R;
import com.veldetor.yyl.download.DownloadInfo;
import com.veldetor.yyl.download.DownloadManager;
import com.veldetor.yyl.download.DownloadService;
import com.veldetor.yyl.model.VersionInfo;

import java.io.File;
import java.lang.ref.WeakReference;

public class UpdateVersionService {



    private Context context;
    private String mDownloadUrl;
    private String mFileName;

    private PreferencesCookieStore preferencesCookieStore;
    private String mFilePath;
    private ProgressBar mProgress;
    private Dialog downloadDialog1;
    private Dialog noticeDialog;
    private int FileSize;
    private int forced;
    private String description;
    private TextView downloadseek;
    private DownloadManager downloadManager;
    private DownloadInfo downloadInfo;
    /**
     * Progress recorded at the last automatic retry after a failure. Starting at -1 lets the first
     * failure always retry, while later failures retry only if progress has passed it, so a
     * download that keeps failing at the same byte count is not restarted without end.
     */
    private long lastFailedProgress = -1;
    // 稍后更新
    private DialogInterface.OnClickListener onClickListener;
    /*
     * 构造函数
     */
    public UpdateVersionService(Context context, VersionInfo versionInfo,
                                DialogInterface.OnClickListener onClickListener) {
        this.context = context;
        // The target file is named both as mFilePath + mFileName (string concatenation) and as new
        // File(mFilePath, mFileName), so this directory path must end with a separator for both to
        // mean the same file.
        this.mFilePath = MyApplication.download;
        this.mDownloadUrl = versionInfo.getDownloadUrl();
        this.mFileName = context.getString(R.string.down_name);
        this.forced = versionInfo.getForced();
        // The dialog text is a fixed heading followed by the version code and description, each on
        // its own line.
        this.description ="发现新版本：\n"+versionInfo.getCode()+"\n"+versionInfo.getDescription();

        this.onClickListener =  onClickListener;
    }
    /*
     * 显示系统提示更新对话框
     */
    public void showNoticeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("检测到有新的版本");
        builder.setMessage(description);
        builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                showDownloadDialog();
            }
        });

        //判断是否强制更新
        if(forced==1){
        }else{
            // Only a non-forced update (forced other than 1) gets a postpone button, which hands
            // the click to the caller's listener. With forced equal to 1 the user's only choice is
            // to update.
            builder.setNegativeButton("稍后更新", onClickListener);
        }

        noticeDialog = builder.create();
        // The dialog can't be closed with back or by an outside touch, so the user has to press
        // one of its buttons.
        noticeDialog.setCancelable(false);
        noticeDialog.setCanceledOnTouchOutside(false);//点击外部不关闭弹出框
        noticeDialog.show();
    }


    /*
     * 显示下载更新进度对话框
     */
    private void showDownloadDialog() {

        downloadManager = DownloadService.getDownloadManager(context);
        // 构造软件下载对话框
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("软件版本更新中");
        // 给下载对话框增加进度条
        final LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.progress, null);
        mProgress = (ProgressBar) v.findViewById(R.id.progress);
        downloadseek=(TextView) v.findViewById(R.id.downloadseek);
        builder.setView(v);

        // 取消更新
        builder.setNegativeButton("取消更新",new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The button acts according to the current download state. An active download
                // (waiting, started or loading) is stopped, and a cancelled or failed one is
                // resumed with a new callback. In every case the dialog is then closed.
                HttpHandler.State state = downloadInfo.getState();
                switch (state) {
                    case WAITING:
                    case STARTED:
                    case LOADING:
                        Log.e("sssss", " 下载   quxiao    ");
                        try {
                            downloadManager.stopDownload(downloadInfo);
                        } catch (DbException e) {
                            LogUtils.e(e.getMessage(), e);
                        }
                        break;
                    case CANCELLED:
                    case FAILURE:
                        try {
                            downloadManager.resumeDownload(downloadInfo, new DownloadRequestCallBack());
                        } catch (DbException e) {
                            LogUtils.e(e.getMessage(), e);
                        }
                        break;
                    default:
                        break;
                }
                // After the dialog closes, a forced update ends the whole process, so the app
                // can't go on running on the old version.
                dialog.dismiss();
                //判断是否强制更新
                if(forced==1){
                    //退出
                    System.exit(0);
                }else{
                }
            }
        });
        downloadDialog1 = builder.create();
        downloadDialog1.setCancelable(false);
        downloadDialog1.setCanceledOnTouchOutside(false);//点击外部不关闭弹出框
        downloadDialog1.show();
        // 下载文件
        int count = 0;
        // Only entry 0 of the manager's list is used, and its percentage is progress*100/length
        // (512 of 1024 bytes gives 50). A finished entry (100) has its file deleted and is removed
        // before a new download is added. An unfinished one is removed and re-added without
        // deleting the file.
        if(downloadManager.getDownloadInfoListCount()>0){
            Log.e("zzzzz", "1111111111111111111111111");
            downloadInfo = downloadManager.getDownloadInfo(0);
            if (downloadInfo.getFileLength() > 0) {
                count = (int) (downloadInfo.getProgress() * 100 / downloadInfo.getFileLength());
            }
            if (count == 100) {
                Log.e("zzzzz", "11111222222222222222222222222222211111111");
                try {
                    deleteFile(new File(mFilePath + mFileName));
                    downloadManager.removeDownload(downloadInfo);
                } catch (DbException e) {
                    e.printStackTrace();
                }
                try {
                    downloadManager.addNewDownload(mDownloadUrl,"belvebex",
                            mFilePath + mFileName, true, false, null);
                    downloadInfo = downloadManager.getDownloadInfo(0);
                } catch (DbException e) {
                    LogUtils.e(e.getMessage(), e);
                }
            } else {
                Log.e("zzzzz", "1111111113333333333333333333333333331111111111111111");
                try {
                    downloadManager.removeDownload(downloadInfo);
                    downloadManager.addNewDownload(mDownloadUrl,"belvebex",
                            mFilePath + mFileName, true, false, null);
                    downloadInfo = downloadManager.getDownloadInfo(0);
                } catch (DbException e) {
                    LogUtils.e(e.getMessage(), e);
                }
            }
        }else{
            // With no entry at all, any leftover file at the target path is deleted before the
            // download is added.
            deleteFile(new File(mFilePath + mFileName));
            Log.e("zzzzz", "11111111111111144444444444444444444444444444444441111111111");
                try {
                    downloadManager.addNewDownload(mDownloadUrl,"belvebex",
                            mFilePath + mFileName, true, false, null);
                    downloadInfo = downloadManager.getDownloadInfo(0);
                } catch (DbException e) {
                    LogUtils.e(e.getMessage(), e);
                }
        }
        // A DownloadRequestCallBack is attached to the handler's manager callback only when it has
        // none yet, so progress events reach refresh() without adding a second listener.
        HttpHandler<File> handler = downloadManager.getDownloadInfo(0).getHandler();
        Log.e("sssss", "  handler="+handler );
        if (handler != null) {
            RequestCallBack<File> callBack = handler.getRequestCallBack();
            if (callBack instanceof DownloadManager.ManagerCallBack) {
                DownloadManager.ManagerCallBack managerCallBack = (DownloadManager.ManagerCallBack) callBack;
                if (managerCallBack.getBaseCallBack() == null) {
                    managerCallBack.setBaseCallBack(new DownloadRequestCallBack());
                }
            }
            callBack.setUserTag(new WeakReference<TextView>(null));
        }

    }

    /**
     * Deletes recursively: every child of a directory is emptied and removed, but the directory
     * itself is kept. A plain file or a missing path just gets delete(), and its result is
     * ignored.
     */
    public static void deleteFile(File oldPath) {
        if (oldPath.isDirectory()) {
            File[] files = oldPath.listFiles();
            for (File file : files) {
                deleteFile(file);
                file.delete();
            }
        } else {
            oldPath.delete();
        }
    }

    /**
     * Every event, whatever its kind, leads to refresh(), which reads the state from downloadInfo
     * rather than from the callback's arguments.
     */
    private class DownloadRequestCallBack extends RequestCallBack<File> {

        private void refreshListItem() {
            refresh();
        }

        @Override
        public void onStart() {
            refreshListItem();
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            refreshListItem();
        }

        @Override
        public void onSuccess(ResponseInfo<File> responseInfo) {
            refreshListItem();
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            refreshListItem();
        }

        @Override
        public void onCancelled() {
            refreshListItem();
        }
    }

    /**
     * The percentage is progress*100/fileLength with the fraction truncated (300 of 1000 bytes
     * gives 30) and is shown both as colored HTML text and on the bar. When the length is not yet
     * known (0 or less), only the bar is reset to 0.
     */
    public void refresh() {
        int count = 0;
        if (downloadInfo.getFileLength() > 0) {
            count = (int) (downloadInfo.getProgress() * 100 / downloadInfo.getFileLength());
            Spanned spanned =Html.fromHtml("正在下载 ("+"<font color=#2ECCFA>"+count+"%</font>"+")");
            downloadseek.setText(spanned);
            mProgress.setProgress(count);
            // Completion is handled only while the progress dialog is still showing. Once it has
            // been dismissed, later 100% events skip this block, so the installer is not launched
            // twice. Any exception in these steps only logs and shows a toast.
            if(count==100){
                if(downloadDialog1!=null&&downloadDialog1.isShowing()){
                    try {
                        downloadManager.backupDownloadInfoList();
                        downloadDialog1.dismiss();
                        SharedPreferencesUtil.setParameter(context,"open",false);
                        installApk();
                    }catch (Exception e){
                        LogUtils.e(e.getMessage(), e);
                        Toast.makeText(context, "安装失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        } else {
            mProgress.setProgress(0);
        }
        HttpHandler.State state = downloadInfo.getState();
        switch (state) {
            case WAITING:
                Log.e("sssss", " 下载等待" );
                break;
            case STARTED:
                Log.e("sssss", " 下载kaishi" );
                break;
            case LOADING:
                Log.e("sssss", " 下载中" );
                // 正在下载
                break;
            case CANCELLED:
                Log.e("sssss", " 下载取消" );
                // 取消
                break;
            case FAILURE:
                Log.e("sssss", " 下载失败" );
                // 下载失败，有进展时重新下载
                if (downloadInfo.getProgress() > lastFailedProgress) {
                    lastFailedProgress = downloadInfo.getProgress();
                    try {
                        downloadManager.resumeDownload(downloadInfo, new DownloadRequestCallBack());
                    } catch (DbException e) {
                        LogUtils.e(e.getMessage(), e);
                    }
                }
                break;
            default:

                break;
        }
    }
    /*
     * 安装
     */
    public void installApk() {
        File apkfile = new File(mFilePath, mFileName);
        if (!apkfile.exists()) {
            return;
        }
        // 通过Intent安装APK文件

        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
                "application/vnd.android.package-archive");
        context.startActivity(i);
    }
    // 卸载应用
    public void uninstallAPK() {
        // Asks the system to uninstall the package named in this fixed URI.
        Uri packageURI = Uri.parse("package:com.example.updateversion");
        Intent intent = new Intent(Intent.ACTION_DELETE, packageURI);
        context.startActivity(intent);
    }
}
