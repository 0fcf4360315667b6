/*
 * Keeps small values on disk between runs, with one file per key under the app's cache folder.
 * Strings and JSON objects are written as UTF-8 bytes, and other Serializable values as a Java
 * object stream. A reader must use the getter that matches how the key was written. All file
 * access goes through read, write and remove under one static lock, so within this class a read of
 * a key never overlaps a write of it.
 */
package com.veldetor.yyl.cache;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import android.content.Context;

import com.veldetor.yyl.util.CSFileUtil;

/**
 * 简单的文件缓存：每个键一个文件，放在应用缓存目录的 ACache 文件夹下。
 * 文字和 JSONObject 按 UTF-8 文字保存，其他对象按 Java 序列化保存。
 */
public class ACache {

	// 读写文件时加锁，各线程、各实例共用
	private static final Object LOCK = new Object();
	private final File cacheDir;

	public static ACache get(Context ctx) {
		// Each call makes a new instance. All instances share the folder and LOCK, so none needs
		// to be kept.
		return new ACache(new File(ctx.getCacheDir(), "ACache"));
	}

	private ACache(File cacheDir) {
		this.cacheDir = cacheDir;
	}

	private File newFile(String key) {
		// Created on every access, so writes still work after the cache folder has been cleared.
		cacheDir.mkdirs();
		// The same key always maps to the same file, named by the key's hashCode in decimal.
		return new File(cacheDir, key.hashCode() + "");
	}

	public void put(String key, String value) {
		try {
			write(key, value.getBytes("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void put(String key, JSONObject value) {
		put(key, value.toString());
	}

	/**
	 * A String argument picks put(String, String) instead, because that overload is more specific,
	 * so strings are never serialized here.
	 */
	public void put(String key, Serializable value) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(value);
			oos.close();
			write(key, baos.toByteArray());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 没有该键时为 null
	 */
	public String getAsString(String key) {
		byte[] data = read(key);
		if (data == null) {
			return null;
		}
		try {
			return new String(data, "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 没有该键或内容不是 JSON 对象时为 null
	 */
	public JSONObject getAsJSONObject(String key) {
		String s = getAsString(key);
		if (s == null) {
			return null;
		}
		try {
			return new JSONObject(s);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 没有该键或无法读出对象时为 null
	 */
	public Object getAsObject(String key) {
		byte[] data = read(key);
		if (data == null) {
			return null;
		}
		try {
			ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(data));
			try {
				return ois.readObject();
			} finally {
				ois.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public boolean remove(String key) {
		synchronized (LOCK) {
			// False when the file did not exist or could not be deleted.
			return newFile(key).delete();
		}
	}

	private void write(String key, byte[] data) throws IOException {
		synchronized (LOCK) {
			FileOutputStream out = new FileOutputStream(newFile(key));
			try {
				out.write(data);
			} finally {
				out.close();
			}
		}
	}

	private byte[] read(String key) {
		synchronized (LOCK) {
			return readFile(newFile(key));
		}
	}

	private static byte[] readFile(File file) {
		// A missing file is how an absent key shows up, and it gives null.
		if (!file.exists()) {
			return null;
		}
		try {
			return CSFileUtil.readStreamFile(new BufferedInputStream(new FileInputStream(file)));
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
