package example.platform;

import com.nd.commplatform.pay.ui.BinaryDecoder;
import com.nd.commplatform.pay.ui.Cipher;
import com.nd.commplatform.pay.ui.StringCodec;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import example.StandInHttp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.zip.InflaterOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the 91 platform server that the SDK (com.nd.commplatform) talks to on the hosts of
 * NetConfig (service.platform.example, paths /usercenter/...). Requests and replies are packets
 * of the SDK's layout (RequestPacket, EncryptedJsonPacket): a 32-byte header ([0] body type:
 * 0 plain, 1 deflated, 2 encrypted with the app key, 3 both; [3..6] the act of a request, the
 * result code of a reply; [7] offset and [8..11] check code, hex MD5 of the body) and a JSON body.
 * It knows one app, by the id, key and name it is given, and keeps the accounts registered with
 * it, their passwords and their sessions in memory. Field names of the sign-in acts are the SDK's
 * tokens (DeviceInfo.resolveName hands them on unchanged).
 */
public class PlatformServer implements HttpHandler {

    /** Result codes of the header. */
    static final int OK = 0, SESSION_INVALID = 2, APP_ID_INVALID = 13, PUBLIC_KEY_INVALID = 1002,
            APP_KEY_INVALID = 1006;
    /** Result codes of the sign-in acts ("ResultCode" of the body). */
    static final int ACCOUNT_NOT_EXIST = 2002, PASSWORD_ERROR = 2003, REGISTER_FAIL = 3001,
            ACCOUNT_EXISTS = 3003;

    private static final String UIN = "AA9691", USER_NAME = "AA8C9A8DB19E929A",
            NICK_NAME = "B1969C94B19E929A", PAY_USER_NAME = "AF9E86AA8C9A8DB19E929A",
            PHONE_NUM = "AF9790919AB18A92",
            LAST_UPLOAD = "B39E8C8BAA8F93909E9BBC90918B9E9C8BAB96929A",
            AUTO_LOGIN_SIGN = "BE8A8B90B390989691AC969891",
            REGISTER_AUTO_LOGIN_SIGN = "BECDFEA2CE029A3C73F369918F",
            MAX_USER_COUNT = "B29E87AA8C9A8DBC908A918B", SESSION_ID = "AC9A8C8C969091B69B",
            CHECK_SUM = "BC979A9C94AC8A92", PUBLIC_KEY = "AC969891", APP_ID = "B6B2ACB6",
            APP_KEY = "B6B2BAB6", ENCRYPTED_APP_KEY = "AC969891BE8F8FB49A86",
            DEVICE_SERIAL = "AF8A9DB49A86";

    static class Account {
        String uin;
        String userName;
        String password;
        String nickName;
        /** Stands for the password in an automatic sign-in; a new one at each sign-in. */
        String autoLoginSign;
    }

    final int appId;
    private final String appKey;
    /** The app's name, which the handshake and the system messages give. */
    final String appName;
    /** The key that the SDK's handshake must encrypt with; sent to a client that has another. */
    private final String publicKey;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new HashMap<String, Account>();
    /** Session id to the uin signed in with it, "" before sign-in. */
    private final Map<String, String> sessions = new HashMap<String, String>();
    /** Session id to the device (serial) that opened it, and the accounts each device signed in. */
    private final Map<String, String> devices = new HashMap<String, String>();
    private final Map<String, Set<String>> deviceAccounts = new HashMap<String, Set<String>>();
    /** The account each device signed in last, which its quick sign-in (act 95) signs in again. */
    private final Map<String, String> lastLogins = new HashMap<String, String>();
    /** The channel that each device (IMEI) reports the app came from (act 97). */
    public final Map<String, String> channels = new HashMap<String, String>();
    private final Map<String, Integer> versions = new HashMap<String, Integer>();
    private int nextUin = 10001;
    /** The billing side: balances, orders, the shop and the pay pages. */
    public final Billing billing;
    /** The personal center's side: profiles, privacy, messages, phones, bindings, records. */
    public final AccountCenter center = new AccountCenter(this);

    public PlatformServer(int appId, String appKey, String appName) {
        this.appId = appId;
        this.appKey = appKey;
        this.appName = appName;
        this.publicKey = token(16);
        this.billing = new Billing(this, appId, appKey, sessions);
    }

    public void start(StandInHttp http) {
        http.add("/usercenter/", this);
        billing.start(http);
        center.start(http);
    }

    public synchronized String addAccount(String userName, String password, String nickName) {
        Account account = new Account();
        account.uin = String.valueOf(nextUin++);
        account.userName = userName;
        account.password = password;
        account.nickName = nickName == null || nickName.isEmpty() ? userName : nickName;
        accounts.put(userName, account);
        return account.uin;
    }

