/*
 * Sends one local file as a multipart POST and turns the server's JSON reply into a path string.
 * Both upload methods join the UTF-8 response lines and parse them only when the status is 200;
 * other statuses return "". uploadFile delegates to getFilePath, which also stores the reply's
 * host in MyApplication.hostUrl. uploadFile1 returns host and path concatenated.
 */
package com.veldetor.yyl.util;

import android.util.Log;

import com.veldetor.yyl.MyApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 *    上传文件辅助类
 * 
 */
public class HttpUpload {

	/**
	 * 文件上传
	 * 
	 * @param filepath
	 * @param uploadUrl
	 * @param fileName
	 * @return
	 * @throws HttpException
	 * @throws IOException
	 */
	public static String uploadFile(String filepath, String uploadUrl,
			String fileName) throws HttpException, IOException {
		String result = "";
		File f = new File(filepath);
		String stringBuffer = "";

		PostMethod filePost = new PostMethod(uploadUrl);
		// The fileName argument names the form part; the file itself comes from filepath.
		Part[] parts = { new FilePart(fileName, f) };
		filePost.setRequestEntity(new MultipartRequestEntity(parts, filePost
				.getParams()));
		HttpClient clients = new HttpClient();
		// Errors while executing the request propagate directly as HttpException or IOException,
		// because they occur before the try block.
		int status = clients.executeMethod(filePost);

		BufferedReader rd;
		try {
			rd = new BufferedReader(new InputStreamReader(filePost
					.getResponseBodyAsStream(), "UTF-8"));
			String line = "";
			// readLine strips line terminators, so the lines are joined with no separator.
			while ((line = rd.readLine()) != null) {
				stringBuffer += line;
			}
			rd.close();
			if (status == 200) {
				result = getFilePath(stringBuffer);
			}

			return result;
		} catch (Exception e) {
			// Failures while reading or parsing the reply, including a JSONException from
			// getFilePath, reach the caller as an unchecked RuntimeException.
			throw new RuntimeException("error", e);
		}
	}
	


	/**
	 * 文件上传
	 * @param filepath
	 * @param uploadUrl
	 * @param fileName
	 * @return
	 * @throws HttpException
	 * @throws IOException
	 */
	public static String uploadFile1(String filepath, String uploadUrl,	String fileName) throws HttpException, IOException {
		String result="";
		
		File f = new File(filepath);		
		String stringBuffer = "";
		PostMethod filePost = new PostMethod(uploadUrl);
		Part[] parts = { new FilePart(fileName, f) };
		filePost.setRequestEntity(new MultipartRequestEntity(parts, filePost.getParams()));
		
		HttpClient clients = new HttpClient();
		int status = clients.executeMethod(filePost);

		BufferedReader rd;
		try {
			rd = new BufferedReader(new InputStreamReader(filePost.getResponseBodyAsStream(), "UTF-8"));
			String line = "";
			while ((line = rd.readLine()) != null) {
				stringBuffer += line;
				Log.e("qqqqq",  "   stringBuffer   " +stringBuffer);
			}
			rd.close();
			if (status == 200) {
				// Expects a top-level "info" object holding "path" and "host"; a missing key
				// throws and is wrapped below.
				JSONObject jsonObject=new JSONObject(stringBuffer);
				JSONObject reJsonObject= jsonObject.getJSONObject("info");
				String path= reJsonObject.getString("path");
				String host= reJsonObject.getString("host");
				 // Joined with no separator, so host "H/" and path "v.mp4" give "H/v.mp4".
				 result=host+path;
			}

			return result;
		} catch (Exception e) {
			throw new RuntimeException("error", e);
		}
	}
	
	
	/**
	 * 解析上传文件返回的json文件获取上传后路径名字
	 * 
	 * @param str
	 * @return
	 * @throws JSONException
	 */
	public static String getFilePath(String str) throws JSONException {
		JSONObject jo = new JSONObject(str);
		// Only a returnCode of 100 yields a path; any other code returns "" and leaves
		// MyApplication.hostUrl unchanged.
		int n = jo.getInt("returnCode");
		String result = "";
		if (n == 100) {
			JSONObject info = jo.getJSONObject("info");
			String hostUrl = info.getString("host");
			result = info.getString("path");
			// Shared static state that later readers of MyApplication.hostUrl depend on.
			MyApplication.hostUrl = hostUrl;
		}
		return result;
	}
}
