/*
 * Exercises NdCommplatform's payment and shop calls end to end under Robolectric. setUp starts a
 * PlatformServer over StandInHttp, creates a fresh account and signs it in. Each test then drives
 * the SDK's own panels inside SNSControlCenterActivity. Pages the SDK would show in a WebView are
 * not rendered: PostingWebView captures the posted URL and body, and fetch, submit and link replay
 * them over HTTP as a browser would, feeding chosen links back through the WebViewClient.
 * Callbacks and UI work arrive on request threads and the main looper, so Result.await and until
 * alternate idling the looper with short sleeps. host tracks the live activity so tearDown can end
 * it before stopping the HTTP server.
 */
package com.nd.commplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.nd.commplatform.activity.SNSControlCenterActivity;
import com.nd.commplatform.entry.NdAppInfo;
import com.nd.commplatform.entry.NdBuyInfo;
import com.nd.commplatform.entry.NdCateInfo;
import com.nd.commplatform.entry.NdIcon;
import com.nd.commplatform.entry.NdLoginConfig;
import com.nd.commplatform.entry.NdPageList;
import com.nd.commplatform.entry.NdPagination;
import com.nd.commplatform.entry.NdPayResultInfo;
import com.nd.commplatform.entry.NdProductInfo;
import com.nd.commplatform.entry.NdProductOwnershipInfo;
import com.nd.commplatform.entry.NdProductUseResult;
import com.nd.commplatform.entry.NdPurchasedProductInfo;
import com.nd.commplatform.entry.NdSetEnum;
import com.nd.commplatform.entry.NdVirtualPayResult;
import com.nd.commplatform.pay.ui.AccountManager;
import com.nd.commplatform.pay.ui.NoticeFrame;
import com.nd.commplatform.pay.ui.PayRecordList;
import com.nd.commplatform.pay.ui.PayTipContent;
import com.nd.commplatform.pay.ui.PayWebView;
import com.nd.commplatform.pay.ui.PayWebView2;
import com.nd.commplatform.pay.ui.ProductBuyContent;
import com.nd.commplatform.pay.ui.ProductBuyView;
import com.nd.commplatform.pay.ui.PurchaseFrame;
import com.nd.commplatform.pay.ui.Res;
import com.nd.commplatform.pay.ui.ResourceIds;
import com.nd.commplatform.pay.ui.SessionState;
import com.nd.commplatform.pay.ui.WebViewContent;
import com.nd.commplatform.widget.NdPayRecordListItem;

import example.StandInHttp;
import example.platform.AccountCenter;
import example.platform.PlatformServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

