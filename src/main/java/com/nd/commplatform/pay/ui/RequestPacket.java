/*
 * Turns a parameter map or a raw body into one framed byte array: the map is merged with the
 * session and app ids into JSON, the body is deflated or encrypted as the type asks, and a fixed
 * 32-byte header is written before it.
 */
package com.nd.commplatform.pay.ui;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.DeflaterOutputStream;

import org.json.JSONObject;

/**
 * Request packet of the platform protocol; the reply (EncryptedJsonPacket) has the same header.
 * Layout, big-endian:
 * <pre>
 * [0]      type: 0 plain body, 1 deflated (zlib) body, 2 body encrypted with
 *          Cipher(DeviceInfo.getCipherKey()), i.e. the app key
 * [1..2]   version, 1
 * [3..6]   act: the operation (1 handshake, 2 login, ..., -1 web pay)
 * [7]      offset of the check code in the hex digest, 0
 * [8..11]  check code: 4 ASCII chars, StringCodec.encode(BinaryDecoder.decode(body as sent))
 *          from offset
 * [12..31] 0
 * [32..]   body: UTF-8 JSON object. The map forms hold the parameters plus "SessionId"
 *          (SessionState.deviceId, when there is one) and "AppId"; the byte[] form is sent as given.
 * </pre>
 */
public class RequestPacket {
	/**
	 * The body always starts at this offset; header bytes left unset stay 0 from
	 * ByteBuffer.allocate.
	 */
	public static final int HEADER_LENGTH = 32;

	private final byte type;
	private final short act;

	public RequestPacket(byte type, short act, Context context) {
		this.type = type;
		this.act = act;
	}

	public byte[] pack() {
		return pack(new HashMap<String, String>());
	}

	public byte[] pack(HashMap<String, String> params) {
		JSONObject json = new JSONObject();
		try {
			for (Map.Entry<String, String> param : params.entrySet()) {
				json.put(param.getKey(), param.getValue());
			}
			// Parameters win: a caller's own SessionId or AppId is kept, and the defaults only
			// fill gaps.
			if (!json.has("SessionId") && SessionState.deviceId != null) {
				json.put("SessionId", SessionState.deviceId);
			}
			if (!json.has("AppId")) {
				json.put("AppId", String.valueOf(SessionState.appId));
			}
			return pack(json.toString().getBytes("utf-8"));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public byte[] pack(byte[] body) {
		try {
			if (type == 1) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				DeflaterOutputStream deflater = new DeflaterOutputStream(out);
				deflater.write(body);
				deflater.close();
				body = out.toByteArray();
			} else if (type == 2) {
				body = new Cipher(DeviceInfo.getCipherKey()).encrypt(body);
			}
		} catch (java.io.IOException | GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
		// Only the first four characters of the digest text are used, so it must be at least four
		// characters long.
		String check = StringCodec.encode(BinaryDecoder.decode(body)).substring(0, 4);
		ByteBuffer packet = ByteBuffer.allocate(HEADER_LENGTH + body.length);
		// act is a short written with putInt, filling four bytes; e.g. act 24 becomes 00 00 00 18
		// and act -1 becomes FF FF FF FF.
		packet.put(type).putShort(NetConfig.SHORT_ONE).putInt(act).put((byte) 0);
		packet.put(check.getBytes());
		// Jumps past the zero gap up to the body; e.g. a 10-byte body gives a 42-byte packet.
		packet.position(HEADER_LENGTH);
		packet.put(body);
		return packet.array();
	}
}
