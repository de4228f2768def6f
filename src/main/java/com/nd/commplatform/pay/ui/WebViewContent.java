/*
 * Hosts a payment web page inside a content frame: a WebView loads the pay page URL from
 * AccountManager and intercepts links carrying UrlConstants.COMMAND_PREFIX commands to switch
 * screens, go back, send an SMS, start a download or dial a number. A sticky orderPaid flag is set
 * once any intercepted URL contains OrderSnUsed=. It decides whether leaving closes every screen
 * or only goes back, both for the BackToClient command and the back key. SMS sending shares
 * smsParams with a one-shot broadcast receiver that loads the page's ReturnUrl on success.
 * initViews must run before the first onShow, which installs the clients and loads baseUrl;
 * postData is a separate path that posts raw bytes, handles a 3xx itself and feeds the result into
 * the WebView.
 */
package com.nd.commplatform.pay.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.telephony.gsm.SmsManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nd.commplatform.widget.NdFrameInnerContent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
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

public class WebViewContent extends NdFrameInnerContent {
	/**
	 * Marker searched for in every intercepted URL; its presence anywhere flips orderPaid to true.
	 */
	private final static String ORDER_SN_USED_PARAM = "OrderSnUsed=";
	private WebView webView;
	private ProgressBar progressBar;
	private int loadState;
	private String baseUrl;
	private boolean needsReport = false;
	// 短信类型的返回，存储请求短信和返回信息
	private HashMap<String, String> smsParams = new HashMap<String, String>();
	/**
	 * Null until the first onShow installs the client; the SMS receiver checks it before loading
	 * ReturnUrl.
	 */
	private WebViewClient webViewClient;
	// 表明订单是否已经缴费
	private boolean orderPaid = false;

	public WebViewContent(Context context) {
		super(context);
		needsReport = false;
	}

	/**
	 * 给从网页bund跳转过来的url填充相对路径
	 * 
	 * @param url
	 * @return 组合后的url
	 */
	private String resolveUrl(String root, String url) {
		if (url == null || url.length() == 0) {
			return url;
		}
		if (url.startsWith("http://") || url.startsWith("https://")) {
			return url;
		}
		if (url.charAt(0) == '/') {
			// A root without an http(s) scheme cannot supply a host, so a rooted path is returned
			// as is.
			if (!root.startsWith("http://") && !root.startsWith("https://")) {
				return url;
			}
			String[] ss = root.split("//");
			String[] hostParts = ss[1].split("/");
			return ss[0] + "//" + hostParts[0] + url;
		}
		int idx = root.lastIndexOf('/');
		if (idx >= 1 && root.charAt(idx - 1) == '/') {
			return root + "/" + url;
		}
		// If root has no '/' at all, idx is -1, substring(0, 0) is empty and url comes back alone.
		return root.substring(0, idx + 1) + url;
	}

	public static void openRecharge(Context context) {
		ActivityRouter.showContent(context, -1, 1114, null);
	}

	public static void openWithOrderSerial(String orderSerial) {
		// The serial travels in a PropertyBag tagged 5001 to the same content id 1114 that
		// openRecharge shows.
		PropertyBag pb = new PropertyBag(5001);
		pb.putValue("OrderSerial", orderSerial);
		ActivityRouter.switchContent(1114, pb);
	}

