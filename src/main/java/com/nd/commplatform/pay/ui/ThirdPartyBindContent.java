/*
 * Runs a third-party platform's web authorization inside a WebView and binds, or re-validates, the
 * user's account with that platform. On the first show it takes the platform and the list of
 * already bound accounts from router parameters, fetches the platform configuration and loads the
 * URL built from it. Each page start is checked for the authorization redirect. When the platform
 * has no bound entry, the redirect query goes to completeThirdLogin and the result is added to the
 * shared list; otherwise it goes to validateThirdAccount and the entry is marked validated.
 * Success, failure and a denial each navigate back.
 */
package com.nd.commplatform.pay.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import java.util.List;

public class ThirdPartyBindContent extends NdFrameInnerContent {
	private ProgressBar progressBar;
	private WebView webView;
	private WebViewClient webViewClient;
	
	/**
	 * Compares the platform type with each entry's account type as a string, ignoring case, and
	 * returns the first match. Returns null when the list is null or nothing matches.
	 */
	private NdThirdAccountTypeInfo findBoundAccount(NdThirdPartyPlatform platform) {
		int amount;
		String stype;
		stype = platform.getType();
		if (boundAccounts != null) {
		    amount = boundAccounts.size();
		    for (int i = 0; i < amount; i++) {
		    	if (String.valueOf(boundAccounts.get(i).getAccountType()).equalsIgnoreCase(stype)) {
		    		return boundAccounts.get(i);
		    	}
		    }
		    return null;
		} else {
		    return null;
		}
	}

	/**
	 * The list is the object received from the router parameters, so other holders of that list
	 * see the new entry. The screen closes even when the list is null.
	 */
	private void addBoundAccount(NdThirdAccountTypeInfo boundAccount) {
		if (boundAccounts != null) {
			boundAccounts.add(boundAccount);
		}
		ActivityRouter.goBack(null);
	}
	
	/**
	 * code is the redirect query; inside the callback, the int parameter of the same name hides
	 * it.
	 */
	private void validateAccount(String code) {
		NdCallbackListener callbackListener = new NdCallbackListener<Object>() {
			@Override
			public void callback(int code, Object obj) {
				showLoading(false);
				if (code == 0) {
					int i;
					// The type comparison here is case-sensitive, and only the first matching
					// entry is marked.
					for (i = 0; i < boundAccounts.size(); i ++) {
						if (String.valueOf(boundAccounts.get(i).getAccountType()).equals(
								platform.getType())) {
							boundAccounts.get(i).setValidated(true);
							break;
						}
					}
					ActivityRouter.goBack(null);	
				} else {
					ErrorHelper.showError(this, getContext(), code);
					ActivityRouter.goBack(null);
				}
			}
		};
		addCallback(callbackListener);
		showLoading(false);
		AccountManager.getInstance()
			.validateThirdAccount(platform.getType(),
					code, getContext(), callbackListener);
		showLoading(true);
	}
	
	class DialogWebChromeClient extends WebChromeClient {
		private DialogWebChromeClient() {
		}

