/*
 * Hosts the payment web page inside a frame and bridges it to native actions. onShow appends a Ver
 * parameter to the pay URL, then either loads it plainly or posts a packed JSON body: product
 * details for a purchase, or an agency order serial passed in as ActivityRouter message 5001.
 * PayWebViewClient intercepts navigations to action URLs and turns them into native steps: opening
 * record screens, going back or finishing, confirming and sending an SMS, downloading, or dialing.
 * smsSentReceiver reads urlParams and baseUrl after a send to load the page's ReturnUrl. orderUsed
 * decides whether back and BackToClient finish every screen or go back one step.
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

import com.nd.commplatform.entry.NdBuyInfo;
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
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.json.JSONObject;

public class PayWebView extends NdFrameInnerContent
{
    /**
     * Action of the broadcast used as the SMS send result; sendSms builds its PendingIntent with
     * it, and the receiver filters on it.
     */
    public final static String SMS_SENT_ACTION = "com.android.sms.ndsns.MESSAGE_SENT";
    
    /**
     * Searched for anywhere in navigated URLs; once any URL contains it, orderUsed stays true for
     * the life of this view.
     */
    private final static String ORDER_SN_USED_PARAM = "OrderSnUsed=";
    
    private WebView webView;
    
    /**
     * Set from AccountManager in initViews, extended with &Ver= in onShow, and used as the base
     * both in resolveUrl and for HTML loaded with loadDataWithBaseURL.
     */
    private String baseUrl;
    
    /**
     * Read from the intent in onShow; it picks Ver=2 over Ver=1 and turns on the
     * StatisticsReporter status updates.
     */
    private boolean payAfterRecharge = false;
    
    /**
     * Holds Text, SPNo and ReturnUrl parsed from the latest SmsSend URL; cleared before each parse
     * and read again by the receiver after the send.
     */
    private HashMap<String, String> urlParams = new HashMap<String, String>();
    
    private WebViewClient webViewClient;
    
    private ProgressBar progressBar;
    
    /**
     * The task started most recently by postData; cancelTask cancels it and clears the reference.
     */
    private AsyncTask postTask;
    
    private int requestState;
    
    /**
     * Registered just before each confirmed SMS send and unregistered as soon as a result arrives,
     * so one registration serves one send.
     */
    private BroadcastReceiver smsSentReceiver = new BroadcastReceiver()
    {
        private void dispatchSmsSent(Intent intent, Context receiverContext)
        {
            if (SMS_SENT_ACTION.equals(intent.getAction()))
            {
                handleSmsResult(intent, receiverContext);
            }
            else
            {
                return;
            }
        }
        
        private void handleSmsResult(Intent intent, Context receiverContext)
        {
            // The code the SMS service set when it fired the send PendingIntent.
            int result = getResultCode();
            // Unregistering before branching means every outcome, success or failure, ends the
            // registration.
            receiverContext.unregisterReceiver(smsSentReceiver);
            if (Activity.RESULT_OK == result)
            {
                // The ReturnUrl is loaded only after a successful send and only once the client
                // has been set in onShow; a relative value is resolved against baseUrl.
                if (null != urlParams.get("ReturnUrl") && null != webViewClient)
                {
                	webView.loadUrl(resolveUrl(baseUrl, urlParams.get("ReturnUrl")));
                }
                if (payAfterRecharge)
                {
                    // In the pay-after-recharge flow this sets status 2 to -6004, which
                    // onPageStarted then leaves unchanged.
                    StatisticsReporter.setStatus(2, -6004);
                }
            }
            else 
            {
                if (SmsManager.RESULT_ERROR_RADIO_OFF == result || SmsManager.RESULT_ERROR_NO_SERVICE == result)
                {
                    Toast.makeText(receiverContext, receiverContext.getString(ResFactory.string.sendSmsFail), Toast.LENGTH_LONG).show();
                }
                else
                {
                    Toast.makeText(receiverContext, receiverContext.getString(ResFactory.string.sendSmsFail), Toast.LENGTH_LONG).show();
                }
            }
        }

        @Override
        public void onReceive(Context receiverContext, Intent intent)
        {
            if (intent.getAction().equals(SMS_SENT_ACTION))
            {
                dispatchSmsSent(intent, receiverContext);
            }
        }
    };
    
    public PayWebView(Context context)
    {
        super(context);
    }
    
    @Override
    protected void initFrame()
    {
        // Full-screen web content: no title bar, back button, right button or bottom bar, and
        // scrolling is left to the WebView.
        titleBarVisible = false;
        backButtonVisible = false;
        title = null;
        rightButtonEnabled = false;
        rightButtonText = null;
        rightButtonListener = null;
        showBottomBar = false;
        scrollable = false;
    }

    /**
     * 完成支付功能
     * @param activityContext 
     */
    public static void finishPayment(Context activityContext)
    {
        // Finishes through ActivityRouter with RESULT_OK under id 1114, the same id that
        // sendOrderSerial sends.
        ActivityRouter.finishWithResult(activityContext, android.app.Activity.RESULT_OK, 
                1114, null);
    }
    
    /**
     * 发送充值序列号
     * 
     * @param orderSerial
     */
    public static void sendOrderSerial(String orderSerial)
    {
        // The serial is stored under OrderSerial in a bag with id 5001; onShow reads message 5001,
        // takes the Ver=3 path and removes the message.
        PropertyBag propertyBag = new PropertyBag(5001);
        propertyBag.putValue("OrderSerial", orderSerial);
        ActivityRouter.sendMessage(1114, propertyBag);
    }
    
    @Override
    protected View createContentView(LayoutInflater inflater)
    {
        return (View)inflater.inflate(ResFactory.layout.payWebView, null);
    }

    /**
     * 解析绝对路径。
     * 
     * @param base
     *            当前节点的URL
     * @param url
     *            目标节点的相对路径
     * 
     * @return 目标节点的绝对路径。
     */
    private String resolveUrl(String base, String url)
    {
        // Null, empty and already absolute http or https URLs come back unchanged.
        if (null == url || 0 == url.length()
                || url.startsWith("http://") || url.startsWith("https://"))
        {
            return url;
        }

        String relUrl = url;
        String target = relUrl;
        // A leading slash joins url to the scheme and host of base, where the host is the text
        // between "//" and the next slash; a base that is not http or https leaves url unchanged.
        if ('/' == relUrl.charAt(0))
        {
            // 根路径
            if (base.startsWith("http://") || base.startsWith("https://"))
            {
                String[] temp = base.split("//");
                String[] temp2 = temp[1].split("/");
                target = temp[0] + "//" + temp2[0] + "/" + relUrl;
            }
        }
        else
        {
            // 相对当前路径
            int last = base.lastIndexOf('/');
            // 最后一个斜杠属于“//”时（base不含路径），补上斜杠再加相对路径
            if (last >= 1 && '/' == base.charAt(last - 1))
            {
                target = base + "/" + relUrl;
            }
            else
            {
                target = base.substring(0, last + 1) + relUrl;
            }
        }
        return target;
    }

    /**
     * 以POST方式请求页面，不自动跟随重定向
     * @param url
     * @param data
     */
    private void postData(String url, byte[] data)
    {
        // Session cookies are cleared before the request; afterwards only the cookies this fresh
        // client received are copied into the WebView.
        progressBar.setVisibility(View.VISIBLE);
        clearSessionCookie();
        BasicHttpParams httpParams = new BasicHttpParams();
        // Redirects are not followed by the client, so a 3xx response reaches onPostExecute and
        // its target is loaded by the WebView instead.
        HttpClientParams.setRedirecting(httpParams, false);
        DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
        HttpPost httpPost = new HttpPost(url);
        httpPost.setEntity(new ByteArrayEntity(data));
        httpPost.addHeader("Content-type", "text/html");
        httpPost.addHeader("Connection", "Close");
        // execute runs on the AsyncTask background thread, and the response is handled on the UI
        // thread in onPostExecute.
        postTask = new AsyncTask()
        {
            private DefaultHttpClient client;

            @Override
            protected Object doInBackground(Object... params)
            {
                HttpPost post = (HttpPost) params[0];
                client = (DefaultHttpClient) params[1];
                try
                {
                    return client.execute(post);
                }
                catch (ClientProtocolException e)
                {
                    e.printStackTrace();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
                // Reached only when execute threw; on success the connection manager is shut down
                // in onPostExecute instead.
                client.getConnectionManager().shutdown();
                return null;
            }

            @Override
            protected void onPostExecute(Object result)
            {
                HttpResponse response = (HttpResponse) result;
                // A null result from a failed request leaves the page as it was.
                if (null != response)
                {
                    int statusCode = response.getStatusLine().getStatusCode();
                    syncCookies(client);
                    String status = String.valueOf(statusCode);
                    // 3xx重定向时交给WebView加载新地址
                    if (status.length() > 1 && '3' == status.charAt(0))
                    {
                        String location = null;
                        Header[] headers = response.getHeaders("location");
                        if (null != headers && headers.length > 0)
                        {
                            location = headers[0].getValue();
                        }
                        if (null != location)
                        {
                            StringBuilder builder = new StringBuilder();
                            // Only Location values that do not begin with http go through
                            // resolveUrl against baseUrl.
                            if (location.indexOf("http") != 0 && location.indexOf("https") != 0)
                            {
                                builder.append(resolveUrl(baseUrl, location));
                            }
                            else
                            {
                                builder.append(location);
                            }
                            client.getConnectionManager().shutdown();
                            webView.loadUrl(builder.toString());
                            return;
                        }
                    }
                    loadResponse(response);
                    client.getConnectionManager().shutdown();
                }
            }
        }.execute(httpPost, httpClient);
    }

    /**
     * 将响应内容显示到WebView中
     * @param response
     */
    private void loadResponse(HttpResponse response)
    {
        try
        {
            // Reads the body line by line, ending each line with CRLF, and closes the stream even
            // when reading fails.
            InputStream content = response.getEntity().getContent();
            BufferedReader reader = new BufferedReader(new InputStreamReader(content));
            StringBuilder builder = new StringBuilder();
            try
            {
                String line;
                while ((line = reader.readLine()) != null)
                {
                    builder.append(line + "\r\n");
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            finally
            {
                try
                {
                    content.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            String html = builder.toString();
            if (null != webView)
            {
                // baseUrl is the base for relative links in the loaded HTML, which is declared as
                // utf-8.
                webView.loadDataWithBaseURL(baseUrl, html, "text/html", "utf-8", null);
            }
        }
        catch (IllegalStateException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 将HttpClient中的Cookie同步到WebView
     * @param client
     * @return 是否有Cookie被同步
     */
    private boolean syncCookies(DefaultHttpClient client)
    {
        boolean synced = false;
        // Copies each client cookie into the WebView CookieManager, using domain plus path as the
        // URL and name=value as the cookie string; returns false when the store is empty.
        List<Cookie> cookies = client.getCookieStore().getCookies();
        if (cookies.size() > 0)
        {
            CookieSyncManager.createInstance(getContext());
            CookieManager cookieManager = CookieManager.getInstance();
            for (int i = 0; i < cookies.size(); i++)
            {
                Cookie cookie = cookies.get(i);
                cookieManager.setCookie(cookie.getDomain() + cookie.getPath(), cookie.getName() + "=" + cookie.getValue());
            }
            synced = true;
        }
        return synced;
    }

    private void cancelTask()
    {
        if (null != postTask)
        {
            // Cancels with interruption allowed and drops the reference, so a second call does
            // nothing.
            postTask.cancel(true);
            postTask = null;
        }
    }

    private void clearSessionCookie()
    {
        CookieSyncManager.createInstance(getContext());
        // Removes session cookies only; persistent cookies stay in the WebView store.
        CookieManager.getInstance().removeSessionCookie();
    }

    /**
     * 发送短信
     * @param context
     * @param contactNo
     * @param message
     */
    public void sendSms(Context context, String contactNo, String message)
    {
        SmsManager smsManager = SmsManager.getDefault();
        // divideMessage splits the text into parts, which are sent as one multipart message. The
        // single PendingIntent goes in the fourth argument, the sent-intent list, so
        // SMS_SENT_ACTION reaches smsSentReceiver. The last list is empty, so no delivery report
        // is requested.
        ArrayList<String> textMessages = smsManager.divideMessage(message);
        ArrayList<PendingIntent> piListSendMsg = new ArrayList<PendingIntent>(1);
        ArrayList<PendingIntent> piListDeliverdMsg = new ArrayList<PendingIntent>(1);
        piListDeliverdMsg.add(PendingIntent.getBroadcast(context, 0,
                new Intent(SMS_SENT_ACTION), 0));
        smsManager.sendMultipartTextMessage(contactNo, null, textMessages, piListDeliverdMsg, piListSendMsg);
    }

    @Override
    protected void initViews(View view)
    {
        progressBar = (ProgressBar) view.findViewById(ResFactory.id.progressBar);
        LinearLayout content = (LinearLayout) findViewById(ResFactory.id.content);
        // The WebView is built in code and added to the content layout to fill it; JavaScript is
        // on, and once onShow sets PayChromeClient, alert and confirm calls reach it.
        webView = new WebView(getContext());
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setVerticalScrollBarEnabled(true);
        // 获取浏览地址
        baseUrl = AccountManager.getInstance().getPayUrl(getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        // 缓存模式
        webView.getSettings().setCacheMode(WebSettings.LOAD_NORMAL);
        content.addView(webView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));
    }

    private boolean orderUsed = false;
    
    /**
     * 加载支付页面，并提交商品信息或代付订单号。
     */
	@Override
    protected void onShow(boolean animate, int toId)
    {
        if (null != this.webView)
        {
            this.webView.requestFocus();
		}
		// This extra is removed on every show, animated or not.
		ActivityRouter.getIntent().removeExtra("ND2Bean91ManageView_smsValueParam");
		// The download listener, both clients and the first page load are set up only on an
		// animated show.
		if (animate)
		{
            webView.setDownloadListener(new DownloadListener()
            {
                public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength)
                {
                    // Downloads go to whatever activity handles ACTION_VIEW for the URL; the
                    // WebView does not fetch them itself.
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri); 
                    webView.getContext().startActivity(intent);
                }
            });
			webViewClient = new PayWebViewClient();
			webView.setWebViewClient(webViewClient);
			webView.setWebChromeClient(new PayChromeClient()); // 配置此项将导致onJsAlert方法回调
			byte[] data = null;

			// A present message 5001 means sendOrderSerial queued an agency order serial; without
			// it, this is the purchase or recharge flow.
			PropertyBag propertyBag = ActivityRouter.getMessage(5001);
			if (null == propertyBag)
			{
				// The flag is read once and then removed from the shared intent, so a later show
				// reads false unless the extra is set again.
				payAfterRecharge = ActivityRouter.getIntent()
						.getBooleanExtra(
								"SNSBalanceNoEnoughView_payAfterRecharge",
								false);
				// 移除该参数
				ActivityRouter.getIntent().removeExtra("SNSBalanceNoEnoughView_payAfterRecharge");
				// Ver is 2 when payAfterRecharge is true and 1 otherwise; the agency path uses 3.
				if (payAfterRecharge)
				{
					baseUrl += "&Ver=2";
				}
				else
				{
					baseUrl += "&Ver=1";
				}

				Intent intent = ActivityRouter.getIntent();
                NdBuyInfo buyInfo;
                // A pending buy info from BuyInfoHolder takes precedence over the productInfo
                // parcelable in the intent.
                if (BuyInfoHolder.hasPending())
                {
                    buyInfo = BuyInfoHolder.getPendingBuyInfo();
                }
                else
                {
                    buyInfo = (NdBuyInfo) intent.getParcelableExtra("productInfo");
                }
				// Without product data the page is loaded by GET; with it, the fields below are
				// packed and sent by POST.
				if (null == buyInfo)
				{
					data = null;
					webView.loadUrl(baseUrl);
				}
				else
				{
					JSONObject jsonObject;
					try
					{
						jsonObject = new JSONObject();
						// Serial, id, name, both prices, count and description go into the JSON,
						// which a RequestPacket built with (byte) 2 and (short) -1 packs before
						// posting.
						jsonObject.put("CooOrderSerial", buyInfo.getSerial());
						jsonObject.put("ProductId", buyInfo.getProductId());
						jsonObject.put("ProductName", buyInfo.getProductName());
						jsonObject.put("ProductPrice", buyInfo.getProductPrice());
						jsonObject.put("ProductOrginalPrice", buyInfo.getProductOrginalPrice());
						jsonObject.put("ProductCount", buyInfo.getCount());
						jsonObject.put("PayDescription", buyInfo.getDescription());

						RequestPacket packet = new RequestPacket((byte) 2,
								(short) -1, getContext());
						data = packet.pack(jsonObject.toString().getBytes("utf-8"));

						webView.postUrl(baseUrl, data);
					}
					catch (Exception e)
					{
						// Any failure while building or packing the body leaves the WebView with
						// no page load.
						e.printStackTrace();
					}
				}
			}
			else
			{
				if (null != propertyBag)
				{
					// The agency order path always appends Ver=3.
					baseUrl += "&Ver=3";

					// The message is removed right after reading, so the serial is posted only
					// once.
					String orderSerial = (String) propertyBag.getValue("OrderSerial");
					// 清除消息
					ActivityRouter.removeMessage(5001);
					JSONObject jsonObject;
					try
					{
						jsonObject = new JSONObject();
						jsonObject.put("AgencyBuyOrderSerial", orderSerial);
						// The body holds only AgencyBuyOrderSerial, packed with (byte) 0 where the
						// product path uses (byte) 2.
						RequestPacket packet = new RequestPacket(
								(byte) 0,
								(short) -1, getContext());
						data = packet.pack(jsonObject.toString().getBytes(
								"utf-8"));
						webView.postUrl(baseUrl, data);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}

				}

			}
		}
	}

    /**
     * Back is always consumed: after an order has been used it finishes every screen, otherwise it
     * goes back one step, the same rule BackToClient follows.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean handled;
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                if (orderUsed)
                {
                    ActivityRouter.finishAll();
                }
                else
                {
                    ActivityRouter.goBack((PropertyBag) null);
                }
                handled = true;
                break;
            default:
                handled = super.onKeyDown(keyCode, event);
                break;
        }
        return handled;
    }
    
	// 处理页面的JS对话框、关闭窗口及加载进度
	class PayChromeClient extends WebChromeClient
	{
		/**
		 * A page that closes its window goes back one step, whatever the value of orderUsed.
		 */
		public void onCloseWindow(WebView window)
		{
			ActivityRouter.goBack((PropertyBag) null);

		}

        // 将onJsAlert方法调用的alert全部替换成自定义dialog
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
        {
            // The dialog cannot be cancelled, so OK is the only way out, and it calls
            // result.confirm(), which lets the blocked script continue.
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setMessage(message)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            result.confirm();
                        }
                    });
            builder.setCancelable(false);
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
            return true;
        }
        
        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setMessage(message);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
            {   
                public void onClick(DialogInterface dialog, int which)
                {   
                    result.confirm();
                }   
            });
            // Cancel sits in the neutral slot and calls result.cancel(), so the page's confirm()
            // returns false; with the dialog not cancelable, one of the two buttons always
            // answers.
            builder.setNeutralButton(android.R.string.cancel, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    result.cancel();
                }
            });
            builder.setCancelable(false);
            builder.show().setCanceledOnTouchOutside(false);
            return true;
        }
        
        
        @Override
        public void onProgressChanged(WebView view, int newProgress)
        {
            // The bar shows for progress 0 to 99 and hides at 100.
            if (newProgress >=0 && newProgress < 100)
            {
                progressBar.setVisibility(View.VISIBLE);
            }
            else
            {
                progressBar.setVisibility(View.GONE);
            }
        }
	}

	/**
	 * 监听器 响应某些消息
	 * 
	 */
	class PayWebViewClient extends WebViewClient
	{

		@Override
		public void onPageFinished(WebView view, String url)
		{
			// 页面完成
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			// 网页开始加载
			super.onPageStarted(view, url, favicon);
			// In pay-after-recharge mode every page start sets an existing status 2 to -4004,
			// unless it is already -6004 from a successful SMS send.
			if (payAfterRecharge && StatisticsReporter.hasStatus(2))
			{
				if (-6004 != StatisticsReporter.getStatus(2))
				{
					StatisticsReporter.setStatus(2, -4004);
				}
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// Action names are matched as substrings anywhere in the URL, and the first match in
			// this order wins. Action URLs return true, so the WebView does not navigate to them;
			// DownApp returns the prompt's answer instead.
			boolean result = true;
			// orderUsed can only change from false to true here.
			orderUsed = (url.indexOf(ORDER_SN_USED_PARAM) != -1) ? true : orderUsed;
			// 如果是查看消费记录
            if (url.indexOf(UrlConstants.ACTION_PREFIX + "QueryConsumeRecord") != -1)
            {
                // 跳转到查询消费记录界面
                ActivityRouter.sendMessage(1107, null);
            }
			else if (url.indexOf(UrlConstants.ACTION_PREFIX + "QueryCreditRecord") != -1)
			{
				// 跳转到赠送记录界面
                ActivityRouter.sendMessage(1112, null);
			}
            else if (url.indexOf(UrlConstants.ACTION_PREFIX + "BackToClient") != -1)
            {
                // 完成回调函数，传送至终端处理对应消息
                if (orderUsed)
                {
                    ActivityRouter.finishAll();
                }
                else
                {
                    ActivityRouter.goBack((PropertyBag) null);
                }
            }
            else if (url.indexOf(UrlConstants.ACTION_PREFIX + "SmsSend") != -1)
			{
                // 发送短信
                String[] temp = url.split("&");
				// Cleared so values from a previous SmsSend cannot carry over; the parameters come
				// from splitting the URL on &.
				urlParams.clear();
                for (String param : temp)
				{
                	
                	// 短信内容
					if (param.indexOf("Text=") != -1)
					{
						// Everything after the key is URL-decoded: Text=pay%201 splits into "" and
						// "pay%201", which decodes to "pay 1".
						String[] subtemp = param.split("Text=", -1);
						urlParams.put("Text", URLDecoder.decode(subtemp[1]));
                        
					}

					// 接收手机号
					else if (param.indexOf("SPNo=") != -1)
					{
						String[] subtemp = param.split("SPNo=", -1);
						urlParams.put("SPNo", URLDecoder.decode(subtemp[1]));
                        
					}
					// 下一步的URL地址
					else if (param.indexOf("ReturnUrl=") != -1)
					{
						String[] subtemp = param.split("ReturnUrl=", -1);
						urlParams.put("ReturnUrl", URLDecoder.decode(subtemp[1]));
					}
                    
				}

				// The confirm dialog appears only when both number and text are non-empty;
				// otherwise the URL is consumed and nothing happens.
				if (!TextUtils.isEmpty(urlParams.get("SPNo"))
						&& !TextUtils.isEmpty(urlParams.get("Text")))
				{
					IntentFilter filter = new IntentFilter();
					filter.addAction(SMS_SENT_ACTION);
					final String smsNo = urlParams.get("SPNo");
					final String smsText = urlParams.get("Text");
					// 发送前由用户确认接收号码及短信内容
					AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
					builder.setMessage(smsNo + "\n" + smsText);
					builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							// The receiver is registered only after the user confirms, immediately
							// before sending, so the result broadcast has a listener.
							getContext().registerReceiver(smsSentReceiver, new IntentFilter(SMS_SENT_ACTION));
							sendSms(getContext(), smsNo, smsText);
						}
					});
					// Cancel just closes the dialog; no SMS is sent and the receiver is never
					// registered.
					builder.setNegativeButton(android.R.string.cancel, null);
					builder.setCancelable(false);
					builder.show().setCanceledOnTouchOutside(false);
				}

			}
            else if (url.indexOf(UrlConstants.ACTION_PREFIX + "DownApp") != -1)
			{
				// 处理应用下载请求
                DownloadPrompt downPrompt = new DownloadPrompt();
                // The prompt's return value becomes this method's result, which decides whether
                // the WebView still loads the URL itself.
                result = downPrompt.onDownloadRequest(PayWebView.this, getContext(), url);
			}
            else if (url.indexOf(UrlConstants.ACTION_PREFIX + "CallPhone") != -1)
			{
                // 打电话
                String[] temp = url.split("&");
                String phoneNO = null;
                // Takes the first PhoneNo= parameter, decodes it and opens a tel URI with
                // ACTION_VIEW; if no number is found, or no activity handles the intent, nothing
                // happens.
                for (String param : temp)
                {
                    if (param.indexOf("PhoneNo=") != -1)
                    {
                        String[] subtemp = param.split("PhoneNo=", -1);
                        phoneNO = URLDecoder.decode(subtemp[1]);
                        break;
                    }
                }
                
                if (null != phoneNO)
                {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel://" + phoneNO));
                    try
                    {
                        ActivityRouter.getActivity().startActivity(intent);
                    }
                    catch (Exception e)
                    {
                        // 无法拨号时忽略
                    }
                }
            }
			else
			{
                // Any other URL gets the default WebViewClient decision, so the WebView loads it
                // itself.
                result = super.shouldOverrideUrlLoading(view, url);
			}

			return result;
		}

		/**
		 * Any certificate error cancels the load, and no dialog is shown.
		 */
		@Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
		{
            // 证书错误时终止加载
            handler.cancel();
		}
		
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
            super.onReceivedError(view, errorCode, description, failingUrl);
            
            // On a load error the frame's whole content, WebView included, is replaced by the
            // tokenCommon layout, which shows the error description.
            removeAllViews();
            addView(LayoutInflater.from(getContext()).inflate(ResFactory.layout.tokenCommon, null), new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
            TextView textView = (TextView) findViewById(ResFactory.id.textToken);
            textView.setText(description);
        }
	}
}
