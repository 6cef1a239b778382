/*
 * Posts string parameters as a URL-encoded form and returns the reply body decoded as UTF-8,
 * folding every failure into a null return; read also serves ImageUtil's downloads.
 */
package com.renrorio.catering.utils;

import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

public class HttpUtil {
	/** 以表单提交参数，返回服务器的回复，失败返回null */
	public String doPost(String url, Map<String, String> params) {
		try {
			Uri.Builder form = new Uri.Builder();
			for (Map.Entry<String, String> e : params.entrySet()) {
				form.appendQueryParameter(e.getKey(), e.getValue());
			}
			URLConnection conn = new URL(url).openConnection();
			// Enabling output makes the HTTP connection send a POST, with the encoded form as its
			// body.
			conn.setDoOutput(true);
			OutputStream out = conn.getOutputStream();
			out.write(form.build().getEncodedQuery().getBytes("UTF-8"));
			out.close();
			return new String(read(conn.getInputStream()), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	static byte[] read(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// Reads until end of stream, signalled by -1, and closes the stream itself so callers need
		// not.
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
