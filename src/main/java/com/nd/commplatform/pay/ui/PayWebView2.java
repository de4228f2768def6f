/*
 * Runs a payment flow inside a WebView. On the first show, it reads the order serial, product
 * count and description from a 9001 bag, packs them as JSON into a request, and POSTs it to the
 * virtual pay URL. PageClient intercepts links that carry the client action prefix and turns them
 * into native actions: opening record screens, going back, sending an SMS, starting a download, or
 * dialing a number. SMS sending shares smsParams with smsSentReceiver, which is registered just
 * before each send and unregisters itself on the first sent result. orderSnUsed, set once a URL
 * carries the order-used marker, decides whether back closes everything or just this screen.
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

import org.apache.http.HttpResponse;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class PayWebView2 extends NdFrameInnerContent {
	/**
	 * Action of the broadcast fired by the sent PendingIntent; the receiver and its filter both
	 * match on it.
	 */
	public static final String SMS_SENT_ACTION = "com.android.sms.ndsns.MESSAGE_SENT";
	
	/**
	 * Marker searched for in intercepted URLs; once it is seen, orderSnUsed stays true.
	 */
	private static final String ORDER_USED_COOKIE = "OrderSnUsed=";
	
	private WebView webView;
	private ProgressBar progressBar;
	private int loadState;
	/**
	 * Pay URL set in onShow; ReturnUrl values and loaded HTML resolve against it.
	 */
	private String baseUrl;
	private WebViewClient pageClient;
	private AsyncTask loadTask;
	private boolean payReturnPending = false;
	private boolean orderSnUsed = false;

	/**
	 * Text, SPNo and ReturnUrl from the latest SmsSend link, cleared on each new one and read by
	 * the receiver after the send.
	 */
	private HashMap<String, String> smsParams = new HashMap<String, String>();

	private BroadcastReceiver smsSentReceiver = new BroadcastReceiver() {
		private void handleSmsSent(Intent intent, Context context) {
			if (SMS_SENT_ACTION.equals(intent.getAction())) {
				onSmsResult(intent, context);
			}
		}

		private void onSmsResult(Intent intent, Context context) {
			// The code the SMS manager attached to the sent broadcast.
			int resultCode = getResultCode();

			// Unregistered before any result is handled, so each registration serves one send; a
			// later send must register again, as shouldOverrideUrlLoading does.
			context.unregisterReceiver(smsSentReceiver);
			switch (resultCode) {
			case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
			case SmsManager.RESULT_ERROR_RADIO_OFF:
			case SmsManager.RESULT_ERROR_NULL_PDU:
				Toast.makeText(context,
						context.getString(ResourceIds.ResString.smsSendFailed),
						Toast.LENGTH_LONG).show();
				break;
			case Activity.RESULT_OK:
				// Only a successful send moves the page on, to ReturnUrl resolved against baseUrl;
				// pageClient is non-null once onShow has set up the page.
				if (smsParams.get("ReturnUrl") != null){
					if (pageClient != null) {
						webView.loadUrl(resolveUrl(baseUrl, smsParams.get("ReturnUrl")));
					}
				}
				
				if (payReturnPending) {
					StatisticsReporter.report(2, -6004);
				}
				break;
			// Any other code gets the same failure toast as the listed errors.
			default:
				Toast.makeText(context,
						context.getString(ResourceIds.ResString.smsSendFailed),
						Toast.LENGTH_LONG).show();
				break;
			}
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(SMS_SENT_ACTION)) {
				handleSmsSent(intent, context);
			}
		}
	};
	
	private String resolveUrl(String baseUrl, String relUrl) {
		if (relUrl == null || relUrl.length() == 0
				|| relUrl.startsWith("http://") || relUrl.startsWith("https://")) {
			return relUrl;
		}
		
		if(relUrl.charAt(0) == '/') {
			if(baseUrl.startsWith("http://") || baseUrl.startsWith("https://")){
				String[]ps1 = baseUrl.split("//");
				// ps1[1] is everything after "//", so ps2[0] is the host part up to the first
				// slash.
				String[]ps2 = ps1[1].split("/");
				return ps1[0]+"//" + ps2[0]+"/"+relUrl;
			}
			return relUrl;
		}
		
		int index = baseUrl.lastIndexOf('/');
		if(index >= 1 && baseUrl.charAt(index - 1) == '/') {
			return baseUrl + "/" + relUrl;
		}
		
		return baseUrl.substring(0, index + 1) + relUrl;
	}
	
	public PayWebView2(Context context) {
		super(context);
		payReturnPending = false;
	}
	
	public static void openOrderPage(Context context) {
		ActivityRouter.open(context, -1, 1114, null);
	}
	
	/**
	 * Passes the serial under code 5001 and forwards to screen 1114, the same target openOrderPage
	 * opens without parameters.
	 */
	public static void openOrder(String orderSerial) {
		PropertyBag params = new PropertyBag(5001);
		params.putValue("OrderSerial", orderSerial);
		ActivityRouter.forward(1114, params);
	}
	
	/**
	 * Stores the values onShow reads, under code 9001, with a null description replaced by "",
	 * then opens screen 1122.
	 */
	public static final void startPay(String orderSerial, int productCount, String payDescription, Context context){
		PropertyBag params = new PropertyBag(9001);
		params.putValue("cooOrderSerial", orderSerial);
		params.putValue("productCount", productCount);
		params.putValue("payDescription", payDescription == null ? "" : payDescription);
		ActivityRouter.open(context, -1, 1122, params);
	}

	@Override
	protected View createContentView(LayoutInflater inflater) {
		return inflater.inflate(ResourceIds.LayoutIds.payWebView,
				null);
	}

	@Override
	protected void initFrame() {
		// Full-screen web content: no title bar, buttons or bottom bar, and the WebView does its
		// own scrolling.
		titleBarVisible = false;
		backButtonVisible = false;
		title = null;

		rightButtonEnabled = false;
		rightButtonText = null;
		rightButtonListener = null;

		showBottomBar = false;
		scrollable = false;
	}

	public void sendSms(Context context, String destPhoneNo, String text) {
		SmsManager smsManager = SmsManager.getDefault();
		// Long text is split into parts here; one sent intent and no delivery intents are passed,
		// so only the sent broadcast reaches smsSentReceiver.
		ArrayList<String> messages = smsManager.divideMessage(text);

		ArrayList<PendingIntent> deliverIntents = new ArrayList<PendingIntent>(
				1);
		ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>(
				1);

		PendingIntent sentIntent = PendingIntent.getBroadcast(context, 0,
				new Intent(SMS_SENT_ACTION), 0);
		sentIntents.add(sentIntent);

		smsManager.sendMultipartTextMessage(destPhoneNo, null, messages,
				sentIntents, deliverIntents);
	}

	@Override
	protected void initViews(View view) {
		progressBar = (ProgressBar) view.findViewById(ResourceIds.IdRes.progressBar);
		LinearLayout container = ((LinearLayout) findViewById(ResourceIds.IdRes.webContainer));

		// Built in code and added to webContainer so that it fills the container.
		webView = new WebView(this.getContext());
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// Transparent, so the container's background shows behind the page.
		webView.setBackgroundColor(0x00000000);
		webView.setVerticalScrollBarEnabled(true);

		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setCacheMode(WebSettings.LOAD_NORMAL);

		container.addView(webView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
	}
	
	@Override
	protected void onShow(boolean initialize, int way) {
		if (webView != null) {
			webView.requestFocus();
		}
		
		// Cleared on every show, not only the first.
		ActivityRouter.currentIntent().removeExtra("ND2Bean91ManageView_smsValueParam");
		
		if (initialize) {
			// Assumes the screen was opened through startPay: the bag must exist and productCount
			// must be present for the Integer unboxing. The bag is removed right after, so it is
			// read once.
			PropertyBag params = ActivityRouter.getParams(9001);
			String cooOrderSerial = (String)params.getValue("cooOrderSerial");
			int productCount = (Integer)params.getValue("productCount");
			String payDescription = (String)params.getValue("payDescription");
			ActivityRouter.removeParams(params);
			
			baseUrl = AccountManager.getInstance().getVirtualPayUrl(this.getContext());
			
			// Downloads are handed to whatever app can view the URL instead of being saved here.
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

			// Also kept in a field, because the SMS receiver checks it before loading ReturnUrl.
			pageClient = new PageClient();
			webView.setWebViewClient(pageClient);

			webView.setWebChromeClient(new ChromeClient());
			try {
				JSONObject obj = new JSONObject();
				obj.put("CooOrderSerial", cooOrderSerial);
				obj.put("ProductCount", productCount);
				obj.put("PayDescription", payDescription);
				
				// The JSON text is UTF-8 encoded, wrapped by RequestPacket and sent as the POST
				// body; any failure is only printed, and nothing is loaded.
				RequestPacket request = new RequestPacket((byte) 2, (short) -1, getContext());
				final byte[] payload = request.pack(obj.toString().getBytes("utf-8"));
				webView.postUrl(baseUrl, payload);
			} catch (Exception e) {
				e.printStackTrace();
			}		
		}
	}
	
	/**
	 * Reads the whole body line by line, ending each line with CRLF, and closes the stream. It
	 * then shows the text as HTML with baseUrl as base, so relative links resolve against the pay
	 * URL.
	 */
	private void loadResponseBody(HttpResponse response){
		try {
			InputStream in = response.getEntity().getContent();
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			StringBuilder content = new StringBuilder();
			String line = null;
			
			try {
				while ((line = reader.readLine()) != null) {
					content.append(line + "\r\n");
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try{
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
			}
		
			String htmlContent = content.toString();
			
			if (webView != null) {
				webView.loadDataWithBaseURL(baseUrl, htmlContent, "text/html", "utf-8", null);
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Copies every cookie from httpClient into the WebView cookie store, keyed by domain plus
	 * path; returns true only if there was at least one.
	 */
	private boolean syncCookies(DefaultHttpClient httpClient) {
		boolean hasCookie = false;
		List<Cookie> cookies = httpClient.getCookieStore().getCookies();
		if (cookies.size() > 0) {
			CookieSyncManager.createInstance(this.getContext());
			CookieManager cookieManager = CookieManager.getInstance();
			for (int i = 0; i < cookies.size(); i++) {
				Cookie cookie = cookies.get(i);
				cookieManager.setCookie(cookie.getDomain() + cookie.getPath(), cookie.getName() + "=" + cookie.getValue());
			}
			hasCookie = true;
		}
		
		return hasCookie;
	}
	
	private void cancelLoad() {
		if (loadTask != null) {
			// Cancels with interruption and drops the reference, so a second call does nothing.
			loadTask.cancel(true);
			loadTask = null;
		}
	}
	
	private void clearSessionCookies() {
		CookieSyncManager.createInstance(this.getContext());
		CookieManager cookieManager = CookieManager.getInstance();
		// Removes cookies that have no expiry from the WebView cookie store.
		cookieManager.removeSessionCookie();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back is always consumed: after the order marker was seen, ActivityRouter.closeAll
			// runs; otherwise the router goes back one step.
			if (orderSnUsed) {
				ActivityRouter.closeAll();
			} else {
				ActivityRouter.back((PropertyBag) null);
			}
			return true;
		default:
			break;
		}

		return super.onKeyDown(keyCode, event);
	}

	class ChromeClient extends WebChromeClient {

		private ChromeClient() {
		}

		@Override
		public void onCloseWindow(WebView window) {
			ActivityRouter.back((PropertyBag) null);
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				final JsResult result) {
			// Not cancelable, so OK is the only way out and the JsResult is always confirmed; the
			// page's script waits until then.
			new AlertDialog.Builder(PayWebView2.this.getContext())
					.setMessage(message)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									result.confirm();
								}
							}).setCancelable(false).create().show();

			return true;
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message,
				final JsResult result) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					PayWebView2.this.getContext());
			builder.setMessage(message);
			builder.setPositiveButton(android.R.string.ok,
					new AlertDialog.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							result.confirm();
						}
					});
			builder.setNeutralButton(android.R.string.cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							result.cancel();
						}
					});
			// Neither back nor an outside touch can close the dialog, so every path ends in
			// confirm or cancel.
			builder.setCancelable(false);
			AlertDialog dialog = builder.show();
			dialog.setCanceledOnTouchOutside(false);
			return true;
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Hidden at 100 or any out-of-range value, and shown while loading is in progress.
			if (newProgress < 0
					|| newProgress >= 100) {
				progressBar.setVisibility(View.GONE);
			} else {
				progressBar.setVisibility(View.VISIBLE);
			}
		}

	}

	class PageClient extends WebViewClient {

		private PageClient() {
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			
			// Reports only while payReturnPending is set and tracking for 2 is active.
			if (payReturnPending){
				if (StatisticsReporter.isTracking(2)) {
					StatisticsReporter.report(2, -24003);
				}
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);

			// The whole frame, WebView included, is replaced by the error layout; errorText is
			// then looked up in this frame, so that layout has to contain it.
			PayWebView2.this.removeAllViews();

			View errorHintView = LayoutInflater
					.from(PayWebView2.this.getContext()).inflate(
							ResourceIds.LayoutIds.errorHint,
							null);
			PayWebView2.this
					.addView(
							errorHintView,
							new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.FILL_PARENT,
									LinearLayout.LayoutParams.FILL_PARENT));
			((TextView) findViewById(ResourceIds.IdRes.errorText)).setText(description);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// Any certificate error cancels the load, so the page does not continue.
			handler.cancel();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean processed = true;
			// Sticky: a URL with the marker sets it to true, and later URLs without the marker
			// leave it as it is.
			orderSnUsed = (url.indexOf(ORDER_USED_COOKIE) == -1 ? orderSnUsed : true);

			// Matching uses indexOf, so an action can appear anywhere in the URL, and the first
			// matching branch wins.
			if (url.indexOf(UrlConstants.CLIENT_ACTION_PREFIX + "QueryConsumeRecord") != -1) {
				ActivityRouter.forward(1107, null);
			} else if (url.indexOf(UrlConstants.CLIENT_ACTION_PREFIX + "QueryCreditRecord") != -1) {
				ActivityRouter.forward(1112, null);
			} else if (url.indexOf(UrlConstants.CLIENT_ACTION_PREFIX + "BackToClient") != -1) {
				if (orderSnUsed) {
					ActivityRouter.closeAll();
				} else {
					ActivityRouter.back((PropertyBag) null);
				}
			} else if (url.indexOf(UrlConstants.CLIENT_ACTION_PREFIX + "SmsSend") != -1) {
				// Parameters are found by substring after splitting on "&":
				// "…SmsSend&SPNo=X&Text=Hi%20there" gives SPNo "X" and Text "Hi there".
				String[] params = url.split("&");
				smsParams.clear();
				for (String param : params) {
					if (param.indexOf("Text=") != -1) {
						String[] keyValue = param.split("Text=", -1);
						smsParams.put("Text", URLDecoder.decode(keyValue[1]));
					} else if (param.indexOf("SPNo=") != -1) {
						String[] keyValue = param.split("SPNo=", -1);
						smsParams.put("SPNo", URLDecoder.decode(keyValue[1]));
					} else if (param.indexOf("ReturnUrl=") != -1) {
						String[] keyValue = param.split("ReturnUrl=", -1);
						smsParams.put("ReturnUrl",
								URLDecoder.decode(keyValue[1]));
					}
				}

				// Sending needs both a number and a text; otherwise the link is consumed and
				// nothing is sent.
				if (!TextUtils.isEmpty(smsParams.get("SPNo"))
						&& !TextUtils.isEmpty(smsParams.get("Text"))) {
					IntentFilter intentFilter=new IntentFilter();
					intentFilter.addAction(SMS_SENT_ACTION);
					// Registered before sending so the sent broadcast is not missed; the receiver
					// unregisters itself when that broadcast arrives.
					PayWebView2.this.getContext().registerReceiver(
							smsSentReceiver,
							new IntentFilter(SMS_SENT_ACTION));

					//短信发送
					sendSms(PayWebView2.this.getContext(),
							smsParams.get("SPNo"), smsParams.get("Text"));
					
				}
			} else if (url.indexOf(UrlConstants.CLIENT_ACTION_PREFIX + "DownApp") != -1) {
				DownloadPrompt downloader = new DownloadPrompt();
				// The prompt decides whether the URL counts as handled.
				processed = downloader.onDownloadRequest(PayWebView2.this,
						PayWebView2.this.getContext(), url);
			} else if (url.indexOf(UrlConstants.CLIENT_ACTION_PREFIX + "CallPhone") != -1) {
				String[] params = url.split("&");
				String phoneNumber = null;
				for (String param : params) {
					if (param.indexOf("PhoneNo=") != -1) {
						String[] keyValue = param.split("PhoneNo=", -1);
						phoneNumber = URLDecoder.decode(keyValue[1]);
						break;
					}
				}

				if (phoneNumber != null) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri
							.parse("tel://" + phoneNumber));
					try {
						ActivityRouter.getCurrentContext().startActivity(intent);
					} catch (Exception e) {
						// no app can handle the call; the url still counts as handled
					}
				}
			} else {
				// WebViewClient's default returns false, so the WebView loads any other URL
				// itself.
				processed = super.shouldOverrideUrlLoading(view, url);
			}

			return processed;
		}
	}
}
