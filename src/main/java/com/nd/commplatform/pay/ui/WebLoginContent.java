/*
 * Runs a third-party login inside an embedded WebView. A forward show reads the chosen platform
 * from page 4002, fetches its NdThirdPlatformConfig and loads the login URL that config builds.
 * LoginWebViewClient checks each page start for the redirect URL, an OAuth verifier or an access
 * token. On a match it stops loading and sends the URL's query to
 * AccountManager.completeThirdLogin. If that succeeds without a nickname, or while isFlagN() is
 * set, login() fetches the third account type before saving and refreshing. Web errors replace the
 * page with an error layout, and JavaScript dialogs become native ones.
 */
package com.nd.commplatform.pay.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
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

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdThirdAccountTypeInfo;
import com.nd.commplatform.entry.NdThirdPartyPlatform;
import com.nd.commplatform.entry.NdThirdPlatformConfig;
import com.nd.commplatform.widget.NdFrameInnerContent;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;

public class WebLoginContent extends NdFrameInnerContent{

	private WebView webView;
	private ProgressBar progressBar;
	private WebViewClient webViewClient;
	
	private NdThirdPlatformConfig platformConfig;
	private NdThirdPartyPlatform platform;
	
	public WebLoginContent(Context context) {
		super(context);
	}

	/**
	 * Returns a Bundle with the full string under "url", plus one URL-decoded entry per
	 * '&'-separated "key=value" part. Parts without '=' are skipped, and text after a second '='
	 * is dropped. For example, "a=1&b=x%20y&c" gives a="1" and b="x y", with no c. A null url
	 * gives a Bundle with nothing in it.
	 */
	public static Bundle parseQuery(String url) {
		Bundle bundle = new Bundle();
		if(url != null) {
			bundle.putString("url",url);
			String[] parts1 = url.split("&");
			for(String part1 : parts1) {
				String[] parts2 = part1.split("=");
				if(parts2.length > 1)
					bundle.putString(parts2[0], URLDecoder.decode(parts2[1]));
			}
		}
		return bundle;
	}
	
	/**
	 * Fetches the third account type. On success it reports statistics, records the account type
	 * with PlatformFilter, saves the result to BalanceStore and refreshes the control centre. On
	 * failure it returns to the preview and reports the error.
	 */
	private void login() {
		final NdCallbackListener<NdThirdAccountTypeInfo> listener = new NdCallbackListener<NdThirdAccountTypeInfo>() {
			@Override
			public void callback(int responseCode, NdThirdAccountTypeInfo t) {
				WebLoginContent.this.showLoading(false);
				if (responseCode == 0) {
					StatisticsReporter.report(1, responseCode);
					
					StatisticsReporter.report(3, responseCode);
					
					new PlatformFilter(getContext()).recordUsage(getContext(),
							String.valueOf(t.getAccountType()));
					BalanceStore.getInstance().save(t);
					ActivityRouter.refreshControlCenter();
				} else {
					ActivityRouter.showPreview(null);
					ErrorHelper.handleError(this, getContext(), responseCode);
				}
			}
		};
		addCallback(listener);
		// Loading is reset, the request is sent and loading is then shown; the callback hides it
		// on either outcome.
		showLoading(false);
		AccountManager.getInstance().getThirdAccountType(getContext(), listener);
		showLoading(true);
	}
	
	class LoginWebViewClient extends WebViewClient {
		
		private LoginWebViewClient() {
		}
		
