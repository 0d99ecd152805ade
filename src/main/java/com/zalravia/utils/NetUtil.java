/*
 * HTTP helper built on HttpURLConnection. get, post and postDetail build the address from a
 * RequestVo, encode its requestDataMap and call request. get and post then pass the text to the
 * RequestVo's jsonParser, and all three turn any failure into null. getData runs the same kind of
 * request on ThreadPoolManager, and postFile sends a multipart upload. Both report through a
 * Handler message whose what is 200, 409 or 1, and getWebContent reads the body back from a
 * success message.
 */
package com.zalravia.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zalravia.R;
import com.zalravia.vo.RequestVo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 网络请求：get/post/postDetail同步执行（在子线程调用），getData在线程池执行后把结果发给Handler
 */
public class NetUtil {

	private static final String TAG = "NetUtil";
	private static final String CHARSET = "UTF-8";
	private static final int CONNECT_TIMEOUT = 15 * 1000;
	private static final int READ_TIMEOUT = 30 * 1000;

	/** Handler消息：成功（内容在Bundle的"webContent"），超时，其他失败 */
	private static final int MSG_SUCCESS = 200;
	private static final int MSG_TIMEOUT = 409;
	private static final int MSG_FAIL = 1;
	private static final String KEY_WEB_CONTENT = "webContent";