/** Payment and shop calls of NdCommplatform against the platform stand-in, signed in as a new account. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NdCommplatformPayTest.PostingWebView.class)
public class NdCommplatformPayTest {
	/**
	 * The same id and key are given to the server and to initial, so the client and the server
	 * agree on the app.
	 */
	private static final int APP_ID = 101;
	private static final String APP_KEY = "00112233445566778899aabbccddeeff";

	/** Robolectric's WebView, keeping what the page code posts so that the test can post it as a browser does. */
	@Implements(WebView.class)
	public static class PostingWebView extends ShadowWebView {
		String postedUrl;
		byte[] postedData;

		/**
		 * Records the URL and body instead of loading them, so the page's POST can be replayed
		 * with fetch. The fields keep only the most recent post.
		 */
		@Implementation
		protected void postUrl(String url, byte[] data) {
			postedUrl = url;
			postedData = data;
		}
	}

	private Application context;
	private NdCommplatform platform;
	private StandInHttp http;
	private PlatformServer server;
	private String uin;
	/**
	 * The open control-center activity, or null. Tests set it to null after destroying it
	 * themselves, so tearDown does not destroy it twice.
	 */
	private ActivityController<SNSControlCenterActivity> host;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		http = new StandInHttp();
		server = new PlatformServer(APP_ID, APP_KEY, context.getString(R.string.app_name));
		server.start(http);
		uin = server.addAccount("buyer", "secret", "Buyer");
		SessionState.resetSession();
		platform = NdCommplatform.getInstance();
		NdAppInfo info = new NdAppInfo();
		info.setCtx(context);
		info.setAppId(APP_ID);
		info.setAppKey(APP_KEY);
		assertEquals(0, platform.initial(0, info));
		Result<Object> handshake = new Result<Object>();
		AccountManager.getInstance().startLogin(context, handshake);
		assertEquals(0, handshake.await());
		NdLoginConfig config = new NdLoginConfig();
		config.setUserName("buyer");
		config.setPassword("secret");
		Result<Object> login = new Result<Object>();
		AccountManager.getInstance().login(config, context, login, null);
		assertEquals(0, login.await());
		assertTrue(platform.isLogined());
		// a new account has not had its identity card checked
		AccountManager.getInstance().resetVerifyState();
	}

	@After
	public void tearDown() {
		if (host != null) {
			// Moves through pause, stop and destroy in lifecycle order, ending any panel before
			// the HTTP server is stopped.
			host.pause().stop().destroy();
		}
		http.stop();
	}

	/**
	 * Captures a single callback's code and data; a null code means the callback has not run yet.
	 */
	static class Result<T> extends NdCallbackListener<T> {
		Integer code;
		T data;

		@Override
		public void callback(int code, T data) {
			this.code = code;
			this.data = data;
		}

		/**
		 * Idles the main looper and sleeps 10 ms per round, for at most 1000 rounds (about 10 s of
		 * real time). If the callback never came, unboxing the null code throws
		 * NullPointerException and the test fails there.
		 */
		int await() throws InterruptedException {
			for (int i = 0; i < 1000 && code == null; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(10);
			}
			return code;
		}
	}

	/** Runs the main looper until the condition holds (requests answer on other threads). */
	private static void until(java.util.function.BooleanSupplier condition) throws InterruptedException {
		// Each round advances the main looper's clock by 20 ms, so delayed posts can run, and
		// sleeps 10 ms so request threads can answer. The assertion fails the test after 1000
		// rounds.
		for (int i = 0; !condition.getAsBoolean(); i++) {
			assertTrue(i < 1000);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(10);
		}
	}

	/** Starts the control center the SDK asked for and waits for the panel of that type. */
	private <T extends View> T open(Class<T> panel) throws InterruptedException {
		final Intent[] intent = new Intent[1];
		// Polls until the SDK has started an activity, keeping its intent so the host is built
		// from exactly that intent.
		until(() -> (intent[0] = shadowOf(context).getNextStartedActivity()) != null);
		// setup() runs create, start and resume, so the window exists before shown searches it.
		host = Robolectric.buildActivity(SNSControlCenterActivity.class, intent[0]).setup();
		return shown(panel);
	}

	private <T extends View> T shown(Class<T> panel) throws InterruptedException {
		// Searches from the decor view on every round, because panels are added after the activity
		// starts. The final find repeats the search to return the match.
		until(() -> find(host.get().getWindow().getDecorView(), panel) != null);
		return find(host.get().getWindow().getDecorView(), panel);
	}

	private static <T> T find(View view, Class<T> type) {
		// Searches depth first and returns the first view of the type that is also shown, so
		// hidden panels left in the tree are skipped. A matching ViewGroup is returned before its
		// own children are searched.
		if (type.isInstance(view) && view.isShown()) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				T found = find(group.getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** What a browser gets for the request: the page's HTML. */
	private static String fetch(String url, String contentType, byte[] body) throws Exception {
		// With a body, the request writes it using the given content type; without one, it is a
		// plain GET. An error status makes getInputStream throw, which fails the test.
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		if (body != null) {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", contentType);
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body);
			}
		}
		try (InputStream in = connection.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Submits the page's form with its hidden values and the given ones, as a browser does. */
	private static String submit(String pageUrl, String html, String... values) throws Exception {
		// Takes the first post form. The lazy (.*?) stops at the first closing tag, and without
		// DOTALL the whole form must sit on one line of the HTML.
		Matcher form = Pattern.compile("<form method=\"post\" action=\"([^\"]*)\">(.*?)</form>").matcher(html);
		assertTrue(html, form.find());
		StringBuilder body = new StringBuilder();
		// Hidden inputs are copied first and the caller's values after, each URL-encoded, as
		// name=value& pairs, with a trailing & left on. For example, values "Amount","100" append
		// Amount=100& after the hidden fields. Values must come in name/value pairs: an odd count
		// throws ArrayIndexOutOfBoundsException.
		Matcher hidden = Pattern.compile("<input type=\"hidden\" name=\"(\\w+)\" value=\"([^\"]*)\">").matcher(form.group(2));
		while (hidden.find()) {
			body.append(hidden.group(1)).append('=').append(java.net.URLEncoder.encode(hidden.group(2), "utf-8")).append('&');
		}
		for (int i = 0; i < values.length; i += 2) {
			body.append(values[i]).append('=').append(java.net.URLEncoder.encode(values[i + 1], "utf-8")).append('&');
		}
		// Resolves the form's action against the page URL, so a relative action posts back to the
		// same server.
		String action = new URL(new URL(pageUrl), form.group(1)).toString();
		return fetch(action, "application/x-www-form-urlencoded", body.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static String link(String html, String text) {
		// The text goes into the pattern unescaped, so it must contain no regex metacharacters.
		// The href of the first matching anchor is returned.
		Matcher link = Pattern.compile("<a href=\"([^\"]*)\">" + text + "</a>").matcher(html);
		assertTrue(html, link.find());
		return link.group(1);
	}

	/**
	 * A price of 2.5 times a count of 2 makes an order total of 5, which the 10 funded later
	 * covers.
	 */
	private NdBuyInfo order(String serial) {
		NdBuyInfo order = new NdBuyInfo();
		order.setSerial(serial);
		order.setProductId("gem-pack");
		order.setProductName("Gems");
		order.setProductPrice(2.5);
		order.setCount(2);
		order.setDesription("two packs");
		return order;
	}

	@Test
	public void uniPayRechargesWhenShortThenPaysAndShowsTheRecord() throws Exception {
		// Starts at 1 so that a later 0 or error code from the pay listener can be told apart from
		// no call at all.
		final int[] payCode = {1};
		NdBuyInfo free = order("S0");
		free.setProductPrice(0);
		// An order with a zero price is refused at once with -5.
		assertEquals(-5, platform.ndUniPay(free, context, code -> payCode[0] = code));

		// no balance: the recharge page gets the order, and its recharge is refused
		assertEquals(0, platform.ndUniPay(order("S1"), context, code -> payCode[0] = code));
		// open waits for the activity ndUniPay started. The recharge page is posted rather than
		// loaded, so the captured URL and body are fetched to get its HTML, which must mention
		// serial S1.
		PayWebView recharge = open(PayWebView.class);
		WebView web = find(recharge, WebView.class);
		PostingWebView browser = Shadow.extract(web);
		assertNotNull(browser.postedUrl);
		String page = fetch(browser.postedUrl, "text/html", browser.postedData);
		assertTrue(page, page.contains("S1"));
		String refused = submit(browser.postedUrl, page, "CardNo", "123", "CardPassword", "456", "Amount", "100");
		assertTrue(refused, refused.contains("充值未成功"));
		// Once the return link has gone through the WebViewClient and the host is destroyed, the
		// pay listener must hold -18004.
		browser.getWebViewClient().shouldOverrideUrlLoading(web, link(refused, "返回"));
		host.pause().stop().destroy();
		host = null;
		assertEquals(-18004, payCode[0]);
		Result<Boolean> paid = new Result<Boolean>();
		// The check itself answers code 0, and its data false says the order is still unpaid.
		platform.ndCheckPaySuccess("S1", context, paid);
		assertEquals(0, paid.await());
		assertFalse(paid.data);

		// funded: the purchase page pays it, the notice leads to the records
		server.billing.fund(uin, 10);
		// The same serial S1 is reused after funding. This time the SDK opens PurchaseFrame
		// instead of the recharge page.
		assertEquals(0, platform.ndUniPay(order("S1"), context, code -> payCode[0] = code));
		PurchaseFrame purchase = open(PurchaseFrame.class);
		purchase.findViewById(ResourceIds.id.pay_button).performClick();
		// the account has no pay password yet: the page has one set first
		AlertDialog password = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) password.findViewById(ResourceIds.id.dialog_input)).setText("abc123");
		// Confirming with abc123 lets the payment proceed, after which the notice panel appears.
		password.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		NoticeFrame notice = shown(NoticeFrame.class);
		notice.findViewById(ResourceIds.id.help_link).performClick();
		PayRecordList records = shown(PayRecordList.class);
		// The record list fills after the panel is shown, so the test waits for at least one row.
		until(() -> find(records, NdPayRecordListItem.class) != null);
		host.pause().stop().destroy();
		host = null;
		// Once the host is destroyed, the pay listener must hold 0.
		assertEquals(0, payCode[0]);
		paid = new Result<Boolean>();
		platform.ndCheckPaySuccess("S1", context, paid);
		assertEquals(0, paid.await());
		assertTrue(paid.data);
		Result<NdPayResultInfo> info = new Result<NdPayResultInfo>();
		// The result info for S1 must report success and carry the product id from the order.
		platform.ndSearchPayResultInfo("S1", context, info);
		assertEquals(0, info.await());
		assertTrue(info.data.isSuccess());
		assertEquals("gem-pack", info.data.getGoodsId());
	}

	/**
	 * Page 1 with 10 items per page, enough for the single product and purchase used in these
	 * tests.
	 */
	private static NdPagination firstPage() {
		NdPagination page = new NdPagination();
		page.setPageIndex(1);
		page.setPageSize(10);
		return page;
	}

	@Test
	public void shopInOwnCurrencyRefusesUnpaidThenSellsUsesAndRecords() throws Exception {
		server.billing.useOwnCurrency("Gold", "", 10);
		server.billing.addCategory("c1", "Potions");
		server.billing.addProduct("c1", "potion", "Potion", 2, 1.5, 4, 0, 3);
		server.billing.setPromotion("Potions at 1.5");
		Result<List<NdCateInfo>> categories = new Result<List<NdCateInfo>>();
		platform.ndGetCategoryList(context, categories);
		assertEquals(0, categories.await());
		assertEquals("Potions", categories.data.get(0).getCateName());
		Result<NdPageList<NdProductInfo>> products = new Result<NdPageList<NdProductInfo>>();
		platform.ndGetCommodityList("c9", 0, 0, firstPage(), context, products);
		// An unknown category id, c9, must fail with ND_COM_PLATFORM_ERROR_INVALID_PRODUCT_CATE.
		assertEquals(NdErrorCode.ND_COM_PLATFORM_ERROR_INVALID_PRODUCT_CATE, products.await());
		products = new Result<NdPageList<NdProductInfo>>();
		// The category id is taken from the list call rather than written as c1, so the test
		// checks that the id the SDK reports is accepted back.
		platform.ndGetCommodityList(categories.data.get(0).getCateId(), 0, 0, firstPage(), context, products);
		assertEquals(0, products.await());
		NdProductInfo potion = products.data.getList().get(0);
		assertEquals(1.5, potion.getSalePrice(), 0);
		Result<String> promotion = new Result<String>();
		platform.ndGetAppPromotion(context, promotion);
		assertEquals(0, promotion.await());
		assertEquals("Potions at 1.5", promotion.data);
		Result<NdIcon> icon = new Result<NdIcon>();
		// The icon call is given the product's checksum and must return an image carrying the same
		// checksum.
		platform.ndGetProductIcon("potion", potion.getCheckSum(), 2, context, icon);
		assertEquals(0, icon.await());
		assertEquals(potion.getCheckSum(), icon.data.getCheckSum());
		assertNotNull(icon.data.getImg());

		// no gold: the purchase is refused, the gold recharge page refuses too, the product is not owned
		Result<NdVirtualPayResult> bought = new Result<NdVirtualPayResult>();
		// A count of 0 is refused with -5. The count-2 call is accepted and goes on to show a
		// dialog offering a recharge.
		assertEquals(-5, platform.ndBuyCommodity("potion", "2 potions", 0, context, bought));
		assertEquals(0, platform.ndBuyCommodity("potion", "2 potions", 2, context, bought));
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// Accepting the dialog opens a recharge page that is loaded rather than posted, so its
		// last loaded URL is fetched with GET.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		WebView web = find(open(WebViewContent.class), WebView.class);
		PostingWebView browser = Shadow.extract(web);
		String page = fetch(browser.getLastLoadedUrl(), null, null);
		assertTrue(page, page.contains("Gold"));
		String refused = submit(browser.getLastLoadedUrl(), page, "CardNo", "1", "CardPassword", "2", "Amount", "10");
		browser.getWebViewClient().shouldOverrideUrlLoading(web, link(refused, "返回"));
		host.pause().stop().destroy();
		host = null;
		// Leaving the recharge page without paying must end the purchase with
		// ND_COM_PLATFORM_ERROR_EXIT_FROM_RECHARGE.
		assertEquals(NdErrorCode.ND_COM_PLATFORM_ERROR_EXIT_FROM_RECHARGE, bought.await());
		Result<NdProductOwnershipInfo> owned = new Result<NdProductOwnershipInfo>();
		platform.ndGetUserProduct("potion", context, owned);
		assertEquals(0, owned.await());
		assertFalse(owned.data.hasOwnership());

		// funded: bought, owned with 6 uses, 2 used, and in the records
		server.billing.fundCurrency(uin, 10);
		Result<Double> balance = new Result<Double>();
		platform.ndGetVirtualBalance(context, balance);
		assertEquals(0, balance.await());
		assertEquals(10, balance.data, 0);
		bought = new Result<NdVirtualPayResult>();
		platform.ndBuyCommodity("potion", "2 potions", 2, context, bought);
		assertEquals(0, bought.await());
		balance = new Result<Double>();
		platform.ndGetVirtualBalance(context, balance);
		assertEquals(0, balance.await());
		// The balance goes from 10 to 7: two potions at a sale price of 1.5 cost 3.
		assertEquals(7, balance.data, 0);
		Result<NdPageList<NdPurchasedProductInfo>> mine = new Result<NdPageList<NdPurchasedProductInfo>>();
		platform.ndGetUserProductList(firstPage(), context, mine);
		assertEquals(0, mine.await());
		// The purchase leaves 6 remaining uses; ndUseHolding takes 2, leaving the 4 checked below.
		assertEquals(6, mine.data.getList().get(0).getProductAuthInfo().getRemainCnt());
		Result<NdProductUseResult> used = new Result<NdProductUseResult>();
		platform.ndUseHolding("potion", 2, null, context, used);
		assertEquals(0, used.await());
		assertTrue(used.data.isSuccess());
		owned = new Result<NdProductOwnershipInfo>();
		platform.ndProductIsPayed("potion", context, owned);
		assertEquals(0, owned.await());
		assertTrue(owned.data.hasOwnership());
		assertEquals(4, owned.data.getAuthInfo().getRemainCnt());
		// CONSUME_RECORDS opens the record list, whose first row must name the potion.
		assertEquals(0, platform.ndEnterSetting(NdSetEnum.CONSUME_RECORDS, context));
		PayRecordList records = open(PayRecordList.class);
		until(() -> find(records, NdPayRecordListItem.class) != null);
		assertEquals("Potion", find(records, NdPayRecordListItem.class).nameView.getText().toString());
	}

	@Test
	public void shopIn91BeansRechargesWhenShortThenSellsThroughTheConfirmPage() throws Exception {
		server.billing.addCategory("c1", "Weapons");
		server.billing.addProduct("c1", "sword", "Sword", 3, 2, 2, 30, -1);
		platform.ndEnterVirtualShop("c1", 0, 0, context);
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// ndEnterVirtualShop first shows a choice dialog; picking item 0 leads to the shop panel.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ProductBuyView shop = open(ProductBuyView.class);
		assertEquals("Sword", ((TextView) shop.findViewById(ResourceIds.IdRes.productName)).getText().toString());
		assertTrue(shop.findViewById(ResourceIds.IdRes.productName).isShown() && shop.findViewById(ResourceIds.IdRes.buyButton).isShown());

		// no beans: the order goes to the recharge page, whose recharge is refused
		shop.findViewById(ResourceIds.IdRes.buyButton).performClick();
		// With no beans, the buy button moves to the recharge WebView inside the same host, so
		// shown is used instead of open.
		PayWebView recharge = shown(PayWebView.class);
		WebView web = find(recharge, WebView.class);
		PostingWebView browser = Shadow.extract(web);
		String page = fetch(browser.postedUrl, "text/html", browser.postedData);
		assertTrue(page, page.contains("Sword"));
		assertTrue(submit(browser.postedUrl, page, "CardNo", "1", "CardPassword", "2", "Amount", "5").contains("充值未成功"));
		browser.getWebViewClient().shouldOverrideUrlLoading(web, "ndclient://BackToClient");
		Result<NdProductOwnershipInfo> owned = new Result<NdProductOwnershipInfo>();
		platform.ndProductIsExpired("sword", context, owned);
		assertEquals(0, owned.await());
		assertFalse(owned.data.hasOwnership());

		// funded: the confirm page buys it for 30 days, and the tip page leads to the records
		server.billing.fund(uin, 5);
		// After funding 5, buying goes through the ProductBuyContent confirm panel.
		shown(ProductBuyView.class).findViewById(ResourceIds.IdRes.buyButton).performClick();
		shown(ProductBuyContent.class).findViewById(Res.IdRes.buyButton).performClick();
		// the purchase asks for the real-name card first
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// The real-name card dialog is taken as the latest AlertDialog once it is showing; its
		// text field is filled in and confirmed.
		AlertDialog card = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) card.findViewById(Res.IdRes.inputDialogEdit)).setText("11010119900101123X");
		card.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The tip panel's service link opens the records, whose first row must name the sword.
		shown(PayTipContent.class).findViewById(Res.IdRes.serviceLink).performClick();
		PayRecordList records = shown(PayRecordList.class);
		until(() -> find(records, NdPayRecordListItem.class) != null);
		assertEquals("Sword", find(records, NdPayRecordListItem.class).nameView.getText().toString());
		owned = new Result<NdProductOwnershipInfo>();
		platform.ndProductIsExpired("sword", context, owned);
		assertEquals(0, owned.await());
		assertTrue(owned.data.hasOwnership());
		// A product bought for a term carries an end time once it is owned.
		assertNotNull(owned.data.getAuthInfo().getEndTime());
	}

	@Test
	public void firstBuyAsksForThePayPasswordAfterTheCardCheckBeforeBuying() throws Exception {
		// The member already has pay password pay123 and canPayPassword "1". The account is funded
		// with 5 before the shop opens, so only the password stands between the card check and the
		// purchase.
		AccountCenter.Member buyer = server.center.member(uin);
		buyer.payPassword = "pay123";
		buyer.canPayPassword = "1";
		server.billing.addCategory("c1", "Weapons");
		server.billing.addProduct("c1", "sword", "Sword", 3, 2, 2, 30, -1);
		server.billing.fund(uin, 5);
		platform.ndEnterVirtualShop("c1", 0, 0, context);
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		open(ProductBuyView.class).findViewById(ResourceIds.IdRes.buyButton).performClick();
		shown(ProductBuyContent.class).findViewById(Res.IdRes.buyButton).performClick();
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog card = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) card.findViewById(Res.IdRes.inputDialogEdit)).setText("11010119900101123X");
		card.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// the card is accepted: the pay password is asked next, and nothing is bought yet
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != card
				|| find(host.get().getWindow().getDecorView(), PayTipContent.class) != null);
		// The wait ends when a new dialog replaces the card dialog or the tip panel appears.
		// Requiring a different dialog that is showing proves the password is asked for before
		// anything is bought.
		AlertDialog password = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(card, password);
		assertTrue(password.isShowing());
		Result<NdProductOwnershipInfo> owned = new Result<NdProductOwnershipInfo>();
		// Ownership is checked while the password dialog is still open, so no purchase can have
		// happened yet.
		platform.ndProductIsExpired("sword", context, owned);
		assertEquals(0, owned.await());
		assertFalse(owned.data.hasOwnership());

		// the right password buys it
		((EditText) password.findViewById(Res.IdRes.inputDialogEdit)).setText("pay123");
		password.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shown(PayTipContent.class);
		owned = new Result<NdProductOwnershipInfo>();
		platform.ndProductIsExpired("sword", context, owned);
		assertEquals(0, owned.await());
		assertTrue(owned.data.hasOwnership());
	}

	@Test
	public void webPagesRefuseRechargesAndPayCoinsOnceFunded() throws Exception {
		// A plain recharge entry loads its page. The card recharge of Amount 50 is refused, and
		// the test closes the host itself.
		assertEquals(0, platform.ndEnterRecharge(0, null, context));
		PayWebView recharge = open(PayWebView.class);
		PostingWebView page = Shadow.extract(find(recharge, WebView.class));
		String form = fetch(page.getLastLoadedUrl(), null, null);
		assertTrue(submit(page.getLastLoadedUrl(), form, "CardNo", "1", "CardPassword", "2", "Amount", "50")
				.contains("充值未成功"));
		host.pause().stop().destroy();
		host = null;

		// 20 coins at 10 a bean cost 2 beans: refused without them, paid once funded
		server.billing.useOwnCurrency("Gold", "", 10);
		// The coin order is posted to PayWebView2. The same fetched order form is submitted twice:
		// once refused, and once after funding 5 beans.
		assertEquals(0, platform.ndUniPayForCoin("C1", 20, "20 gold", context));
		WebView web = find(open(PayWebView2.class), WebView.class);
		PostingWebView browser = Shadow.extract(web);
		String order = fetch(browser.postedUrl, "text/html", browser.postedData);
		assertTrue(submit(browser.postedUrl, order).contains("余额不足"));
		server.billing.fund(uin, 5);
		String paid = submit(browser.postedUrl, order);
		assertTrue(paid, paid.contains("支付成功"));
		browser.getWebViewClient().shouldOverrideUrlLoading(web, link(paid, "返回"));
		// Passing the return link from a paid page finishes the host activity.
		assertTrue(host.get().isFinishing());
		Result<Boolean> success = new Result<Boolean>();
		platform.ndCheckPaySuccess("C1", context, success);
		assertEquals(0, success.await());
		assertTrue(success.data);
		Result<Double> balance = new Result<Double>();
		platform.ndGetVirtualBalance(context, balance);
		assertEquals(0, balance.await());
		// The new account's balance now reads 20: the coins just bought.
		assertEquals(20, balance.data, 0);
	}
}
