// Stands in for the app's upload and file servers: multipart uploads (http://upload.example/upload,
// field "filedata", and the chat's http://upload.example/FileUploadService/upload), downloads of what
// was uploaded (/files/), the seeded pictures (/img/), and the H5 package (/wap/...,
// /wap_local.zip) read from the app's src/main/assets/wap_local.zip.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.imageio.ImageIO;

public class Files implements HttpHandler {

	/** Where uploads are kept (a temp folder); served at http://download.example/files/<name>. */
	public static File uploads;
	/** The H5 package's files by path under "wap/", and the package itself (null when absent). */
	static final Map<String, byte[]> wap = new TreeMap<String, byte[]>();
	static byte[] wapZip;
	/** The seeded pictures (seed "images": name -> [width, height, colour]), generated at start. */
	static final Map<String, byte[]> images = new HashMap<String, byte[]>();
	static int nextUpload = 1;

	static void load() throws IOException {
		uploads = java.nio.file.Files.createTempDirectory("backend-files").toFile();
		File zip = new File("src/main/assets/wap_local.zip");
		if (zip.exists()) {
			wapZip = DataService.readAll(new FileInputStream(zip));
			ZipInputStream in = new ZipInputStream(new java.io.ByteArrayInputStream(wapZip));
			for (ZipEntry e; (e = in.getNextEntry()) != null;) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] b = new byte[8192];
				for (int n; (n = in.read(b)) > 0;)
					out.write(b, 0, n);
				if (!e.isDirectory() && e.getName().startsWith("wap/"))
					wap.put(e.getName().substring(4), out.toByteArray());
			}
			in.close();
		}
		for (Map.Entry<String, JsonElement> e : Backend.seed.getAsJsonObject("images").entrySet()) {
			JsonArray a = e.getValue().getAsJsonArray();
			int w = a.get(0).getAsInt(), h = a.get(1).getAsInt();
			Color c = Color.decode(a.get(2).getAsString());
			BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = img.createGraphics();
			g.setColor(c);
			g.fillRect(0, 0, w, h);
			g.setColor(c.brighter());
			g.fillOval(w / 4, h / 4, w / 2, h / 2);
			g.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			images.put(e.getKey(), out.toByteArray());
		}
	}

	/** The H5 files as getLiveTree answers them: folders are objects, files their MD5. */
	static Map<String, Object> tree() {
		Map<String, Object> root = new LinkedHashMap<String, Object>();
		for (Map.Entry<String, byte[]> e : wap.entrySet()) {
			Map<String, Object> dir = root;
			String[] names = e.getKey().split("/");
			for (int i = 0; i < names.length - 1; i++) {
				if (!(dir.get(names[i]) instanceof Map))
					dir.put(names[i], new LinkedHashMap<String, Object>());
				@SuppressWarnings("unchecked")
				Map<String, Object> sub = (Map<String, Object>) dir.get(names[i]);
				dir = sub;
			}
			dir.put(names[names.length - 1], md5(e.getValue()));
		}
		return root;
	}

	static String md5(byte[] data) {
		try {
			StringBuilder b = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(data))
				b.append(String.format("%02x", x & 0xff));
			return b.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}

	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		if (path.startsWith("/upload") || path.startsWith("/FileUploadService/upload")) {
			upload(ex, path.startsWith("/FileUploadService"));
			return;
		}
		byte[] data = served(path);
		String name = path.substring(path.lastIndexOf('/') + 1);
		if (data == null) {
			DataService.send(ex, 404, "text/plain", "not found".getBytes("UTF-8"));
			return;
		}
		String type = URLConnection.guessContentTypeFromName(name);
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		// a resumed download asks for "bytes=<from>-"
		String range = ex.getRequestHeaders().getFirst("Range");
		Matcher m = range == null ? null : Pattern.compile("bytes=(\\d+)-").matcher(range);
		if (m != null && m.find() && Integer.parseInt(m.group(1)) < data.length) {
			int from = Integer.parseInt(m.group(1));
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
			DataService.send(ex, 206, type == null ? "application/octet-stream" : type, Arrays.copyOfRange(data, from, data.length));
		} else {
			DataService.send(ex, 200, type == null ? "application/octet-stream" : type, data);
		}
	}

	/** What a download of this path gets, or null. */
	static byte[] served(String path) throws IOException {
		String name = path.substring(path.lastIndexOf('/') + 1);
		if (path.startsWith("/files/") && path.indexOf('/', 7) < 0 && !name.startsWith(".")) {
			File f = new File(uploads, name);
			if (f.isFile())
				return DataService.readAll(new FileInputStream(f));
		} else if (path.startsWith("/img/")) {
			return images.get(path.substring(5));
		} else if (path.startsWith("/wap/")) {
			return wap.get(path.substring(5));
		} else if (path.equals("/wap_local.zip")) {
			return wapZip;
		}
		return null;
	}

	/** Keeps the file part ("filedata", or for the chat any file part) and answers its URL. */
	private void upload(HttpExchange ex, boolean chat) throws IOException {
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
		byte[] body = DataService.readAll(ex.getRequestBody());
		Object[] file = null;
		if (b.find())
			for (Map.Entry<String, Object[]> e : multipart(body, b.group(1)).entrySet())
				if (e.getValue()[0] != null && (chat ? file == null : e.getKey().equals("filedata")))
					file = e.getValue();
		Object reply;
		if (file == null) {
			reply = chat ? DataService.map("code", "201", "path", "") : DataService.fail("201", "没有上传文件");
		} else {
			String original = (String) file[0], name;
			synchronized (Backend.class) {
				name = "f" + nextUpload++ + (original.lastIndexOf('.') > 0 ? original.substring(original.lastIndexOf('.')) : "");
			}
			OutputStream out = new FileOutputStream(new File(uploads, name));
			out.write((byte[]) file[1]);
			out.close();
			reply = chat ? DataService.map("code", "100", "path", "/files/" + name)
					: DataService.ok("returnDesc", "上传成功", "info",
							DataService.map("host", "http://download.example", "path", "http://download.example/files/" + name));
		}
		DataService.send(ex, 200, "application/json;charset=UTF-8", DataService.gson.toJson(reply).getBytes("UTF-8"));
	}

	/** The parts of a multipart/form-data body: field name -> {file name or null, bytes}. */
	static Map<String, Object[]> multipart(byte[] body, String boundary) throws IOException {
		Map<String, Object[]> parts = new LinkedHashMap<String, Object[]>();
		byte[] first = ("--" + boundary).getBytes("ISO-8859-1"), next = ("\r\n--" + boundary).getBytes("ISO-8859-1");
		int at = indexOf(body, first, 0);
		while (at >= 0) {
			int start = at + first.length;
			if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-'))
				break;
			int headEnd = indexOf(body, "\r\n\r\n".getBytes("ISO-8859-1"), start);
			int end = headEnd < 0 ? -1 : indexOf(body, next, headEnd + 4);
			if (end < 0)
				break;
			String head = new String(body, start, headEnd - start, "UTF-8");
			Matcher name = Pattern.compile("[;\\s]name=\"([^\"]*)\"").matcher(head);
			Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
			if (name.find())
				parts.put(name.group(1), new Object[] { file.find() ? file.group(1) : null,
						Arrays.copyOfRange(body, headEnd + 4, end) });
			at = end + 2;
		}
		return parts;
	}

	private static int indexOf(byte[] data, byte[] what, int from) {
		outer: for (int i = from; i <= data.length - what.length; i++) {
			for (int j = 0; j < what.length; j++)
				if (data[i + j] != what[j])
					continue outer;
			return i;
		}
		return -1;
	}
}