	/**
	 * 是否有可用的网络连接
	 */
	public static boolean hasNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		// isConnected rules out an active network that is still connecting or already
		// disconnected.
		return info != null && info.isConnected();
	}

	/**
	 * GET请求，参数放在查询串中；返回解析结果，任何失败返回null
	 */
	public static Object get(RequestVo vo) {
		try {
			// Parameters go into the query string; an empty or null map leaves the address
			// unchanged. Parse errors are caught along with network errors.
			String address = withQuery(getAddress(vo), encode(vo.requestDataMap));
			return vo.jsonParser.parseJSON(request(address, null, CONNECT_TIMEOUT, READ_TIMEOUT));
		} catch (Exception e) {
			Log.e(TAG, "get failed", e);
			return null;
		}
	}

	/**
	 * POST请求，参数作为表单提交；返回解析结果，任何失败返回null
	 */
	public static Object post(RequestVo vo) {
		try {
			// Runs the same request as postDetail, but parses the text, and a parse error also
			// yields null.
			return vo.jsonParser.parseJSON(postDetailOrThrow(vo));
		} catch (Exception e) {
			Log.e(TAG, "post failed", e);
			return null;
		}
	}

	/**
	 * POST请求，返回服务器返回的原文，失败返回null
	 */
	public static String postDetail(RequestVo vo) {
		try {
			return postDetailOrThrow(vo);
		} catch (Exception e) {
			Log.e(TAG, "postDetail failed", e);
			return null;
		}
	}

	/**
	 * 在线程池中请求url（isGet为true时GET，否则POST表单），完成后给handler发消息，用getWebContent取内容
	 */
	public static void getData(final Handler handler, final String url, final String[] keys,
			final String[] values, final boolean isGet, final Context context) {
		ThreadPoolManager.getInstance().addTask(new Runnable() {
			@Override
			public void run() {
				// The message starts as a failure, so having no network, or an exception other
				// than a timeout, sends what = 1 with no data.
				Message msg = handler.obtainMessage(MSG_FAIL);
				if (hasNetwork(context)) {
					Map<String, String> map = new LinkedHashMap<String, String>();
					for (int i = 0; keys != null && i < keys.length; i++) {
						// A key without a matching value gets an empty string; values beyond the
						// number of keys are ignored.
						map.put(keys[i], values != null && i < values.length ? values[i] : "");
					}
					try {
						String query = encode(map);
						// For GET the encoded pairs go into the query string; for POST they form
						// the body.
						String body = isGet ? request(withQuery(url, query), null, CONNECT_TIMEOUT, READ_TIMEOUT)
								: request(url, query, CONNECT_TIMEOUT, READ_TIMEOUT);
						msg.what = MSG_SUCCESS;
						Bundle bundle = new Bundle();
						bundle.putString(KEY_WEB_CONTENT, body);
						msg.setData(bundle);
					} catch (SocketTimeoutException e) {
						msg.what = MSG_TIMEOUT;
					} catch (Exception e) {
						Log.e(TAG, "getData failed: " + url, e);
					}
				}
				// The message is sent from the pool thread; the Handler delivers it on its own
				// looper.
				handler.sendMessage(msg);
			}
		});
	}

	/**
	 * getData发来的消息中的内容，失败时为null
	 */
	public static String getWebContent(Message msg) {
		if (msg == null || msg.what != MSG_SUCCESS) {
			return null;
		}
		return msg.getData().getString(KEY_WEB_CONTENT);
	}

	/**
	 * 以multipart/form-data上传一个文件（在子线程调用）：成功发what=200，内容在Bundle的"webContent"；
	 * 超时发409，其他失败发1
	 */
	public static void postFile(String userName, String token, String address, byte[] data,
			String fileType, String isAnswer, int connectTimeout, int readTimeout, Handler handler,
			Context context) {
		Message msg = handler.obtainMessage(MSG_FAIL);
		if (data != null && hasNetwork(context)) {
			HttpURLConnection conn = null;
			try {
				// The boundary is random for each upload. Each part starts with '--' plus the
				// boundary and CRLF, and the closing line adds a trailing '--', as
				// multipart/form-data requires.
				String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				writeField(body, boundary, "userName", userName);
				writeField(body, boundary, "token", token);
				writeField(body, boundary, "fileType", fileType);
				writeField(body, boundary, "isAnswer", isAnswer);
				// Only amr and jpg get a specific content type. The file name is the current time
				// in milliseconds plus fileType as the extension.
				String contentType = "amr".equals(fileType) ? "audio/amr"
						: "jpg".equals(fileType) ? "image/jpeg" : "application/octet-stream";
				body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
						+ System.currentTimeMillis() + "." + fileType + "\"\r\nContent-Type: " + contentType
						+ "\r\n\r\n").getBytes(CHARSET));
				body.write(data);
				body.write(("\r\n--" + boundary + "--\r\n").getBytes(CHARSET));

				conn = open(address, connectTimeout, readTimeout);
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
				// The whole body is built in memory first so its exact length can be sent with
				// fixed-length streaming.
				conn.setFixedLengthStreamingMode(body.size());
				OutputStream out = conn.getOutputStream();
				body.writeTo(out);
				out.close();
				String content = readResponse(conn);
				msg.what = MSG_SUCCESS;
				Bundle bundle = new Bundle();
				bundle.putString(KEY_WEB_CONTENT, content);
				msg.setData(bundle);
			} catch (SocketTimeoutException e) {
				// A timeout is caught before the general Exception here too, as in getData.
				msg.what = MSG_TIMEOUT;
			} catch (Exception e) {
				Log.e(TAG, "postFile failed: " + address, e);
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
		handler.sendMessage(msg);
	}

	private static String postDetailOrThrow(RequestVo vo) throws IOException {
		return request(getAddress(vo), encode(vo.requestDataMap), CONNECT_TIMEOUT, READ_TIMEOUT);
	}

	/** 按hostType选择服务器地址：0 app_host，1 app_host_restless，2 app_host_qrs */
	private static String getAddress(RequestVo vo) {
		int host;
		switch (vo.hostType) {
		case 1:
			host = R.string.app_host_restless;
			break;
		case 2:
			host = R.string.app_host_qrs;
			break;
		default:
			host = R.string.app_host;
			break;
		}
		// No separator is inserted between the host string and the requestUrl string.
		return vo.context.getString(host) + vo.context.getString(vo.requestUrl);
	}

	private static String withQuery(String address, String query) {
		// Example: "h/a?x=1" with "b=2" gives "h/a?x=1&b=2", and "h/a" with "b=2" gives "h/a?b=2".
		if (query.length() == 0) {
			return address;
		}
		return address + (address.contains("?") ? "&" : "?") + query;
	}

	/** 参数编码为 a=1&b=2（UTF-8），null值按空串 */
	private static String encode(Map<String, String> map) throws IOException {
		StringBuilder sb = new StringBuilder();
		if (map != null) {
			for (Map.Entry<String, String> entry : map.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				// Example: {a="1 2", b=null} encodes as a=1+2&b=. The order follows the map's
				// iteration, which a LinkedHashMap keeps.
				String value = entry.getValue() == null ? "" : entry.getValue();
				sb.append(URLEncoder.encode(entry.getKey(), CHARSET)).append('=')
						.append(URLEncoder.encode(value, CHARSET));
			}
		}
		return sb.toString();
	}

	/** 请求address，form不为null时以表单POST，返回响应原文 */
	private static String request(String address, String form, int connectTimeout, int readTimeout)
			throws IOException {
		HttpURLConnection conn = open(address, connectTimeout, readTimeout);
		try {
			// A null form leaves the connection at its default GET method; an empty form string
			// still sends a POST with an empty body.
			if (form != null) {
				byte[] body = form.getBytes(CHARSET);
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
			return readResponse(conn);
		} finally {
			// disconnect runs on success as well, after readResponse has read the whole body.
			conn.disconnect();
		}
	}

	private static HttpURLConnection open(String address, int connectTimeout, int readTimeout)
			throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
		conn.setConnectTimeout(connectTimeout);
		conn.setReadTimeout(readTimeout);
		// Caching is off so that every call goes to the server.
		conn.setUseCaches(false);
		return conn;
	}

	/** 读取响应原文；非2xx状态按失败处理 */
	private static String readResponse(HttpURLConnection conn) throws IOException {
		int code = conn.getResponseCode();
		// Non-2xx codes throw. get, post and postDetail turn that into null, and getData and
		// postFile into what = 1.
		if (code < 200 || code >= 300) {
			throw new IOException("HTTP " + code + " " + conn.getURL());
		}
		InputStream in = conn.getInputStream();
		try {
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] chunk = new byte[4096];
			int len;
			while ((len = in.read(chunk)) != -1) {
				buffer.write(chunk, 0, len);
			}
			// The whole body is buffered and decoded as UTF-8 at once, so a multi-byte character
			// split across reads still decodes correctly.
			return buffer.toString(CHARSET);
		} finally {
			in.close();
		}
	}

	private static void writeField(ByteArrayOutputStream body, String boundary, String name,
			String value) throws IOException {
		// A null value is sent as an empty field rather than left out.
		body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name + "\"\r\n\r\n"
				+ (value == null ? "" : value) + "\r\n").getBytes(CHARSET));
	}
}
