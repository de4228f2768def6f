/*
 * Uploads text fields and files as one multipart POST on a background thread and reports the
 * outcome to an Android Handler. The constructor only stores the URL, handler and three maps;
 * postFile reads them when the thread runs.
 */
package com.nd.android.mtbb.net;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.net.MalformedURLException;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

public class NdHttpClientUpload extends NDHttpClient {

	private String url = null;
	private Handler handler = null;
	private Map<String, String> headProperty = null;
	private Map<String, String> requestProperty = null;
	private Map<String, File> requestFiles = null;

	public NdHttpClientUpload(String url, Handler handler,
			Map<String, String> headProperty,
			Map<String, String> requestProperty, Map<String, File> requestFiles)
			throws MalformedURLException {
		this.url = url;
		this.handler = handler;
		this.headProperty = headProperty;
		this.requestProperty = requestProperty;
		this.requestFiles = requestFiles;
	}

	/**
	 * Returns at once; the worker thread sends one Message to handler with arg1 1 on HTTP 200 and
	 * arg1 -1 on any other status or any exception. With a null handler the result is dropped.
	 */
	public void postFile() {
		new Thread() {

			HttpClient client = null;

			public void run() {
				try {
					HttpPost request = new HttpPost(url);

					if (headProperty != null) {
						for (String key : headProperty.keySet()) {
							request.addHeader(key, (String) headProperty.get(key));
						}
					}

					// A multipart entity is built only when there are fields or files; with both
					// maps null the POST carries no body. Text parts are added before file parts,
					// each under its map key.
					if (requestProperty != null || requestFiles != null) {
						MultipartEntity reqEntity = new MultipartEntity();

						if (requestProperty != null) {
							for (String key : requestProperty.keySet()) {
								StringBody body = new StringBody(
										(String) requestProperty.get(key));
								reqEntity.addPart(key, body);
							}
						}

						if (requestFiles != null) {
							for (String key : requestFiles.keySet()) {
								FileBody fileBody = new FileBody(
										(File) requestFiles.get(key));
								reqEntity.addPart(key, fileBody);
							}
						}

						request.setEntity(reqEntity);

						System.out.println("NdMultipartEntity Size  =="
								+ reqEntity.getContentLength());
					}

					client = getHttpClient();

					HttpResponse response = client.execute(request);

					int statusCode = response.getStatusLine().getStatusCode();
					System.out.println("Status  === " + statusCode);
					if (statusCode == HttpStatus.SC_OK) {
						if (handler != null) {
							Message msg = Message.obtain();
							msg.arg1 = 1;
							handler.sendMessage(msg);
						}
					} else {
						if (handler != null) {
							Message msg = Message.obtain();
							msg.arg1 = -1;
							handler.sendMessage(msg);
						}
					}
				} catch (Exception e) {
					if (handler != null) {
						Message msg = Message.obtain();
						msg.arg1 = -1;
						handler.sendMessage(msg);
					}
				} finally {
					// Closes the connection pool of the client created for this upload, whether it
					// succeeded or not.
					if (client != null)
						client.getConnectionManager().shutdown();
				}
			}

		}.start();
	}
}