		// Catches the OAuth redirect and finishes the third-party login with its query string.
		private boolean handleRedirect(WebView view, String url) {
			// Matches the configured redirect prefix, or any URL containing oauth_verifier or
			// access_token; every other URL returns false and is left alone.
			if(url.startsWith(platformConfig.getRedirectUrl()) || 
					url.indexOf("oauth_verifier")>=0 ||
					url.indexOf("access_token")>=0) {
				
				// Stopping first keeps the WebView from rendering the redirect target while the
				// query is sent.
				webView.stopLoading();
				
				// A URL containing both "error=" and "denied" is treated as a refusal and closes
				// to the preview without any login call.
				if (url.indexOf("error=")>=0 && 
						url.indexOf("denied")>=0){
					ActivityRouter.showPreview(null);
					return true;
				}
				
		        String query;
				try {
					// Only the query part is sent, and a URL without one sends an empty string. A
					// malformed URL is printed and nothing is sent, yet true is still returned.
					query = new URL(url).getQuery();
					if (TextUtils.isEmpty(query)) {
						query = "";
					}
	
					NdCallbackListener<NdThirdAccountTypeInfo> listener = new NdCallbackListener<NdThirdAccountTypeInfo>() {
						@Override
						public void callback(int responseCode,
								NdThirdAccountTypeInfo t) {
							WebLoginContent.this.showLoading(false);
							// The bind-in-progress flag is cleared on every reply, before the
							// outcome is checked.
							PhoneBindManager.setBindInProgress(false);
							if (responseCode == 0) {
								String nickname = AccountManager.getInstance().getNickName();
								if (nickname != null && nickname.length() > 0 && 
										!AccountManager.getInstance().isFlagN()) {
									// Unlike login(), this path reports only statistic 1, not 3.
									StatisticsReporter.report(1, 0);
									
									new PlatformFilter(getContext()).recordUsage(getContext(),
											String.valueOf(t.getAccountType()));
									
									BalanceStore.getInstance().save(t);
									ActivityRouter.refreshControlCenter();
								} else {
									login();
								}
							} else {
								ActivityRouter.showPreview(null);
								ErrorHelper.handleError(this, getContext(), responseCode);
							}
						}
					};
					addCallback(listener);
					showLoading(false);
					AccountManager.getInstance().completeThirdLogin(platform.getType(), query, getContext(), listener);
					showLoading(true);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
		        return true;
		    } else {
		    	return false;
		    }
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			view.requestFocus();
		}
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Every page start is checked, and handleRedirect's return value is ignored here.
			handleRedirect(view, url);
		}
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// The whole content, WebView included, is replaced by the error layout, whose
			// errorText view shows the WebView's description.
			WebLoginContent.this.removeAllViews();
			WebLoginContent.this.addView(LayoutInflater.from(getContext()).inflate(Res.LayoutIds.loadError, null), new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
			TextView text = (TextView) WebLoginContent.this.findViewById(Res.IdRes.errorText);
			text.setText(description);
		}
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// Pages with an invalid certificate are not loaded.
			handler.cancel();
		}
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}
	}
	
	class WebChromeHandler extends WebChromeClient {
		
		private WebChromeHandler() {
		}
		
		@Override
		public void onCloseWindow(WebView window) {
			ActivityRouter.showPreview(null);
		}
		
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				final JsResult result) {
			// Alerts become a non-cancelable dialog whose OK confirms the JsResult; returning true
			// tells the WebView the dialog is handled, so the button is the only way the script is
			// answered.
			new AlertDialog.Builder(getContext()).setMessage(message)
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					result.confirm();
				}
			}).setCancelable(false).create().show();
	        return true;
		}
		@Override
		public boolean onJsConfirm(WebView view, String url,
				String message, final JsResult result) {
			// OK maps to confirm and the neutral button to cancel. The back key and outside
			// touches are disabled, so the JsResult is always answered by one of the buttons.
			AlertDialog.Builder b = new AlertDialog.Builder(getContext());
			b.setMessage(message);
			b.setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					result.confirm();
				}});
			b.setNeutralButton(android.R.string.cancel, new AlertDialog.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					result.cancel();
				}});
			b.setCancelable(false);
			b.show().setCanceledOnTouchOutside(false);
	        return true;
		}
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Progress 0 to 99 shows the bar, and 100 hides it.
			if(newProgress >=0 && newProgress <100){
				progressBar.setVisibility(VISIBLE);
			}else{
				progressBar.setVisibility(GONE);
			}
		}
	}

	@Override
	protected View createContentView(LayoutInflater inflater) {
		return inflater.inflate(Res.LayoutIds.webLogin, null);
	}

	@Override
	protected void initFrame() {
		titleBarVisible = true;
		backButtonVisible = true;
		title = null;
		rightButtonEnabled = false;
		rightButtonText = null;
		rightButtonListener = null;
		showBottomBar = false;
		scrollable = false;
	}

	@Override
	protected void initViews(View view) {
		progressBar = (ProgressBar) view.findViewById(Res.IdRes.progressBar);
		
		LinearLayout contentContainer = (LinearLayout) findViewById(Res.IdRes.webContainer);
		// The WebView is created in code with JavaScript enabled and fills webContainer. The
		// invisible listener below clears its cache, disk files included, each time the page goes
		// invisible.
		webView = new WebView(getContext());
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
	    webView.setBackgroundColor(0xFFFFFFFF);
		webView.setVerticalScrollBarEnabled(true);
	    webView.getSettings().setJavaScriptEnabled(true);
	    webView.getSettings().setCacheMode(WebSettings.LOAD_NORMAL);
		contentContainer.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));

	    addListener(new OnInvisibleListener() {
			@Override
			public void onInvisible(int who) {
				webView.clearCache(true);
			}
		});
	}

	@Override
	protected void onShow(boolean isForward, final int who) {
		webView.clearFormData();
	    if(webView != null){
	      webView.requestFocus();  
	    }
	    if(isForward){
	    	// Clients and the download listener are set only on forward shows, so coming back to
	    	// this page keeps the current page without reloading it.
	    	webViewClient = new LoginWebViewClient();
		    webView.setWebViewClient(webViewClient);
		    webView.setDownloadListener(new DownloadListener() {
				@Override
				public void onDownloadStart(String url, String userAgent,
						String contentDisposition, String mimetype,
						long contentLength) {
					// Downloads are handed off as a VIEW intent for the URL, so whichever app
					// handles it does the download.
					Uri uri = Uri.parse(url);
					Intent intent = new Intent("android.intent.action.VIEW", uri);
					webView.getContext().startActivity(intent);
				}
			});
			webView.setWebChromeClient(new WebChromeHandler());

			// Requires a property bag for page 4002 with a "platform" value, like the one
			// PlatformListContent passes when a row is tapped.
			platform = (NdThirdPartyPlatform)ActivityRouter.getPage(4002).getValue("platform");
			final String type = platform.getType();
			
			// initFrame left the title null, so it is built here from the platform name and
			// applied with refreshTitleBar.
			title = getContext().getString(Res.ResString.webLoginTitle, platform.getName());
			
			refreshTitleBar();
			
			NdCallbackListener<NdThirdPlatformConfig> listener = new NdCallbackListener<NdThirdPlatformConfig>() {
				@Override
				public void callback(int responseCode, NdThirdPlatformConfig t) {
					WebLoginContent.this.showLoading(false);
					if (responseCode == 0) {
						// Set before the first load, since handleRedirect reads its redirect URL
						// on every page start.
						platformConfig = t;
						webView.loadUrl(platformConfig.getUrl(platform.getType(), 
								AccountManager.getInstance().resolveString(getContext(), 
										platform.getType())));
					} else {
						ErrorHelper.handleError(this, getContext(), responseCode);
					}
				}
			};
			addCallback(listener);
			showLoading(false);
			AccountManager.getInstance().getPlatformConfig(getContext(), type, listener);
			showLoading(true);
	    }
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
}
