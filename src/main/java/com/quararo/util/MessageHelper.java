/*
 * Writes the text fields to memory and builds only the head of each file part before connecting,
 * so the exact body size is known in advance. It then streams the fields, each file's head, bytes
 * and closing CRLF, and the end boundary through one fixed-length POST. The reply goes through
 * MsgWrapper, whose what decides the result code, and any exception on the way ends in "-1".
 */
package com.quararo.util;

import android.content.Context;
import android.os.Message;

import com.quararo.app.constant.AppConst;
import com.quararo.app.constant.LesConst;
import com.quararo.assistant.MsgWrapper;
import com.quararo.assistant.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Uploads files with text fields as multipart/form-data (one part per field, one part named
 * "file" per file). Returns "0" when the service answers successFlag true, "-1" otherwise; never
 * throws (callers run it in AsyncTask.doInBackground).
 */
public class MessageHelper {

	private Context context;

	public MessageHelper(Context context) {
		this.context = context;
	}

	/**
	 * Posts files and params to url. On success every item of the reply's "rl" list
	 * (AppConst.RESULT_LIST, items joined by LesConst.OBJECT_SP) is added to resultSet.
	 */
	public String sendParamsPosts(String url, List<File> files, Map<String, String> params,
			List<String> resultSet) {
		try {
			// The boundary varies with the current time, and every part and the final marker are
			// framed by it.
			String boundary = "----quararo" + System.currentTimeMillis();
			List<byte[]> heads = new ArrayList<byte[]>();
			ByteArrayOutputStream fields = new ByteArrayOutputStream();
			if (params != null) {
				for (Map.Entry<String, String> param : params.entrySet()) {
					// A null value is sent as an empty field rather than the text "null".
					String value = param.getValue() == null ? "" : param.getValue();
					fields.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\""
							+ param.getKey() + "\"\r\n\r\n" + value + "\r\n").getBytes("UTF-8"));
				}
			}
			long length = fields.size();
			for (File file : files) {
				String type = URLConnection.guessContentTypeFromName(file.getName());
				byte[] head = ("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
						+ file.getName() + "\"\r\nContent-Type: "
						+ (type == null ? "application/octet-stream" : type) + "\r\n\r\n").getBytes("UTF-8");
				heads.add(head);
				// Each file adds its head, its bytes, and the 2 bytes of the CRLF written after it
				// at the end of its loop. For example, 120 bytes of fields, one 150-byte head, a
				// 1000-byte file and a 30-byte end marker give 120+150+1000+2+30 = 1302.
				length += head.length + file.length() + 2;
			}
			byte[] end = ("--" + boundary + "--\r\n").getBytes("UTF-8");
			length += end.length;

			HttpURLConnection conn = UrlLinker.open(url);
			try {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
				// The declared length must equal the bytes written below, so any change to the
				// parts must change the count above too. A mismatch makes the connection fail, and
				// the catch then returns "-1".
				conn.setFixedLengthStreamingMode(length);
				OutputStream out = conn.getOutputStream();
				fields.writeTo(out);
				byte[] buf = new byte[8192];
				for (int i = 0; i < files.size(); i++) {
					out.write(heads.get(i));
					InputStream in = new FileInputStream(files.get(i));
					try {
						int n;
						while ((n = in.read(buf)) != -1) {
							out.write(buf, 0, n);
						}
					} finally {
						in.close();
					}
					out.write("\r\n".getBytes("UTF-8"));
				}
				out.write(end);
				out.close();

				byte[] reply = UrlLinker.readReply(conn);
				Message msg = new Message();
				// The reply is decoded with the charset UrlLinker.charsetOf derives from its
				// Content-Type, with UTF-8 passed as the default.
				MsgWrapper.wrap(new String(reply, UrlLinker.charsetOf(conn.getContentType(), "UTF-8")), msg);
				// NO, ERROR and CONN_UNAVAILABLE all end here as "-1".
				if (msg.what != LesConst.YES) {
					return "-1";
				}
				String items = msg.getData().getString(AppConst.RESULT_LIST);
				// A null resultSet or an empty list still counts as success.
				if (resultSet != null && !Utils.isNullOrEmpty(items)) {
					for (String item : items.split(LesConst.OBJECT_SP)) {
						resultSet.add(item);
					}
				}
				return "0";
			} finally {
				conn.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "-1";
	}

	/** Uploads one file for the current user (log_ui). */
	public String sendPost(String url, File file) {
		List<File> files = new ArrayList<File>();
		files.add(file);
		Map<String, String> params = new HashMap<String, String>();
		// The user id is sent as its string form.
		params.put("log_ui", AppConst.userState.getUserId() + "");
		return sendParamsPosts(url, files, params, null);
	}
}
