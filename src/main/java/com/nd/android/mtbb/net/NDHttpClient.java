/*
 * Sends HTTP POST requests with Apache HttpClient and reduces each outcome to a NetResult or a
 * bare status code, plus one HttpURLConnection call that decodes the response into a Bitmap. Each
 * post method adds headers and an optional JSON or form body, gets a fresh client from
 * getHttpClient, executes, and shuts that client's connection manager down in finally, so no
 * connection is shared between calls. Failures are not thrown; they become fixed codes (1001,
 * 1002, 1003) or 0.
 */
package com.nd.android.mtbb.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class NDHttpClient {

	/**
	 * Codes placed in NetResult status on failure; success keeps the HTTP status, 200, so callers
	 * can tell the cases apart by value.
	 */
	private static final int REQUEST_FAIL = 1001;
	private static final int ENCODE_ERROR = 1002;
	private static final int Authentication_FAIL = 1003;

	private static final String CHARSET = HTTP.UTF_8;// 设置请求过程均使用UTF-8
	private static HttpClient ndHttpClient = null;

	/**
	 * Builds a new client on every call: HTTP/1.1, UTF-8 content charset, Expect: 100-continue, a
	 * fixed User-Agent, and 5000 ms limits for taking a pooled connection, connecting and waiting
	 * for data. The thread-safe manager serves plain http on port 80 and https on port 443; the
	 * caller owns it and must shut it down.
	 */
	public static HttpClient getHttpClient() {
		HttpParams httpParams = new BasicHttpParams();
		HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(httpParams, HTTP.UTF_8);
		HttpProtocolParams.setUseExpectContinue(httpParams, true);
		HttpProtocolParams
				.setUserAgent(
						httpParams,
						"Mozilla/5.0(Linux;U;Android 2.2.1;en-us;Nexus One Build.FRG83) AppleWebKit/553.1(KHTML,like Gecko) Version/4.0 Mobile Safari/533.1");

		ConnManagerParams.setTimeout(httpParams, 5000);// timeout：从连接池获取连接的timeout
		HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
		HttpConnectionParams.setSoTimeout(httpParams, 5000);// timeout：连接建立后服务器响应的超时

		SchemeRegistry schReg = new SchemeRegistry();
		schReg.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		schReg.register(new Scheme("https", SSLSocketFactory
				.getSocketFactory(), 443));

		ClientConnectionManager conMgr = new ThreadSafeClientConnManager(
				httpParams, schReg);

		HttpClient ndHttpClient = new DefaultHttpClient(conMgr, httpParams);
		return ndHttpClient;
	}

	/**
	 * Posts requestJson as a UTF-8 string body and returns the response text. Outcomes: 200 with a
	 * body gives NetResult(200, text); 200 without an entity gives 1001; any other status, for
	 * example 404 or 500, gives 1003. A null headPara or requestJson just skips that part.
	 */
	public static NetResult postJsonGetString(String url,
			Map<String, String> headPara, String requestJson) {

		HttpClient client = null;
		try {
			// 创建HttpPost对象
			HttpPost request = new HttpPost(url);

			// 设置HTTP头部
			if (headPara != null) {
				for (String name : headPara.keySet()) {
					request.addHeader(name, headPara.get(name));
				}
			}

			// 设置请求数据
			if (requestJson != null) {
				StringEntity se = new StringEntity(requestJson, CHARSET);
				request.setEntity(se);
			}

			client = getHttpClient();
			// 发送请求并等待响应
			HttpResponse response = client.execute(request);

			int resultCode = response.getStatusLine().getStatusCode();
			if (resultCode == HttpStatus.SC_OK) {
				HttpEntity resEntity = response.getEntity();
				if (resEntity == null) {
					return new NetResult(REQUEST_FAIL, "请求失败");
				} else {
					return new NetResult(resultCode, EntityUtils.toString(
							resEntity, HTTP.UTF_8));
				}
			} else {
				return new NetResult(Authentication_FAIL, "鉴权失败");
			}
		} catch (UnsupportedEncodingException e) {
			return new NetResult(ENCODE_ERROR, "解析错误");
		} catch (ClientProtocolException e) {
			return new NetResult(REQUEST_FAIL, "请求失败");
		} catch (IOException e) {
			return new NetResult(REQUEST_FAIL, "请求失败");
		} finally {
			// client is still null if the request fails before getHttpClient, so there is nothing
			// to shut down then; otherwise shutdown closes the connection pool made for this call.
			if (client != null)
				client.getConnectionManager().shutdown();
		}
	}

	/**
	 * Same flow and result codes as postJsonGetString, but formPara is sent as a URL-encoded form
	 * body in UTF-8, one name=value pair per map entry.
	 */
	public static NetResult postGetString(String url,
			Map<String, String> headPara, Map<String, String> formPara) {

		HttpClient client = null;
		try {
			HttpPost request = new HttpPost(url);// 创建HttpPost对象

			// 设置HTTP头部
			if (headPara != null) {
				for (String name : headPara.keySet()) {
					request.addHeader(name, headPara.get(name));
				}
			}

			// 设置请求数据
			if (formPara != null) {
				List<NameValuePair> formparams = new ArrayList<NameValuePair>();
				for (String name : formPara.keySet()) {
					formparams
							.add(new BasicNameValuePair(name, formPara
									.get(name)));
				}
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
						formparams, CHARSET);
				request.setEntity(entity);
			}
			client = getHttpClient();
			// 发送请求并等待响应
			HttpResponse response = client.execute(request);

			int resultCode = response.getStatusLine().getStatusCode();// 获取响应码
			if (resultCode == HttpStatus.SC_OK) {
				HttpEntity resEntity = response.getEntity();
				if (resEntity == null) {
					return new NetResult(REQUEST_FAIL, "请求失败");
				} else {
					return new NetResult(resultCode, EntityUtils.toString(
							resEntity, HTTP.UTF_8));
				}
			} else {
				return new NetResult(Authentication_FAIL, "鉴权失败");
			}
		} catch (UnsupportedEncodingException e) {
			return new NetResult(ENCODE_ERROR, "解析错误");
		} catch (ClientProtocolException e) {
			return new NetResult(REQUEST_FAIL, "请求失败");
		} catch (IOException e) {
			return new NetResult(REQUEST_FAIL, "请求失败");
		} finally {
			if (client != null)
				client.getConnectionManager().shutdown();
		}
	}

	/**
	 * Posts a JSON body and returns the raw HTTP status code without reading the body; 0 stands
	 * for any caught exception, a value no real response carries.
	 */
	public static int postGetStatus(String url, Map<String, String> headPara,
			String requestJson) {

		HttpClient client = null;
		try {
			HttpPost request = new HttpPost(url);// 创建HttpPost对象

			// 设置HTTP头部
			if (headPara != null) {
				for (String name : headPara.keySet()) {
					request.addHeader(name, headPara.get(name));
				}
			}

			// 设置请求数据
			if (requestJson != null) {
				StringEntity se = new StringEntity(requestJson, CHARSET);
				request.setEntity(se);
			}

			client = getHttpClient();
			// 发送请求并等待响应
			HttpResponse response = client.execute(request);
			return response.getStatusLine().getStatusCode();

		} catch (UnsupportedEncodingException e) {
			return 0;
		} catch (ClientProtocolException e) {
			return 0;
		} catch (IOException e) {
			return 0;
		} finally {
			if (client != null)
				client.getConnectionManager().shutdown();
		}
	}

	/**
	 * Form-body twin of the overload above: same header handling, same raw status, or 0 on
	 * failure.
	 */
	public static int postGetStatus(String url, Map<String, String> headPara,
			Map<String, String> formPara) {

		HttpClient client = null;
		try {
			HttpPost request = new HttpPost(url);// 创建HttpPost对象

			// 设置HTTP头部
			if (headPara != null) {
				for (String name : headPara.keySet()) {
					request.addHeader(name, headPara.get(name));
				}
			}

			// 设置请求数据
			if (formPara != null) {
				List<NameValuePair> formparams = new ArrayList<NameValuePair>();
				for (String name : formPara.keySet()) {
					formparams
							.add(new BasicNameValuePair(name, formPara
									.get(name)));
				}
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
						formparams, CHARSET);
				request.setEntity(entity);
			}

			client = getHttpClient();
			// 发送请求并等待响应
			HttpResponse response = client.execute(request);
			return response.getStatusLine().getStatusCode();
		} catch (UnsupportedEncodingException e) {
			return 0;
		} catch (ClientProtocolException e) {
			return 0;
		} catch (IOException e) {
			return 0;
		} finally {
			if (client != null)
				client.getConnectionManager().shutdown();
		}
	}

	/**
	 * Fetches an image over HttpURLConnection using POST with no request body, copying reqheader
	 * into request properties. Returns null when anything fails or when BitmapFactory cannot
	 * decode the stream; only the connect step has the 5000 ms timeout.
	 */
	public static Bitmap getNetBitmap(String urlStr,
			Map<String, String> reqheader) {
		HttpURLConnection connection = null;
		InputStream is = null;
		Bitmap bm = null;
		try {

			URL url = new URL(urlStr);

			connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(5000);
			connection.setRequestMethod("POST");

			if (reqheader != null) {
				Set<String> keys = reqheader.keySet();
				for (Iterator<String> it = keys.iterator(); it.hasNext();) {
					String k = it.next();
					connection.setRequestProperty(k, reqheader.get(k));
				}
			}

			is = connection.getInputStream();
			bm = BitmapFactory.decodeStream(is);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Errors while closing are printed and swallowed so the method still returns bm.
			try {
				is.close();
				connection.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return bm;
	}

	/**
	 * Shuts down the connection manager of the static ndHttpClient only when that field is set;
	 * the per-call clients from getHttpClient are closed by their own methods.
	 */
	public static void closeConnetion() {
		if (ndHttpClient != null)
			ndHttpClient.getConnectionManager().shutdown();
	}
}