    /** Makes versionCode the newest version of the app with that package name. */
    public synchronized void publishVersion(String appIdentifier, int versionCode) {
        versions.put(appIdentifier, versionCode);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            byte[] data = exchange.getRequestBody().readAllBytes();
            byte[] reply;
            if (data.length < 32 || !checkCode(data)) {
                reply = null;
            } else {
                reply = answer(data);
            }
            if (reply == null) {
                exchange.sendResponseHeaders(400, -1);
            } else {
                exchange.sendResponseHeaders(200, reply.length);
                OutputStream out = exchange.getResponseBody();
                out.write(reply);
                out.close();
            }
        } finally {
            exchange.close();
        }
    }

    private static boolean checkCode(byte[] data) {
        int offset = data[7];
        String hex = StringCodec.encode(BinaryDecoder.decode(Arrays.copyOfRange(data, 32, data.length)));
        return offset >= 0 && offset <= hex.length() - 4
                && hex.substring(offset, offset + 4).equalsIgnoreCase(new String(data, 8, 4, StandardCharsets.US_ASCII));
    }

    private synchronized byte[] answer(byte[] data) {
        int type = data[0];
        int act = ByteBuffer.wrap(data, 3, 4).getInt();
        JSONObject params;
        try {
            byte[] body = Arrays.copyOfRange(data, 32, data.length);
            if (type == 2 || type == 3) {
                body = new Cipher(StringCodec.decode(appKey)).decrypt(body);
            }
            if (type == 1 || type == 3) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                InflaterOutputStream inflater = new InflaterOutputStream(out);
                inflater.write(body);
                inflater.close();
                body = out.toByteArray();
            }
            params = new JSONObject(new String(body, StandardCharsets.UTF_8));
        } catch (Exception e) {
            // a body the app key does not open
            return packet(APP_KEY_INVALID, null);
        }
        try {
            JSONObject result = new JSONObject();
            int code = act(act, params, result);
            return packet(code, result);
        } catch (JSONException e) {
            return null;
        }
    }

    /** Serves one act: fills result and returns the result code of the header. */
    private int act(int act, JSONObject params, JSONObject result) throws JSONException {
        String session = params.optString("SessionId", null);
        if (center.servesBeforeSignIn(act)) {
            return sessions.containsKey(session) ? center.beforeSignIn(act, session, params, result)
                    : SESSION_INVALID;
        }
        switch (act) {
        case 1:
            return handshake(params, result);
        case 2:
            if (!sessions.containsKey(session)) {
                return SESSION_INVALID;
            }
            return login(session, params, result);
        case 3:
            if (!sessions.containsKey(session)) {
                return SESSION_INVALID;
            }
            return register(session, params, result);
        case 7:
            if (!sessions.containsKey(session)) {
                return SESSION_INVALID;
            }
            // a free account name to suggest for registration
            int n = nextUin;
            while (accounts.containsKey("user" + n)) {
                n++;
            }
            result.put("HasPhoneNum", "0");
            result.put("UserName", "user" + n);
            return OK;
        case 24:
            if (!sessions.containsKey(session)) {
                return SESSION_INVALID;
            }
            JSONArray names = new JSONArray();
            Set<String> signedIn = deviceAccounts.get(devices.get(session));
            if (signedIn != null) {
                for (String name : signedIn) {
                    names.put(name);
                }
            }
            result.put("AccountList", names);
            return OK;
        case 39:
            if (!sessions.containsKey(session)) {
                return SESSION_INVALID;
            }
            return center.platforms(result);
        case 95:
            if (!sessions.containsKey(session)) {
                return SESSION_INVALID;
            }
            return quickLogin(session, result);
        case 97:
            if (!sessions.containsKey(session)) {
                return SESSION_INVALID;
            }
            channels.put(params.optString("IMEI"), params.optString("ChannelId"));
            return OK;
        case 15:
            Integer newest = versions.get(params.optString("AppIdentifier"));
            int current = Integer.parseInt(params.optString("AppVersion", "0"));
            result.put("MustUpdate", newest != null && newest > current ? "2" : "0");
            if (newest != null) {
                result.put("AppVersion", String.valueOf(newest));
            }
            center.describeUpdate(params.optString("AppIdentifier"), result);
            return OK;
        default:
            break;
        }
        String uin = sessions.get(session);
        if (uin == null || uin.isEmpty()) {
            return SESSION_INVALID;
        }
        switch (act) {
        case 100:
            // the sign-out: the session ends here
            sessions.remove(session);
            return OK;
        default:
            if (center.serves(act)) {
                return center.act(act, byUin(uin), params, result);
            }
            return billing.act(act, uin, params, result);
        }
    }

    /** Act 1: checks the app and the client's key, and opens a session for the sign-in. */
    private int handshake(JSONObject params, JSONObject result) throws JSONException {
        if (!decrypt(params.optString(PUBLIC_KEY), publicKey).equals(publicKey)) {
            result.put("PubKey", publicKey);
            return PUBLIC_KEY_INVALID;
        }
        if (!String.valueOf(appId).equals(params.optString(APP_ID))) {
            return APP_ID_INVALID;
        }
        if (!appKey.equals(params.optString(APP_KEY))
                || !appKey.equals(decrypt(params.optString(ENCRYPTED_APP_KEY), publicKey))) {
            return APP_KEY_INVALID;
        }
        String session = token(16);
        sessions.put(session, "");
        devices.put(session, params.optString(DEVICE_SERIAL));
        result.put("SessionId", session);
        result.put("ServerTime", String.valueOf(System.currentTimeMillis() / 1000));
        result.put("ServicePhone", "");
        result.put("AppName", appName);
        return OK;
    }

    /**
     * Act 2: signs the session in with a user name and password; an automatic sign-in
     * (AutoLogin "1") may give the sign of the last sign-in in place of the password.
     */
    private int login(String session, JSONObject params, JSONObject result) throws JSONException {
        Account account = accounts.get(params.optString("UserName"));
        String password = params.optString("Password");
        if (account == null) {
            result.put("ResultCode", String.valueOf(ACCOUNT_NOT_EXIST));
        } else if (!password.equals(account.password) && !("1".equals(params.optString("AutoLogin"))
                && password.equals(account.autoLoginSign))) {
            result.put("ResultCode", String.valueOf(PASSWORD_ERROR));
        } else {
            signIn(session, account, result, AUTO_LOGIN_SIGN);
            result.put(MAX_USER_COUNT, "1");
            result.put("CheckSum", AccountCenter.checksum(center.member(account.uin).photo));
            result.put("IsDebug", "0");
            result.put("IsOwner", "0");
        }
        return OK;
    }

    /** Act 3: registers a new account and signs the session in with it. */
    private int register(String session, JSONObject params, JSONObject result) throws JSONException {
        String userName = params.optString("UserName");
        String password = params.optString("Password");
        if (userName.trim().isEmpty() || password.isEmpty()) {
            result.put("ResultCode", String.valueOf(REGISTER_FAIL));
        } else if (accounts.containsKey(userName)) {
            result.put("ResultCode", String.valueOf(ACCOUNT_EXISTS));
        } else {
            String uin = addAccount(userName, password, params.optString("NickName"));
            signIn(session, accounts.get(userName), result, REGISTER_AUTO_LOGIN_SIGN);
            result.put(CHECK_SUM, AccountCenter.checksum(center.member(uin).photo));
            result.put("MaxUserCount", "1");
            result.put("IsOwner", "0");
        }
        return OK;
    }

    /** Act 95: signs the session in with the account its device signed in last, without a password. */
    private int quickLogin(String session, JSONObject result) throws JSONException {
        Account account = accounts.get(lastLogins.get(devices.get(session)));
        if (account == null) {
            result.put("ResultCode", String.valueOf(ACCOUNT_NOT_EXIST));
            return OK;
        }
        sessions.put(session, account.uin);
        result.put("ResultCode", "0");
        result.put("Uin", account.uin);
        result.put("UserName", account.userName);
        result.put("NickName", account.nickName);
        result.put("CheckSum", AccountCenter.checksum(center.member(account.uin).photo));
        result.put("HasSetPassword", account.password.isEmpty() ? "0" : "1");
        return OK;
    }

    private void signIn(String session, Account account, JSONObject result, String signName)
            throws JSONException {
        sessions.put(session, account.uin);
        Set<String> signedIn = deviceAccounts.get(devices.get(session));
        if (signedIn == null) {
            signedIn = new LinkedHashSet<String>();
            deviceAccounts.put(devices.get(session), signedIn);
        }
        signedIn.add(account.userName);
        lastLogins.put(devices.get(session), account.userName);
        result.put("ResultCode", "0");
        result.put(UIN, account.uin);
        result.put(USER_NAME, account.userName);
        result.put(NICK_NAME, account.nickName);
        result.put(PAY_USER_NAME, account.userName);
        result.put(PHONE_NUM, "");
        result.put(LAST_UPLOAD, "");
        account.autoLoginSign = token(8);
        result.put(signName, account.autoLoginSign);
        result.put(SESSION_ID, session);
    }

    /** The uin signed in with that session, or null. */
    public synchronized String uinOf(String session) {
        return sessions.get(session);
    }

    Account account(String userName) {
        return accounts.get(userName);
    }

    Account byUin(String uin) {
        for (Account account : accounts.values()) {
            if (account.uin.equals(uin)) {
                return account;
            }
        }
        return null;
    }

    /** The text of hex, encrypted with key as the SDK's handshake does; "" if it does not open. */
    private static String decrypt(String hex, String key) {
        try {
            return new String(new Cipher(key).decrypt(StringCodec.decode(hex)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    private String token(int bytes) {
        byte[] data = new byte[bytes];
        random.nextBytes(data);
        return StringCodec.encode(data);
    }

    /** A reply: plain body, check code from offset 0. */
    private static byte[] packet(int code, JSONObject result) {
        byte[] body = result == null || result.length() == 0 ? new byte[0]
                : result.toString().getBytes(StandardCharsets.UTF_8);
        ByteBuffer packet = ByteBuffer.allocate(32 + body.length);
        packet.put((byte) 0).putShort((short) 1).putInt(code).put((byte) 0);
        packet.put(StringCodec.encode(BinaryDecoder.decode(body)).substring(0, 4)
                .getBytes(StandardCharsets.US_ASCII));
        packet.position(32);
        packet.put(body);
        return packet.array();
    }
}
