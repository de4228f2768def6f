/*
 * Sends a raw POST from a WebView subclass and shows the result in the view itself. post hands the
 * URL and bytes to doPost, which clears session cookies, builds a non-redirecting Apache
 * HttpClient and runs the request on an AsyncTask. On the UI thread the response's cookies are
 * copied into the WebView CookieManager. A 3xx with a location header is then loaded with loadUrl,
 * resolved against the posted URL when relative, and any other response body is loaded as HTML.
 * The client's connection manager is shut down on every path that ends the request.
 */
package com.nd.commplatform.pay.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;

public class PostWebView extends WebView {

	private Context context;

	private AsyncTask task;

	public PostWebView(Context context) {
		super(context);
		this.context = context;
	}

	private String resolveUrl(String baseUrl, String subUrl) {
		if (subUrl == null || subUrl.length() == 0
				|| subUrl.startsWith("http://") || subUrl.startsWith("https://")) {
			return subUrl;
		}
		if (subUrl.charAt(0) == '/') {
			if (baseUrl.startsWith("http://")
					|| baseUrl.startsWith("https://")) {
				String[] urls = baseUrl.split("//");
				String[] subUrls = urls[1].split("/");
				return urls[0] + "//" + subUrls[0] + subUrl;
			}
		} else {
			int dirRightIndex = baseUrl.lastIndexOf('/');
			if (dirRightIndex < 1 || baseUrl.charAt(dirRightIndex - 1) != '/') {
				return baseUrl.substring(0, dirRightIndex + 1) + subUrl;
			}
			return baseUrl + "/" + subUrl;
		}
		return subUrl;
	}

	private void clearSessionCookies() {
		CookieSyncManager.createInstance(context);
		CookieManager.getInstance().removeSessionCookie();
	}

	private void loadResponseBody(HttpResponse response) {
		InputStream bodyInputStream;
		try {
			bodyInputStream = response.getEntity().getContent();

			BufferedReader br = new BufferedReader(new InputStreamReader(
					bodyInputStream));
			String line;
			StringBuilder sb = new StringBuilder();
			try {
				while ((line = br.readLine()) != null) {
					// Each line is re-terminated with CRLF, whatever the body originally used.
					sb.append(line + "\r\n");
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					bodyInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
			String data = sb.toString();
			// Relative links in the body resolve against the view's current page URL rather than
			// the posted URL.
			this.loadDataWithBaseURL(getUrl(), data, "text/html", "utf-8",
					null);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private boolean syncCookies(DefaultHttpClient client) {
		CookieStore cookieStore = client.getCookieStore();
		List<Cookie> cookies = cookieStore.getCookies();
		if (cookies.size() > 0) {
			CookieSyncManager.createInstance(context);
			CookieManager cookieManager = CookieManager.getInstance();
			for (int i = 0; i < cookies.size(); i++) {
				Cookie cookie = cookies.get(i);
				// Only name and value are copied, and the cookie URL is built from domain plus
				// path with no scheme.
				String url = cookie.getDomain() + cookie.getPath();
				String cookieString = cookie.getName() + "="
						+ cookie.getValue();
				cookieManager.setCookie(url, cookieString);
			}
			return true;
		}
		return false;
	}

	private void doPost(final String url, byte[] postData) {
		clearSessionCookies();
		BasicHttpParams param = new BasicHttpParams();
		// With redirects off, a 3xx arrives in onPostExecute as the final response.
		HttpClientParams.setRedirecting(param, false);
		DefaultHttpClient client = new DefaultHttpClient(param);
		HttpPost post = new HttpPost(url);
		post.setEntity(new ByteArrayEntity(postData));
		post.addHeader("Content-type", "text/html");
		post.addHeader("Connection", "Close");

		task = new AsyncTask() {

			private DefaultHttpClient httpClient;

			@Override
			protected Object doInBackground(Object... args) {
				HttpPost post = (HttpPost) args[0];
				httpClient = (DefaultHttpClient) args[1];
				HttpResponse response = null;
				try {
					response = httpClient.execute(post);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					// A failed execute leaves no response for onPostExecute, so the client is shut
					// down here instead.
					if (response == null) {
						httpClient.getConnectionManager().shutdown();
					}
				}
				return response;
			}

			@Override
			protected void onPostExecute(Object result) {
				HttpResponse response = (HttpResponse) result;
				if (response != null) {
					int status = response.getStatusLine().getStatusCode();
					syncCookies(httpClient);
					String _status = String.valueOf(status);
					// Redirects are followed manually so cookies get synced first
					if (_status.length() > 1 && _status.charAt(0) == '3') {
						String location = null;
						Header[] headers = response.getHeaders("location");
						if (headers != null && headers.length > 0) {
							location = headers[0].getValue();
						}
						if (location != null) {
							StringBuilder sb = new StringBuilder();
							if (location.indexOf("http") == 0
									|| location.indexOf("https") == 0) {
								sb.append(location);
							} else {
								sb.append(resolveUrl(url, location));
							}
							httpClient.getConnectionManager().shutdown();
							PostWebView.this.loadUrl(sb.toString());
							return;
						}
					}
					loadResponseBody(response);
					httpClient.getConnectionManager().shutdown();
				}
			}

		}.execute(post, client);

	}

	public void post(String url, byte[] postData) {
		doPost(url, postData);
	}
}