	// 支持HttpPost提交数据
	private void postData(String payUrl, byte[] body) {
		progressBar.setVisibility(View.VISIBLE);
		// Session cookies are cleared before posting so the WebView starts the exchange without
		// earlier session state; cookies from this response are copied back in onPostExecute.
		clearSessionCookies();
		BasicHttpParams params = new BasicHttpParams();
		// Automatic redirects are off, so a 3xx reaches onPostExecute and its Location is loaded
		// in the WebView instead of being followed by HttpClient.
		HttpClientParams.setRedirecting(params, false);
		DefaultHttpClient httpClient = new DefaultHttpClient(params);
		HttpPost httppost = new HttpPost(payUrl);
		ByteArrayEntity bae = new ByteArrayEntity(body);
		httppost.setEntity(bae);
		httppost.addHeader("Content-type", "text/html");
		httppost.addHeader("Connection", "Close");

		// Held in postTask so cancelRequest can stop it; the client is passed as a task argument
		// and kept in the task's own field for onPostExecute.
		postTask = new AsyncTask<Object, Object, Object>() {
			private DefaultHttpClient httpClient;

			@Override
			protected Object doInBackground(Object... o) {
				HttpResponse response = null;
				HttpPost httppost = (HttpPost) o[0];
				httpClient = (DefaultHttpClient) o[1];
				try {
					response = (HttpResponse) httpClient.execute(httppost);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
					return null;
				} finally {
					// Shuts the client down only when no response exists; on success the
					// connection stays open until onPostExecute has read the body or Location.
					if (response == null) {
						httpClient.getConnectionManager().shutdown();
					}
				}
				return response;
			}

			@Override
			protected void onPostExecute(Object o) {
				HttpResponse response = (HttpResponse) o;
				if (response != null) {
					int code = response.getStatusLine().getStatusCode();
					syncCookies(httpClient);

					String sc = String.valueOf(code);
					// Any status whose first digit is '3' is treated as a redirect, e.g. 302;
					// without a Location header it falls through and the body is shown.
					if (sc.length() > 1 && sc.charAt(0) == '3') {
						String loc = null;
						Header[] headers = response.getHeaders("location");
						if (headers != null && headers.length > 0) {
							loc = headers[0].getValue();
						}
						if (loc != null) {
							StringBuilder sb = new StringBuilder();
							if (loc.indexOf("http") != 0
									&& loc.indexOf("https") != 0) {
								// A Location not starting with "http" is resolved against baseUrl;
								// a relative "/done" becomes that host plus "/done".
								sb.append(resolveUrl(baseUrl, loc));
							} else {
								sb.append(loc);
							}
							webView.loadUrl(sb.toString());
							httpClient.getConnectionManager().shutdown();
							return;
						}
					}
					loadResponseBody(response);
					httpClient.getConnectionManager().shutdown();
				}
			}

		};

		postTask.execute(new Object[] { httppost, httpClient });
	}

