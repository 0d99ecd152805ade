/*
 * Stand-in for the Qiniu Android SDK's com.qiniu.android.storage.UploadManager (Qiniu's cloud
 * storage cannot be had here). put() really uploads the bytes on a background thread as
 * multipart/form-data (fields key and token, file part "file") to the stand-in server's upload
 * address, System property "qiniu.upload.url" (default http://localhost:18080/qiniu/upload), and
 * calls the handler on the main thread with the HTTP status, as the real client does.
 */
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

public class UploadManager {

	private static final String CHARSET = "UTF-8";

	/**
	 * Uploads data under key with the upload token. options stands for the real client's
	 * UploadOptions; the app passes null and none are supported.
	 */
	public void put(final byte[] data, final String key, final String token,
			final UpCompletionHandler handler, Object options) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				ResponseInfo info;
				JSONObject response = null;
				if (data == null || token == null) {
					info = new ResponseInfo(ResponseInfo.InvalidArgument, "no input data or token");
				} else {
					HttpURLConnection conn = null;
					try {
						conn = upload(data, key, token);
						int status = conn.getResponseCode();
						InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
						String body = in == null ? "" : read(in);
						response = toJson(body);
						String error = null;
						if (status != 200) {
							error = response != null ? response.optString("error", body) : body;
							if (error.length() == 0) {
								error = "HTTP " + status;
							}
						}
						info = new ResponseInfo(status, error);
					} catch (IOException e) {
						info = new ResponseInfo(ResponseInfo.NetworkError, String.valueOf(e));
					} finally {
						if (conn != null) {
							conn.disconnect();
						}
					}
				}
				final ResponseInfo result = info;
				final JSONObject json = response;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						handler.complete(key, result, json);
					}
				});
			}
		}, "qiniu-upload").start();
	}

	private static HttpURLConnection upload(byte[] data, String key, String token) throws IOException {
		String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		writeField(body, boundary, "key", key);
		writeField(body, boundary, "token", token);
		body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
				+ (key == null ? "file" : key) + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
				.getBytes(CHARSET));
		body.write(data);
		body.write(("\r\n--" + boundary + "--\r\n").getBytes(CHARSET));

		String address = System.getProperty("qiniu.upload.url", "http://localhost:18080/qiniu/upload");
		HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
		conn.setConnectTimeout(10 * 1000);
		conn.setReadTimeout(60 * 1000);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		conn.setFixedLengthStreamingMode(body.size());
		OutputStream out = conn.getOutputStream();
		body.writeTo(out);
		out.close();
		return conn;
	}

	private static void writeField(ByteArrayOutputStream body, String boundary, String name,
			String value) throws IOException {
		if (value == null) {
			return;
		}
		body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name
				+ "\"\r\n\r\n" + value + "\r\n").getBytes(CHARSET));
	}

	private static String read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] chunk = new byte[4096];
			int len;
			while ((len = in.read(chunk)) != -1) {
				buffer.write(chunk, 0, len);
			}
			return buffer.toString(CHARSET);
		} finally {
			in.close();
		}
	}

	/** The answer as a JSON object, or null when it is not one. */
	private static JSONObject toJson(String body) {
		try {
			return new JSONObject(body);
		} catch (JSONException e) {
			return null;
		}
	}
}
