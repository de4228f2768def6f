/*
 * Runs three SDK requests against a local HttpServer that parses each request packet, records its
 * type, act and JSON body, and answers with a packet whose type, result code and JSON the test
 * sets first. setUp seeds SessionState and points NetConfig's two pay URLs at that server.
 * tearDown puts the URLs back so later tests see the original values. Each test starts a request,
 * waits in Listener.await, then checks what the server read and what the listener and SessionState
 * were left with.
 */
package com.nd.commplatform.pay.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.entry.NdUserInfo;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Requests through RequestManager and HttpRequestExecutor to a loopback server, replies through EncryptedJsonPacket. */
@RunWith(RobolectricTestRunner.class)
public class RequestRoundTripTest {
	/**
	 * Serves both as SessionState.cacheDir and, decoded by StringCodec, as the Cipher key the
	 * handler uses to decrypt type 2 bodies. The encrypted test passes only if the request was
	 * sealed with a key that decrypts this way.
	 */
	private static final String APP_KEY = "00112233445566778899aabbccddeeff";

	private HttpServer server;
	private Context context;
	/** What the server read: type, act and the JSON body (decrypted for type 2). */
	private int type, act;
	private JSONObject body;
	/** The reply: its type, result code and JSON. */
	private int replyType, replyCode;
	private String replyJson;
	/**
	 * When set, the handler corrupts byte 8 of the reply, the first character of its check code.
	 */
	private boolean breakCheckCode;
	private final String payUrl = NetConfig.payUrl, payTestUrl = NetConfig.payTestUrl;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		SessionState.cacheDir = APP_KEY;
		SessionState.deviceId = "S1";
		SessionState.paymentFlag = true;
		// Port 0 lets the system choose a free port; the base URL below reads back the one it
		// chose.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			try {
				byte[] in = readAll(exchange.getRequestBody());
				ByteBuffer header = ByteBuffer.wrap(in);
				// Byte 0 is the packet type; the handler decrypts when it is 2.
				type = header.get(0);
				// ByteBuffer reads big-endian, so act is the int in bytes 3 to 6 of the header.
				act = header.getInt(3);
				byte[] raw = Arrays.copyOfRange(in, RequestPacket.HEADER_LENGTH, in.length);
				// Header bytes 8 to 11 must match the first four characters of
				// StringCodec.encode(BinaryDecoder.decode(payload)). That is how the server checks
				// the request's check code.
				assertEquals(StringCodec.encode(BinaryDecoder.decode(raw)).substring(0, 4),
						new String(in, 8, 4));
				// Only type 2 bodies are decrypted; any other type is parsed as plain UTF-8 JSON.
				byte[] plain = type == 2 ? new Cipher(StringCodec.decode(APP_KEY)).decrypt(raw) : raw;
				body = new JSONObject(new String(plain, "utf-8"));
				// The reply is built with the SDK's own RequestPacket, so its header follows the
				// same layout the request did.
				byte[] reply = new RequestPacket((byte) replyType, (short) replyCode, context)
						.pack(replyJson.getBytes("utf-8"));
				if (breakCheckCode) {
					// The byte always ends up different: 'x' becomes 'y' and anything else becomes
					// 'x'.
					reply[8] = (byte) (reply[8] == 'x' ? 'y' : 'x');
				}
				exchange.sendResponseHeaders(200, reply.length);
				OutputStream out = exchange.getResponseBody();
				out.write(reply);
				out.close();
			} catch (Exception e) {
				// Exceptions from parsing, decrypting or packing answer 500 with no body. An
				// AssertionError is not an Exception, so a failed check-code assertion is not
				// caught here.
				exchange.sendResponseHeaders(500, -1);
			}
		});
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		NetConfig.payUrl = base + "/usercenter/UP.aspx";
		NetConfig.payTestUrl = base + "/usercenter/CommonPay/Pay.aspx";
	}

	@After
	public void tearDown() {
		server.stop(0);
		NetConfig.payUrl = payUrl;
		NetConfig.payTestUrl = payTestUrl;
	}

	/**
	 * Reads the whole request body in 4096-byte chunks until the stream ends.
	 */
	private static byte[] readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) != -1;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	/**
	 * code is an Integer so that null means the callback has not come yet. Only the last
	 * callback's values are kept.
	 */
	static class Listener<T> extends NdCallbackListener<T> {
		Integer code;
		T data;

		@Override
		public void callback(int code, T data) {
			this.code = code;
			this.data = data;
		}

		void await() throws InterruptedException {
			// The loop runs up to 1000 rounds of 10 ms, about 10 seconds, running the main looper
			// each round so callbacks posted there are delivered. On timeout it returns silently
			// and the assertions then fail on a null code.
			for (int i = 0; i < 1000 && code == null; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(10);
			}
		}
	}

	@Test
	public void encryptedRequestAndReply() throws Exception {
		replyType = 2;
		replyJson = "{\"NeedCheckPayPassword\":\"1\"}";
		Listener<Object> listener = new Listener<Object>();
		new PayPasswordRequest().requestPayPassword("secret", context, listener);
		listener.await();

		assertEquals(2, type);
		// The SDK sends the pay password check as act 101, in an encrypted packet of type 2.
		assertEquals(101, act);
		assertEquals("secret", body.getString("PayPassword"));
		assertEquals(Integer.valueOf(0), listener.code);
		// The NeedCheckPayPassword value of the reply is copied into SessionState.
		assertEquals("1", SessionState.needCheckPayPassword);
	}

	@Test
	public void replyWithBadCheckCodeIsRejected() throws Exception {
		// replyType and replyCode stay 0 here, because JUnit makes a new instance per test.
		breakCheckCode = true;
		replyJson = "{\"NickName\":\"Bob\"}";
		Listener<NdUserInfo> listener = new Listener<NdUserInfo>();
		new UserInfoRequest2().requestUserInfo("42", "1", null, null, context, listener);
		listener.await();

		// A reply whose check code does not match ends with -3 and no data, even though its JSON
		// is valid.
		assertEquals(Integer.valueOf(-3), listener.code);
		assertNull(listener.data);
	}

	@Test
	public void code2EndsTheSession() throws Exception {
		// A result code of 2 in the reply header gives the listener -4. It also clears deviceId
		// and paymentFlag, which setUp had set to S1 and true.
		replyCode = 2;
		replyJson = "{}";
		Listener<Object> listener = new Listener<Object>();
		new ConfigRequest().requestConfig(context, listener);
		listener.await();

		assertEquals(40, act);
		assertEquals(Integer.valueOf(-4), listener.code);
		assertNull(SessionState.deviceId);
		assertFalse(SessionState.paymentFlag);
	}
}
