/*
 * Unzips a zip file into an output directory on an AsyncTask worker thread and returns the number
 * of bytes written as the task result. doInBackground only calls unzip. unzip walks the entries in
 * archive order, creates directory entries, skips files that already exist unless replaceAll was
 * given, and copies each file through an 8 KB buffer. Any IOException stops the walk and is
 * logged, and the count reached so far is still returned.
 */
package com.veldetor.yyl.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

/**
 * 在后台把 zip 包解压到 outDir；replaceAll 为 false 时已有的文件不覆盖。结果为写出的字节数。
 */
public class ZipExtractorTask extends AsyncTask<Void, Integer, Long> {

	private static final String TAG = "ZipExtractorTask";
	private final File mInput;
	private final File mOutput;
	private final Context mContext;
	private final boolean mReplaceAll;

	public ZipExtractorTask(String in, String out, Context context, boolean replaceAll) {
		mInput = new File(in);
		mOutput = new File(out);
		mContext = context;
		mReplaceAll = replaceAll;
	}

	@Override
	protected Long doInBackground(Void... params) {
		return unzip();
	}

	private long unzip() {
		long extracted = 0;
		ZipFile zip = null;
		try {
			zip = new ZipFile(mInput);
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File file = new File(mOutput, entry.getName());
				// The entry's resolved path must lie below the output directory, or the entry is
				// skipped. The trailing separator keeps a sibling such as "out2/x" from passing as
				// a child of "out", and a name like "../x" resolves outside and is skipped.
				if (!file.getCanonicalPath().startsWith(mOutput.getCanonicalPath() + File.separator)) {
					Log.w(TAG, "skip entry outside output dir: " + entry.getName());
					continue;
				}
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				// An existing file is left untouched, and its size is not added to the count.
				if (file.exists() && !mReplaceAll) {
					continue;
				}
				File parent = file.getParentFile();
				if (parent != null && !parent.exists()) {
					parent.mkdirs();
				}
				InputStream in = zip.getInputStream(entry);
				OutputStream out = new FileOutputStream(file);
				try {
					byte[] buffer = new byte[8192];
					int n;
					while ((n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
						extracted += n;
					}
				} finally {
					out.close();
					in.close();
				}
			}
		} catch (IOException e) {
			Log.e(TAG, "unzip " + mInput + " failed", e);
		} finally {
			if (zip != null) {
				try {
					zip.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return extracted;
	}
}
