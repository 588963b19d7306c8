/*
 * Performs blocking HTTP calls with HttpURLConnection: postRequest sends key/value pairs as a POST
 * body and returns the response text, while downloadBitmap fetches and decodes an image. Both
 * catch I/O failures, report them through the return value ("" or null), and disconnect in
 * finally.
 */
package com.norvolio.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Map;

public final class HttpUtil {
	public static String postRequest(String url, Map<String, Object> properties) {
		HttpURLConnection connection = null;
		try {
			StringBuffer response = new StringBuffer();
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setUseCaches(false);

			OutputStream output = connection.getOutputStream();
			for (String key : properties.keySet()) {
				// Each entry is written as "&key=value" in map iteration order with the default
				// charset, so {a=1, b=2} gives a body such as "&a=1&b=2"; a null value is written
				// as "null".
				output.write(("&" + key + "=" + properties.get(key)).getBytes());
			}
			output.flush();
			output.close();

			int responseCode = connection.getResponseCode();
			if (HttpURLConnection.HTTP_OK == responseCode) {
				InputStream inputStream = connection.getInputStream();
				InputStreamReader inputReader = new InputStreamReader(
						inputStream);

				BufferedReader reader = new BufferedReader(inputReader, 8192);
				String line = "";
				// readLine strips line terminators, so a multi-line body is returned joined with
				// no separators.
				while ((line = reader.readLine()) != null) {
					response.append(line);
				}
				reader.close();
				inputReader.close();
			}
			// A non-200 response skips reading and also returns an empty string, the same result
			// as a failed request.
			return response.toString();
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return "";
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		} finally {
			if (connection != null)
				connection.disconnect();
		}
	}

	public static Bitmap downloadBitmap(String url) {
		Bitmap bitmap = null;
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url)
					.openConnection();
			connection.setConnectTimeout(8000);
			connection.setReadTimeout(6000);
			connection.setDoInput(true);
			// The request happens here; a timeout is swallowed silently, and any failure or an
			// undecodable image leaves the result null.
			int responseCode = connection.getResponseCode();
			if (HttpURLConnection.HTTP_OK == responseCode) {
				InputStream inputStream = connection.getInputStream();
				bitmap = BitmapFactory.decodeStream(inputStream, null, null);
				inputStream.close();
			}
		} catch (SocketTimeoutException e) {
			// ignore
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (connection != null)
				connection.disconnect();
		}
		return bitmap;
	}
}
