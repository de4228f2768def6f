/*
 * Registers a third party with clientLogin 0, so the binding page loads the party's sign-in URL in
 * a WebView instead of the SDK's own form. The test fetches that URL's form by posting to it,
 * first with a wrong secret, which returns the form with a refusal. It then posts the right
 * secret, which answers with a redirect carrying a code. It passes the redirect target to the
 * page's WebViewClient and checks the binding on the server, in the list and in
 * ThirdPlatformPrefs.
 */
package com.nd.commplatform.pay.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A third party's account bound through its own sign-in page in the binding page's WebView; the
 * stand-in serves that page. Robolectric's WebView loads nothing, so the test is the browser: it
 * fetches the page the WebView was given, posts its form and hands the redirect to the page's
 * WebViewClient, as the WebView would.
 */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyBindContentTest extends PersonalCenterTestBase {

	/** Posts the sign-in form: the page it answers, or "redirect:" and where it sends the browser. */
	private static String post(String url, String form) throws Exception {
		// Redirects are not followed, so a 302 comes back as redirect: plus its Location instead
		// of the page it points to.
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setInstanceFollowRedirects(false);
		connection.setRequestMethod("POST");
		connection.setDoOutput(true);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		// Only 302 is treated as a redirect; any other status is read as a page.
		if (connection.getResponseCode() == 302) {
			return "redirect:" + connection.getHeaderField("Location");
		}
		// For error statuses such as 404, getInputStream throws an IOException, which fails the
		// test.
		try (InputStream in = connection.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void accountIsBoundThroughTheThirdPartysSignInPage() throws Exception {
		server.center.addThirdParty("8", "Pictr", 0).secrets.put("snap", "photo1");
		open("permit_manage");
		waitFor(() -> text("bind_hint").equals(string("bind_hint")));
		click("platform_row");
		clickRow("Pictr");
		assertTrue(page() instanceof ThirdPartyBindContent);
		// The WebView is expected as the first child of webContainer.
		WebView webView = (WebView) ((android.view.ViewGroup) view("webContainer")).getChildAt(0);
		waitFor(() -> shadowOf(webView).getLastLoadedUrl() != null);
		String login = shadowOf(webView).getLastLoadedUrl();

		assertTrue(post(login, "account=snap&secret=wrong").contains("Wrong account or secret."));
		String answer = post(login, "account=snap&secret=photo1");
		assertTrue(answer, answer.startsWith("redirect:"));
		// onPageStarted is called with the callback URL as a loading WebView would. That is how
		// the page receives the code and sends it to the server.
		shadowOf(webView).getWebViewClient().onPageStarted(webView, answer.substring("redirect:".length()), null);
		waitFor(() -> page() instanceof ThirdPartyBindPanel);
		assertEquals("snap", server.center.member(uin).thirdAccounts.get("8"));
		assertTrue(shows(string("bound")));
		// The bound account is also kept on the device under the party's type.
		assertEquals("snap", ThirdPlatformPrefs.getPlatformId(context, "8"));
	}
}