		@Override
		public void onCloseWindow(WebView window) {
			ActivityRouter.goBack(null);
		}
		
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				final JsResult result) {
			// Returning true tells the WebView the alert is handled here. The page waits until OK
			// calls result.confirm, and the dialog cannot be dismissed any other way.
			new AlertDialog.Builder(getContext())
				.setMessage(message)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								result.confirm();
							}
						})
				.setCancelable(false).create().show();
			return true;
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Values 0 to 99 show the bar; 100 hides it.
			if (newProgress >= 0 && newProgress < 100){
				progressBar.setVisibility(View.VISIBLE);
			} else {
				progressBar.setVisibility(View.GONE);
			}
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
		 
			    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
			    builder.setMessage(message);
		        builder.setPositiveButton(android.R.string.ok,
		                new DialogInterface.OnClickListener() {
		                    public void onClick(DialogInterface dialog,
		                            int which) {
		                        result.confirm();
		                    }
		            });
		        // Cancel sits on the neutral button and calls result.cancel, so the page's
		        // confirm() returns false.
		        builder.setNeutralButton(android.R.string.cancel,
		                new DialogInterface.OnClickListener() {
		                    public void onClick(DialogInterface dialog,
		                            int which) {
		                        result.cancel();
		                    }
		                });
		        builder.setCancelable(false);
		        AlertDialog dialog = builder.show();
		        dialog.setCanceledOnTouchOutside(false);
		        return true;	 
		}
	}
	
	class ThirdPartyWebViewClient extends WebViewClient {
		private ThirdPartyWebViewClient() {
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Redirect detection runs when a page starts loading; shouldOverrideUrlLoading below
			// defers to the default.
			handleRedirect(view, url);
		}
		
		// Catches the authorization redirect and binds or validates the account with its query.
		private boolean handleRedirect(WebView view, String url) {
			// Any of three markers counts as the redirect: a URL starting with the configured
			// redirect URL, or one containing oauth_verifier or access_token. platformConfig is
			// read here and is set before the first loadUrl.
			if (url.startsWith(platformConfig.getRedirectUrl())
					|| url.indexOf("oauth_verifier") >= 0
					|| url.indexOf("access_token") >= 0) {
				// Loading stops so the redirect target itself is not shown.
				webView.stopLoading();

				// A URL containing both "error=" and "denied" is treated as a refusal and only
				// closes the screen.
				if (url.indexOf("error=") >= 0 && url.indexOf("denied") >= 0) {
					ActivityRouter.goBack(null);
				} else {
					
					try {
					    // Only the part after '?' is passed on. For example, a redirect ending in
					    // ?oauth_token=t&oauth_verifier=v sends "oauth_token=t&oauth_verifier=v";
					    // a URL with no query sends an empty string.
					    String query = new URL(url).getQuery();
					    if (TextUtils.isEmpty(query)) {
					    	query = "";
					    }
					    // No bound entry for this platform means a new binding; an existing entry
					    // is re-validated with the same query.
					    if (findBoundAccount(platform) == null) {
					        NdCallbackListener callbackListener = new NdCallbackListener() {
						    @Override
						    public void callback(int code, Object obj) {
								showLoading(false);
								if (code == 0) {
									addBoundAccount((NdThirdAccountTypeInfo) obj);
								} else {
								    ActivityRouter.goBack(null);	
									ErrorHelper.showError(this, getContext(), code);
								}
						    }
					    };
			        
				    addCallback(callbackListener);
				
					showLoading(false);
					AccountManager.getInstance().completeThirdLogin(platform.getType(), 
							query.toString(),
							getContext(), callbackListener);
					showLoading(true);
					
					} else {
						
						validateAccount(query);
						
					}
						
					} catch (MalformedURLException e) {
						// A URL that cannot be parsed is only logged; no request is made and the
						// screen stays open.
						e.printStackTrace();
					}
				}
				// The result says whether the redirect was handled; onPageStarted does not use it.
				return true;
			} else {
				return false;
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			
			// Replaces the whole content, web view included, with the error layout and shows the
			// WebView's description text.
			removeAllViews();
			addView(
				LayoutInflater.from(getContext()).inflate(
				            ResourceIds.LayoutIds.loadError, null),
						new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			TextView errIdentifyView = (TextView) findViewById(ResourceIds.IdRes.errorText);
			errIdentifyView.setText(description);
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}
		
		@Override
		public void onReceivedSslError(WebView view,
				SslErrorHandler handler, SslError error) {
			// Any certificate error cancels the load rather than proceeding.
			handler.cancel();
		}
	}
	
	private NdThirdPartyPlatform platform;
	/**
	 * Shared list from the router parameters; the bind and validate callbacks change it in place.
	 */
	private List<NdThirdAccountTypeInfo> boundAccounts;
	/**
	 * Set by the config reply in onShow and read by handleRedirect on each page start.
	 */
	private NdThirdPlatformConfig platformConfig;

	public ThirdPartyBindContent(Context context) {
		super(context);
	}

	/**
	 * Splits on '&' and then on '='. The raw query is kept under "url", and each pair that has a
	 * value is stored URL-decoded. For "x=1&y=a%20b&z" this gives url, x="1" and y="a b", and z is
	 * dropped; for "k=a=b" only "a" is stored under k.
	 */
	public static Bundle parseQuery(String query) {
		Bundle params = new Bundle();
		if (query != null) {
		    params.putString("url", query);	
	        String array[] = query.split("&");
			for (String parameter : array) {
				String v[] = parameter.split("=");
				if (v.length > 1) {
					params.putString(v[0], URLDecoder.decode(v[1]));
				}
			}
	    }
		return params;
	}
		
	@Override
	protected View createContentView(LayoutInflater inflater) {
		return inflater.inflate(ResourceIds.LayoutIds.thirdPartyBind, null);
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
	protected void initViews(View contentView) {
		progressBar = (ProgressBar) contentView.findViewById(ResourceIds.IdRes.webProgress);
		LinearLayout layout = (LinearLayout) findViewById(ResourceIds.IdRes.webContainer);
		webView = new WebView(getContext());
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.setBackgroundColor(Color.WHITE);
		webView.setVerticalScrollBarEnabled(true);
		
		// Form data is not saved, JavaScript is on for the authorization pages, and the cache is
		// cleared whenever this content becomes invisible.
		webView.getSettings().setSaveFormData(false);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NORMAL);
		
		layout.addView(webView,
				new LinearLayout.LayoutParams(
		                  LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	    addListener(new OnInvisibleListener() {
			@Override
			public void onInvisible(int destMode) {
				webView.clearCache(true);
			}
		});

	}
	
	@Override
	protected void onShow(boolean firstTime, int oldMode) {
		// Focus is requested on every show; everything below runs only on the first show.
		if (webView != null) {
			webView.requestFocus();
		}
		if (firstTime) {
			// Download links are handed to another app through an ACTION_VIEW intent instead of
			// being downloaded in place.
			webView.setDownloadListener(new DownloadListener() {
				@Override
				public void onDownloadStart(String url,
						String userAgent,
						String contentDisposition,
						String mimetype,
						long contentLength) {
					Uri uri = Uri.parse(url);
				    Intent webIntent = new Intent(Intent.ACTION_VIEW, uri); 
				    webView.getContext().startActivity(webIntent);	
				}
			});

			webViewClient = new ThirdPartyWebViewClient();
			webView.setWebViewClient(webViewClient);
			webView.setWebChromeClient(new DialogWebChromeClient());

			// The parameters are removed after reading, so they are consumed once; when none are
			// present, nothing is loaded.
			PropertyBag propertyBag = ActivityRouter.getParams(4004);
			if (propertyBag != null) {
				platform = (NdThirdPartyPlatform) propertyBag.getValue("platform");
				boundAccounts = (List<NdThirdAccountTypeInfo>) propertyBag.getValue("binded");
				ActivityRouter.removeParams(4004);
				
				title = getContext().getString(ResourceIds.ResString.bindPlatformTitle, platform.getName());
				refreshTitleBar();
				
				NdCallbackListener callbackListener = new NdCallbackListener() {
					public void onResult(int code, NdThirdPlatformConfig config) {
						showLoading(false);
						if (code == 0) {
							// The config is stored before loadUrl so that redirect checks can use
							// it. The URL combines the platform type with AccountManager's login
							// parameters.
							platformConfig = config;
							String url = config.getUrl(platform.getType(), 
									AccountManager.getInstance().getThirdLoginParam(
										getContext(), platform.getType()));
							webView.loadUrl(url);
						} else {							
							ErrorHelper.showError(this, getContext(), code);
						}
					}

					@Override
					public void callback(int code, Object obj) {
						onResult(code, (NdThirdPlatformConfig) obj);
					}
				};
				addCallback(callbackListener);
				showLoading(false);
				AccountManager.getInstance()
					.getThirdPlatformConfig(getContext(), 
							platform.getType(), callbackListener);
				showLoading(true);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
}
