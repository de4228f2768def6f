/*
 * Splits a received byte array into a fixed 32-byte header and a body. The header fields
 * (encryption type, version, id, check-code offset) are read in the constructor, and the packet is
 * marked valid when a four-character check code stored in the header matches one computed from the
 * body. getBody turns the raw body into plain bytes according to the encryption type. getBodyText
 * reads those bytes as UTF-8, and parseJson parses that text into the cached json field that the
 * getJson* helpers read from.
 */
package com.nd.commplatform.pay.ui;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EncryptedJsonPacket {
	/**
	 * Always exactly 32 bytes; everything after them in the input becomes the body.
	 */
	private byte[] header = new byte[32];
	private byte[] body = null;

	private byte encryptType;
	private short version;
	private int id;
	private String label;
	/**
	 * Start index into the encoded body text where the four check characters are taken.
	 */
	private byte offset;

	private JSONObject json = null;
	/**
	 * Starts false and is only ever set to true, inside verify.
	 */
	private boolean valid;

	public EncryptedJsonPacket(byte[] data) {
		parseHeader(data);
	}

	// header: type(1), version(2), id(4), offset(1), check code(4), rest unused
	private void parseHeader(byte[] data) {
		// Input shorter than 32 bytes leaves body null, every header field zero and valid false,
		// so getBody and getBodyText return null and parseJson returns null.
		if (data.length < 32)
			return;
		// A 40-byte packet, for example, yields an 8-byte body.
		body = new byte[data.length - 32];
		System.arraycopy(data, 0, header, 0, 32);
		System.arraycopy(data, 32, body, 0, body.length);
		// The header must be copied before these reads, and verify must run last because it
		// depends on offset.
		readEncryptType();
		readVersion();
		readId();
		readOffset();
		verify();
	}

	private void readEncryptType() {
		encryptType = header[0];
	}

	private void readVersion() {
		byte[] bytes = new byte[2];
		System.arraycopy(header, 1, bytes, 0, 2);
		// Header bytes 1 and 2, combined in whatever byte order ByteConverter.toShort uses.
		version = ByteConverter.toShort(bytes);
	}

	private void readId() {
		byte[] bytes = new byte[4];
		System.arraycopy(header, 3, bytes, 0, 4);
		// Header bytes 3 to 6 form the id.
		id = ByteConverter.toInt(bytes);
	}

	private void readOffset() {
		offset = header[7];
	}

	private void verify() {
		if (body == null || body.length == 0)
			valid = true;

		String checkCode = computeCheckCode();
		byte[] check = new byte[4];
		check[0] = header[8];
		check[1] = header[9];
		check[2] = header[10];
		check[3] = header[11];

		// Header bytes 8 to 11 become a string in the platform charset and are compared
		// case-insensitively; a null code from computeCheckCode never matches.
		if (new String(check).equalsIgnoreCase(checkCode))
			valid = true;
	}

	// four characters of the encoded body, starting at the header's offset
	private String computeCheckCode() {
		String codeText = null;
		try {
			String hex = StringCodec.encode(BinaryDecoder.decode(body));
			// An offset of 6 takes characters 6 to 9; an offset outside the text makes substring
			// throw, which the catch turns into a null result.
			codeText = hex.substring(offset, offset + 4);
		} catch (Exception e) {

		}
		return codeText;
	}

	public byte[] getBody() {
		if (body == null || body.length == 0) {
			return body;
		}
		// Type 0 returns the body unchanged; 1 only runs decodeBody; 2 only decrypts; 3 decrypts
		// and then runs decodeBody; any other type falls through to the raw body.
		if (encryptType == 0)
			;
		else {
			try {
				Cipher ae = new Cipher(DeviceInfo.getCipherKey());
				if (encryptType == 1) {
					return DeviceInfo.decodeBody(body);
				} else if (encryptType == 2) {
					return ae.decrypt(body);
				} else if (encryptType == 3) {
					return DeviceInfo.decodeBody(ae.decrypt(body));
				}
			} catch (InvalidKeyException e) {
				e.printStackTrace();
			} catch (NoSuchPaddingException e) {
				e.printStackTrace();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (BadPaddingException e) {
				e.printStackTrace();
			} catch (IllegalBlockSizeException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// When decoding throws, the raw bytes are returned, so the caller gets undecoded data and
		// no error.
		return body;
	}

	public byte getEncryptType() {
		return encryptType;
	}

	public int getVersion() {
		return version;
	}

	public int getId() {
		return id;
	}

	public String getLabel() {
		return label;
	}

	public byte getOffset() {
		return offset;
	}

	public boolean isValid() {
		return valid;
	}

	/**
	 * Decodes and parses the body again on every call; when parsing fails, json keeps whatever
	 * value it held before, which is null the first time.
	 */
	public JSONObject parseJson() {
		String text = getBodyText();
		if (text == null)
			return null;
		try {
			json = new JSONObject(text);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public JSONArray getJsonArray(String name) {
		JSONArray array = null;
		try {
			if (json == null)
				parseJson();
			// isNull is true both for a missing key and for a JSON null, so either case returns
			// null instead of throwing.
			if (json == null || json.isNull(name))
				return null;
			array = json.getJSONArray(name);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return array;
	}

	public String getJsonString(String key) {
		try {
			if (json == null)
				parseJson();
			if (json == null)
				return null;
			if (!json.isNull(key))
				return json.getString(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	public String getBodyText() {
		String text = null;
		try {
			byte[] data = getBody();
			// An empty body gives null, not an empty string.
			if (data != null && data.length != 0)
				text = new String(data, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return text;
	}

	/**
	 * Returns the same result as getBodyText.
	 */
	public String getText() {
		String text = null;
		text = getBodyText();
		if (text == null)
			return null;
		return text;
	}
}
