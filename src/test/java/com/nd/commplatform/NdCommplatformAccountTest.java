/*
 * Drives the NdCommplatform facade's account calls for a user the base class has already signed
 * in, against the platform server the base class runs. The server, uin, context, waitFor and
 * restartServer members all come from that base class. Each test seeds server state, makes one or
 * more facade calls, then blocks on a Result listener until its callback has run. It then checks
 * the result code and value, or what the server recorded. Tests that reset SessionState and then
 * sign in again check that a saved session id, or the device's stored login, restores the same
 * uin.
 */
package com.nd.commplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;

import com.nd.commplatform.entry.NdIcon;
import com.nd.commplatform.entry.NdMyUserInfoDetail;
import com.nd.commplatform.entry.NdNewAppVersionInfo;
import com.nd.commplatform.entry.NdSetEnum;
import com.nd.commplatform.entry.NdSex;
import com.nd.commplatform.entry.NdUserInfo;
import com.nd.commplatform.pay.ui.PersonalCenterTestBase;
import com.nd.commplatform.pay.ui.SessionState;

import example.platform.AccountCenter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** The facade's account calls against the platform stand-in, for a signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class NdCommplatformAccountTest extends PersonalCenterTestBase {

	/**
	 * Captures a single callback. A null code means the callback has not run yet. A listener that
	 * is reused would see the earlier code at once, which is why every call below gets a new
	 * Result.
	 */
	static class Result<T> extends NdCallbackListener<T> {
		Integer code;
		T value;

		@Override
		public void callback(int code, T value) {
			this.code = code;
			this.value = value;
		}

		/**
		 * Waits through the base class's waitFor until the callback has set code, then fails
		 * unless the code equals expected. For example, await(0) checks for success and
		 * await(NdErrorCode.ND_COM_SMSCODE_ERROR) checks for a refused code. It returns the
		 * delivered value so the caller can assert on it.
		 */
		T await(int expected) throws InterruptedException {
			waitFor(() -> code != null);
			assertEquals(expected, code.intValue());
			return value;
		}
	}

	/**
	 * The facade is a singleton, so this is the same instance that holds the sign-in state the
	 * base class set up.
	 */
	private final NdCommplatform platform = NdCommplatform.getInstance();

	@Test
	public void userInfoAndPortraits() throws Exception {
		// The second member gets sex "2" and a 40×40 PNG photo. The detail call must map "2" to
		// NdSex.Female, and both portrait calls must return something 40 pixels wide.
		String uin2 = server.addAccount("user2", "pass2", "Second");
		AccountCenter.Member second = server.center.member(uin2);
		second.sex = "2";
		Bitmap face = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		face.compress(Bitmap.CompressFormat.PNG, 100, png);
		second.photo = png.toByteArray();

		// Marks external storage as mounted before the detail and portrait calls, whose path
		// results are read back below as files.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Result<NdUserInfo> other = new Result<NdUserInfo>();
		platform.ndGetUserInfoDetail(uin2, 1, context, other);
		NdUserInfo info = other.await(0);
		assertEquals("Second", info.getNickName());
		assertEquals(NdSex.Female, info.getSex());

		assertEquals(uin, platform.ndGetMyInfo().getNdMyBaseInfo().getUin());
		Result<NdMyUserInfoDetail> mine = new Result<NdMyUserInfoDetail>();
		// The call itself returns 0 when the request is accepted; the detail arrives later through
		// the listener.
		assertEquals(0, platform.ndGetMyInfoDetail(context, mine));
		assertEquals("Nick", mine.await(0).getUserInfo().getNickName());

		Result<NdIcon> portrait = new Result<NdIcon>();
		// The checksum from the detail call selects the stored photo. Both the in-memory icon and
		// the file at the returned path must decode to the 40-pixel-wide image.
		platform.ndGetPortrait(uin2, info.getCheckSum(), context, portrait);
		assertEquals(40, portrait.await(0).getImg().getWidth());
		Result<String> path = new Result<String>();
		platform.ndGetPortraitPath(uin2, 1, info.getCheckSum(), context, path);
		assertEquals(40, BitmapFactory.decodeFile(path.await(0)).getWidth());
		Result<String> none = new Result<String>();
		// This uses the signed-in user, for whom this test stores no photo, and a fixed checksum.
		// The returned path must still name an existing file.
		platform.ndGetPortraitPath(uin, 1, "ffffffffffffffffffffffffffffffff", context, none);
		assertTrue(new File(none.await(0)).isFile());
		assertNotNull(platform.ndGetDefaultPhoto(1, context));
	}

	@Test
	public void phoneBindingCalls() throws Exception {
		// With asksToBindPhone set, the first check must answer FALSE. The flow then sends an SMS
		// code, rejects a wrong code, accepts the code the server recorded for the number, and
		// finally reports the account as bound.
		server.center.asksToBindPhone = true;
		Result<Boolean> bound = new Result<Boolean>();
		platform.ndHasBindPhoneNumber(context, bound);
		assertEquals(Boolean.FALSE, bound.await(0));

		Result<Object> sent = new Result<Object>();
		platform.ndSendBindSMSCode("13800000000", context, sent);
		sent.await(0);
		Result<String> wrong = new Result<String>();
		platform.ndBindPhoneNumber("000000x", "13800000000", context, wrong);
		wrong.await(NdErrorCode.ND_COM_SMSCODE_ERROR);
		Result<String> right = new Result<String>();
		platform.ndBindPhoneNumber(server.center.codeSentTo("13800000000"), "13800000000", context, right);
		right.await(0);

		Result<Boolean> now = new Result<Boolean>();
		platform.ndHasBindPhoneNumber(context, now);
		assertEquals(Boolean.TRUE, now.await(0));
	}

	@Test
	public void versionCheckAndThePagesTheCallsOpen() throws Exception {
		// Publishing version 3 with a 10-byte package makes the update check report "3" and a size
		// of 10.
		server.center.publishUpdate(context.getPackageName(), 3, "Mtbb", new byte[10]);
		Result<NdNewAppVersionInfo> version = new Result<NdNewAppVersionInfo>();
		platform.ndCheckVersionUpdate(context, version);
		NdNewAppVersionInfo newest = version.await(0);
		assertEquals("3", newest.getNewVersion());
		assertEquals(10, newest.getSoftSize());

		// Each page call returns 0 and starts an activity whose intent_view extra must equal the
		// value pinned here for that call.
		assertEquals(0, platform.ndEnterSetting(NdSetEnum.SET_PERSON_INFO, context));
		assertEquals(1108, shadowOf(context).getNextStartedActivity().getIntExtra("intent_view", 0));
		assertEquals(0, platform.ndUserFeedback(context));
		assertEquals(602, shadowOf(context).getNextStartedActivity().getIntExtra("intent_view", 0));
		assertEquals(0, platform.ndEnterBindPhoneNumber(1, "13800000000", context));
		assertEquals(4001, shadowOf(context).getNextStartedActivity().getIntExtra("intent_view", 0));
		// Guest registration with an empty string and a null listener is refused with -1.
		assertEquals(-1, platform.ndGuestRegist(context, "", null));
	}

	@Test
	public void signInWithTheSessionOfASignedInAccount() throws Exception {
		// The session id is saved before resetSession clears local state, so it can be handed back
		// to ndLoginBySessionId.
		String session = platform.getSessionId();
		SessionState.resetSession();
		SessionState.deviceId = null;
		assertEquals(-5, platform.ndLoginBySessionId("", context, null));
		// Starts at 1, a value the test treats as "not yet called". The listener overwrites it
		// with the login result code.
		int[] login = {1};
		assertEquals(0, platform.ndLoginBySessionId(session, context, code -> login[0] = code));
		waitFor(() -> login[0] != 1);
		assertEquals(0, login[0]);
		assertEquals(uin, platform.getLoginUin());
		// Signing in by session keeps the same session id rather than producing a different one.
		assertEquals(session, platform.getSessionId());
	}

	@Test
	public void signInAgainTakesTheLoginOfTheDeviceWithoutTheLoginScreen() throws Exception {
		SessionState.resetSession();
		SessionState.deviceId = null;
		int[] login = {1};
		// With the local session reset, ndLoginEx still signs in as the base class's user. The
		// server must map the resulting session id back to that uin.
		platform.ndLoginEx(context, code -> login[0] = code);
		waitFor(() -> login[0] != 1);
		assertEquals(0, login[0]);
		assertEquals(uin, platform.getLoginUin());
		assertEquals(uin, server.uinOf(platform.getSessionId()));
	}

	@Test
	public void channelAndSharedContentReachThePlatform() throws Exception {
		Result<Object> channel = new Result<Object>();
		platform.ndSendChannel(context, channel);
		channel.await(0);
		// The share reaches the server after the call returns, so the test polls the member's
		// shares list. It then checks the text and that the image decodes 8 pixels wide.
		platform.ndShareToThirdPlatform(context, "My picture", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		List<AccountCenter.Share> shares = server.center.member(uin).shares;
		waitFor(() -> !shares.isEmpty());
		assertEquals("My picture", shares.get(0).content);
		byte[] image = shares.get(0).image;
		assertEquals(8, BitmapFactory.decodeByteArray(image, 0, image.length).getWidth());
	}

	@Test
	public void aSessionTheServerForgotIsToldToTheListenerOnce() throws Exception {
		int[] told = {0};
		// The listener adds 1 when called on the main looper and 100 otherwise. So told == 1
		// proves exactly one call, made on the main thread. A second call would give 2, and a call
		// from another thread would give 100 or more.
		platform.setOnSessionInvalidListener(() -> told[0] += Looper.myLooper() == Looper.getMainLooper() ? 1 : 100);
		// After restartServer, the next request must fail with
		// ND_COM_PLATFORM_ERROR_SESSIONID_INVALID.
		restartServer();
		Result<NdMyUserInfoDetail> mine = new Result<NdMyUserInfoDetail>();
		assertEquals(0, platform.ndGetMyInfoDetail(context, mine));
		mine.await(NdErrorCode.ND_COM_PLATFORM_ERROR_SESSIONID_INVALID);
		assertEquals(1, told[0]);
	}

	@Test
	public void signOutEndsTheSessionAtTheServer() throws Exception {
		String session = platform.getSessionId();
		// Logout clears the session id locally at once, but the server drops it afterwards, so the
		// test polls until uinOf returns null.
		platform.ndLogout(NdCommplatform.LOGOUT_TO_NON_RESET_AUTO_LOGIN_CONFIG, context);
		assertNull(platform.getSessionId());
		waitFor(() -> server.uinOf(session) == null);
	}
}