	/**
	 * Reads the whole entity line by line, rejoining lines with "\r\n", and shows it with baseUrl
	 * as base so relative links and resources resolve against the pay page. A read error keeps
	 * whatever was read so far.
	 */
	private void loadResponseBody(HttpResponse response) {
		try {
			InputStream is = response.getEntity().getContent();
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			StringBuilder data = new StringBuilder();
			try {
				String line = null;
				while ((line = reader.readLine()) != null) {
					data.append(line + "\r\n");
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			String content = data.toString();

			if (webView != null) {
				webView.loadDataWithBaseURL(baseUrl, content, "text/html", "utf-8", null);
			}
		} catch (IllegalStateException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Copies each HttpClient cookie into the WebView CookieManager, keyed by domain plus path with
	 * a name=value string. Returns true only when at least one cookie existed; postData ignores
	 * the value.
	 */
	private boolean syncCookies(DefaultHttpClient httpClient) {
		boolean ret = false;
		CookieStore s = httpClient.getCookieStore();
		List<Cookie> cookies = s.getCookies();
		if (cookies.size() > 0) {
			CookieSyncManager.createInstance(getContext());
			CookieManager manager = CookieManager.getInstance();
			for (int i = 0; i < cookies.size(); i++) {
				Cookie cookie = cookies.get(i);
				manager.setCookie(cookie.getDomain() + cookie.getPath(), cookie.getName() + "="
						+ cookie.getValue());
			}
			ret = true;
		}
		return ret;
	}

	private void clearSessionCookies() {
		// CookieSyncManager.createInstance is called first because older Android versions require
		// it before CookieManager is used.
		CookieSyncManager.createInstance(getContext());
		CookieManager manager = CookieManager.getInstance();
		manager.removeSessionCookie();
	}

	class WebChromeHandler extends WebChromeClient {
		@Override
		public void onCloseWindow(WebView window) {
			ActivityRouter.goBack(null);
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				final JsResult result) {
			// The dialog cannot be dismissed without OK, so the JsResult is always confirmed and
			// the page's script resumes.
			new AlertDialog.Builder(getContext())
					.setMessage(message)
					.setPositiveButton(android.R.string.ok,
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												result.confirm();
											}
										})
					.setCancelable(false)
					.create()
					.show();
			return true;
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message,
				final JsResult result) {
			// OK confirms and the neutral Cancel button cancels; with back and outside touches
			// blocked, the page always gets exactly one answer.
			new AlertDialog.Builder(getContext())
					.setMessage(message)
					.setPositiveButton(android.R.string.ok,
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												result.confirm();
											}
										})
					.setNeutralButton(android.R.string.cancel,
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												result.cancel();
											}
										})
					.setCancelable(false)
					.show()
					.setCanceledOnTouchOutside(false);
			return true;
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Shows the bar for progress 0 to 99 and hides it at 100.
			if (newProgress >= 0 && newProgress < 100) {
				progressBar.setVisibility(View.VISIBLE);
			} else {
				progressBar.setVisibility(View.GONE);
			}
		}
	}

	class WebClientHandler extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			if (StatisticsReporter.isEnabled(2)) {
				StatisticsReporter.report(2, -24003);
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Replaces this frame's entire content, WebView included, with the load_error layout;
			// description is then shown in its text view.
			removeAllViews();
			addView(LayoutInflater.from(getContext()).inflate(ResourceIds.LayoutIds.load_error,
																		null),
					new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
													LayoutParams.FILL_PARENT));
			TextView tv = (TextView) findViewById(ResourceIds.IdRes.load_error_text);
			tv.setText(description);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// Any certificate error aborts the load; no page with an SSL error is shown.
			handler.cancel();
		}

		/**
		 * 重载html中页面跳转
		 * 
		 * @param view
		 * @param url
		 * @return true(重载)/false(默认)
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true stops the WebView from loading the URL itself; only the last branch
			// defers to the default behaviour.
			boolean ret = true;
			// 获得最终的url，如果订单已经缴费，则以此为标记
			orderPaid = url.indexOf(ORDER_SN_USED_PARAM) != -1 ? true : orderPaid;

			// 跳转到消费记录或充值记录
			if (url.indexOf(UrlConstants.COMMAND_PREFIX + "QueryConsumeRecord") != -1) {
				ActivityRouter.switchContent(1107, null);
			} else if (url.indexOf(UrlConstants.COMMAND_PREFIX + "QueryCreditRecord") != -1) {
				ActivityRouter.switchContent(1112, null);
			} else if (url.indexOf(UrlConstants.COMMAND_PREFIX + "BackToClient") != -1) {
				if (orderPaid) {
					ActivityRouter.closeAll();
				} else {
					ActivityRouter.goBack((PropertyBag) null);
				}
			} else if (url.indexOf(UrlConstants.COMMAND_PREFIX + "SmsSend") != -1) {
				// Parameters are found by substring, so the first item such as
				// "...SmsSend?Text=hi" still yields "hi". Splitting with limit -1 keeps ss[1]
				// present even for an empty value.
				String[] items = url.split("&");
				// Cleared per request so a ReturnUrl or number from an earlier SMS cannot carry
				// over.
				smsParams.clear();
				for (String item : items) {
					if (item.indexOf("Text=") != -1) {
						String[] ss = item.split("Text=", -1);
						smsParams.put("Text", URLDecoder.decode(ss[1]));
					} else if (item.indexOf("SPNo=") != -1) {
						String[] ss = item.split("SPNo=", -1);
						smsParams.put("SPNo", URLDecoder.decode(ss[1]));
					} else if (item.indexOf("ReturnUrl=") != -1) {
						String[] ss = item.split("ReturnUrl=", -1);
						smsParams.put("ReturnUrl", URLDecoder.decode(ss[1]));
					}
				}
				// The SMS is sent only when both SPNo and Text are non-empty; ReturnUrl is
				// optional.
				if (!TextUtils.isEmpty(smsParams.get("SPNo"))
						&& !TextUtils.isEmpty(smsParams.get("Text"))) {
					IntentFilter intentFilter = new IntentFilter();
					intentFilter.addAction(SMS_SENT_ACTION);
					// Registered per send; the receiver unregisters itself on the first result
					// broadcast, so each send needs this registration first.
					getContext().registerReceiver(smsSentReceiver, new IntentFilter(
							SMS_SENT_ACTION));
					sendSms(getContext(), smsParams.get("SPNo"), smsParams.get("Text"));
				}
			} else if (url.indexOf(UrlConstants.COMMAND_PREFIX + "DownApp") != -1) {
				DownloadPrompt downloadPrompt = new DownloadPrompt();
				ret = downloadPrompt.onDownloadRequest(WebViewContent.this,
														getContext(), url);
			} else if (url.indexOf(UrlConstants.COMMAND_PREFIX + "CallPhone") != -1) {
				String[] items = url.split("&");
				String phoneNo = null;
				for (String item : items) {
					if (item.indexOf("PhoneNo=") != -1) {
						String[] ss = item.split("PhoneNo=", -1);
						phoneNo = URLDecoder.decode(ss[1]);
						break;
					}
				}
				// Without a PhoneNo parameter nothing happens, but the URL is still consumed.
				if (phoneNo != null) {
					Intent intent = new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("tel://"
									+ phoneNo));
					// Any failure to start the dialer, such as no activity handling tel URIs, is
					// swallowed.
					try {
						ActivityRouter.getActivity().startActivity(intent);
					} catch (Exception e) {
					}
				}
			} else {
				ret = super.shouldOverrideUrlLoading(view, url);
			}

			return ret;
		}
	}

	public static final String SMS_SENT_ACTION = "com.android.sms.ndsns.MESSAGE_SENT";

	/**
	 * Handles the broadcast fired by the PendingIntent built in sendSms and reads getResultCode as
	 * the send outcome.
	 */
	private BroadcastReceiver smsSentReceiver = new BroadcastReceiver() {
		private void dispatchSent(Intent intent, Context context) {
			String action = intent.getAction();
			if (SMS_SENT_ACTION.equals(action)) {
				handleSentResult(intent, context);
			}
		}

		private void handleSentResult(Intent intent, Context context) {
			int result = getResultCode();
			// Unregistered before branching so every outcome, success or failure, ends this
			// receiver's registration.
			context.unregisterReceiver(smsSentReceiver);

			if (result == Activity.RESULT_OK) {
				// On success the page continues at ReturnUrl, resolved against baseUrl, but only
				// once onShow has set webViewClient.
				if (smsParams.get("ReturnUrl") != null && webViewClient != null) {
					webView.loadUrl(resolveUrl(baseUrl, smsParams.get("ReturnUrl")));
				}
				if (needsReport) {
					StatisticsReporter.report(2, -6004);
				}
			} else if (result == SmsManager.RESULT_ERROR_RADIO_OFF) {
				Toast.makeText(context, context.getString(ResourceIds.ResString.sms_send_failed),
								Toast.LENGTH_LONG)
						.show();
			} else if (result == SmsManager.RESULT_ERROR_NO_SERVICE) {
				Toast.makeText(context, context.getString(ResourceIds.ResString.sms_send_failed),
								Toast.LENGTH_LONG)
						.show();
			} else {
				Toast.makeText(context, context.getString(ResourceIds.ResString.sms_send_failed),
								Toast.LENGTH_LONG)
						.show();
			}
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(SMS_SENT_ACTION)) {
				dispatchSent(intent, context);
			}
		}
	};

	private AsyncTask postTask;

	private void cancelRequest() {
		if (postTask != null) {
			// Passes true so a running background request may be interrupted; postTask is then
			// dropped.
			postTask.cancel(true);
			postTask = null;
		}
	}

	@Override
	protected void initFrame() {
		// All frame chrome is turned off; the web page provides its own title and navigation.
		titleBarVisible = false;
		backButtonVisible = false;
		title = null;
		rightButtonEnabled = false;
		rightButtonText = null;
		rightButtonListener = null;
		showBottomBar = false;
		scrollable = false;
	}

	public void sendSms(Context context, String phoneNumber, String text) {
		SmsManager smsManager = SmsManager.getDefault();
		// Long text is split into parts by divideMessage and sent as one multipart message.
		ArrayList<String> divideContents = smsManager.divideMessage(text);
		ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>(1);
		ArrayList<PendingIntent> deliveryIntents = new ArrayList<PendingIntent>(1);
		// The list holding the single SMS_SENT_ACTION broadcast is passed in the sent-intent
		// position of sendMultipartTextMessage, which is why smsSentReceiver reads a send result.
		deliveryIntents.add(PendingIntent.getBroadcast(context, 0, new Intent(
				SMS_SENT_ACTION), 0));
		smsManager.sendMultipartTextMessage(phoneNumber, null, divideContents,
				deliveryIntents, sentIntents);
	}

	@Override
	protected View createContentView(LayoutInflater inflater) {
		return inflater.inflate(ResourceIds.LayoutIds.web_content, null);
	}

	@Override
	protected void initViews(View view) {
		progressBar = (ProgressBar) view.findViewById(ResourceIds.IdRes.web_progress);

		LinearLayout root = (LinearLayout) this.findViewById(ResourceIds.IdRes.web_container);
		// The WebView is built in code and added to web_container, filling it in both directions.
		webView = new WebView(getContext());
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.setVerticalScrollBarEnabled(true);
		// baseUrl is read here, so it is set before onShow loads it and before any URL resolution.
		baseUrl = AccountManager.getInstance().getPayPageUrl(getContext());
		// JavaScript is needed for the page's alert and confirm dialogs, which WebChromeHandler
		// shows natively.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NORMAL);
		root.addView(webView, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
																LayoutParams.FILL_PARENT));

	}

	@Override
	protected void onShow(boolean firstTime, int messageKind) {
		if (webView != null) {
			webView.requestFocus();
		}
		// The extra is removed on every show, not only the first.
		ActivityRouter.getIntent().removeExtra("ND2Bean91ManageView_smsValueParam");
		if (firstTime) {

			// Downloads are handed to whatever activity handles ACTION_VIEW for the URL instead of
			// being fetched by the WebView.
			webView.setDownloadListener(new DownloadListener() {

				@Override
				public void onDownloadStart(String url, String userAgent,
						String contentDisposition, String mimetype,
						long contentLength) {
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					webView.getContext().startActivity(intent);
				}
			});
			// Clients are installed only on the first show, so later shows keep the current page
			// instead of reloading baseUrl.
			webViewClient = new WebClientHandler();
			webView.setWebViewClient(webViewClient);
			webView.setWebChromeClient(new WebChromeHandler());
			webView.loadUrl(baseUrl);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back mirrors the BackToClient command: after payment it closes every screen,
			// otherwise it goes back one step. The key is always consumed and never walks the
			// WebView's history.
			if (orderPaid) {
				ActivityRouter.closeAll();
			} else {
				ActivityRouter.goBack((PropertyBag) null);
			}
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		return ret;
	}
}
