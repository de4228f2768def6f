package example.platform;

import com.nd.commplatform.pay.ui.BinaryDecoder;
import com.nd.commplatform.pay.ui.StringCodec;
import com.sun.net.httpserver.HttpExchange;

import example.StandInHttp;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the personal-center side of the 91 platform server: the acts that the SDK's
 * personal center pages send for a signed-in session, which PlatformServer hands on. It keeps,
 * per account (Member): the profile (true name, sex, birthday, area codes of the SDK's city
 * table), the portrait (its checksum is the hex MD5 of the image), the privacy flags, the pay
 * password, the bound phone and third-party accounts, the system messages, the recharge records
 * (Billing keeps balances and the consume records) and what it shared; and for the app: its
 * service info, its icon, the feedback it was sent, the codes it texted to phones and the files of
 * its new versions. It is the third parties too (their accounts and secrets): no outside site.
 * Result codes of refused acts are the server's (act * 1000 + n), which the SDK's ResultCodeMapper
 * turns into its own.
 */
public class AccountCenter {

    /** The checksum the SDK reads as "no image". */
    static final String NO_IMAGE = "ffffffffffffffffffffffffffffffff";
    /** Act 5: wrong old password, new password unfit; act 101: wrong pay password, none set. */
    static final int OLD_PASSWORD_ERROR = 5004, NEW_PASSWORD_INVALID = 5002,
            PAY_PASSWORD_ERROR = 101002, PAY_PASSWORD_NOT_SET = 101004;

    /** What the server keeps of one account besides its sign-in. */
    public static class Member {
        public String trueName = "";
        public String sex = "0";
        public String bornYear = "0", bornMonth = "0", bornDay = "0";
        public String province = "", city = "";
        /** The portrait (its checksum is that of the image). */
        public byte[] photo;
        /** Who may add the user as a friend: 0 anyone, 1 after the user agrees, 2 no one. */
        public String canAdd = "1";
        /** Whether a payment asks for the pay password, "0" or "1". */
        public String canPayPassword = "0";
        public String payPassword;
        /** The phone bound to the account, or null. */
        public String phone;
        public final List<Message> messages = new ArrayList<Message>();
        /** Third-party platform type to the account of that platform bound to this one. */
        public final Map<String, String> thirdAccounts = new LinkedHashMap<String, String>();
        /** "time,serial,type,amount" each, newest first. */
        final List<String> recharges = new ArrayList<String>();
        /** What the account shared to third parties (act 431), oldest first. */
        public final List<Share> shares = new ArrayList<Share>();
    }

    /** Content shared to third parties: the type of third party sent, the text, the image or null. */
    public static class Share {
        public final String accountType, content;
        public final byte[] image;

        Share(String accountType, String content, byte[] image) {
            this.accountType = accountType;
            this.content = content;
            this.image = image;
        }
    }

    public static class Message {
        public final String id, content, sendTime;
        public boolean read;

        public Message(String id, String content, String sendTime) {
            this.id = id;
            this.content = content;
            this.sendTime = sendTime;
        }
    }

    /** A third-party platform, also stood in for here: its accounts and their secrets. */
    public static class ThirdParty {
        public final String type, name;
        /** 1: its accounts are bound with their secret in the SDK's own form (else by web). */
        public final int clientLogin;
        public final Map<String, String> secrets = new HashMap<String, String>();

        public ThirdParty(String type, String name, int clientLogin) {
            this.type = type;
            this.name = name;
            this.clientLogin = clientLogin;
        }
    }

    private final PlatformServer server;
    /** The third-party platforms offered for sign-in and binding, by type. */
    private final Map<String, ThirdParty> thirdParties = new LinkedHashMap<String, ThirdParty>();
    private final Map<String, Member> members = new HashMap<String, Member>();
    /** The app's merchant and service phone (act 461) and its icon (act 14). */
    public String merchant = "Mtbb Studio", servicePhone = "4008000000";
    public byte[] appIcon;
    /**
     * The platform's setting for the app: ask a user without a phone to bind one (act 55's
     * NeedBind, which the SDK takes for "not bound" and prompts for after sign-in).
     */
    public boolean asksToBindPhone;
    /** The last code texted to each phone (acts 56, 57, 58), as the phone would receive it. */
    private final Map<String, String> codes = new HashMap<String, String>();
    private final Random random = new Random();
    /** Session id to the account whose reset code it gave back (act 61). */
    private final Map<String, String> resets = new HashMap<String, String>();
    /** Feedback received (act 462): "type|content|contact" each. */
    public final List<String> feedback = new ArrayList<String>();

    /** Where the third parties' sign-in pages are served. */
    static final String THIRD_PARTY_PAGES = "http://service.platform.example/thirdparty/";
    /** Codes that the third parties' pages gave out: code to "type|account". */
    private final Map<String, String> thirdPartyCodes = new HashMap<String, String>();
    /** Files of new app versions (act 15's UpdateUrl), by package name. */
    private final Map<String, byte[]> updates = new HashMap<String, byte[]>();
    private final Map<String, String> updateNames = new HashMap<String, String>();

    AccountCenter(PlatformServer server) {
        this.server = server;
    }

    /** Serves the files of new versions and the third parties' sign-in pages. */
    void start(StandInHttp http) {
        http.add("/thirdparty/", exchange -> {
            try {
                thirdPartyPage(exchange);
            } finally {
                exchange.close();
            }
        });
        http.add("/download/", exchange -> {
            String name = exchange.getRequestURI().getPath().substring("/download/".length());
            byte[] file;
            synchronized (server) {
                file = updates.get(name.replaceFirst("\\.apk$", ""));
            }
            try {
                if (file == null) {
                    exchange.sendResponseHeaders(404, -1);
                } else {
                    exchange.sendResponseHeaders(200, file.length);
                    OutputStream out = exchange.getResponseBody();
                    out.write(file);
                    out.close();
                }
            } finally {
                exchange.close();
            }
        });
    }

    /**
     * The third party's sign-in page (GET: a form for the account and its secret); the form
     * posted with a known account sends the browser to the callback with a code, otherwise it
     * shows the form again with a word on the refusal.
     */
    private void thirdPartyPage(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> form = Billing.form((query == null ? "" : query) + "&" + body);
        String page;
        synchronized (server) {
            ThirdParty thirdParty = thirdParties.get(form.get("type"));
            String account = form.get("account");
            if (thirdParty == null) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            String refusal = "";
            if ("POST".equals(exchange.getRequestMethod())) {
                String secret = account == null ? null : thirdParty.secrets.get(account);
                if (secret != null && secret.equals(form.get("secret"))) {
                    String code = StringCodec.encode(BinaryDecoder.decode(
                            (thirdParty.type + account + random.nextLong()).getBytes(StandardCharsets.UTF_8)));
                    thirdPartyCodes.put(code, thirdParty.type + "|" + account);
                    exchange.getResponseHeaders().add("Location", THIRD_PARTY_PAGES + "callback?code=" + code);
                    exchange.sendResponseHeaders(302, -1);
                    return;
                }
                refusal = "<p>Wrong account or secret.</p>";
            }
            page = "<html><body><h1>" + thirdParty.name + "</h1>" + refusal
                    + "<form method=\"post\" action=\"login?type=" + thirdParty.type + "\">"
                    + "<input name=\"account\"/><input name=\"secret\" type=\"password\"/>"
                    + "<input type=\"submit\"/></form></body></html>";
        }
        byte[] html = page.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(200, html.length);
        OutputStream out = exchange.getResponseBody();
        out.write(html);
        out.close();
    }

    /** Act 42: binds the third-party account whose sign-in page gave out the code. */
    private int bindByCode(Member member, JSONObject params, JSONObject result) throws JSONException {
        String code = params.optString("OAuthParams").replaceFirst("^code=", "");
        String holder = thirdPartyCodes.remove(code);
        String type = params.optString("ThirdPlatformType");
        if (holder == null || !holder.startsWith(type + "|")) {
            return 42002;
        }
        String account = holder.substring(type.length() + 1);
        member.thirdAccounts.put(type, account);
        result.put("ThirdPlatformId", account);
        return 0;
    }

    /** Test call: versionCode of the app, named appName, is out, and this is its file. */
    public void publishUpdate(String appIdentifier, int versionCode, String appName, byte[] apk) {
        server.publishVersion(appIdentifier, versionCode);
        synchronized (server) {
            updates.put(appIdentifier, apk);
            updateNames.put(appIdentifier, appName);
        }
    }

    /** Act 15: where the file of the newest version is, its name and size. */
    void describeUpdate(String appIdentifier, JSONObject result) throws JSONException {
        byte[] apk = updates.get(appIdentifier);
        if (apk != null) {
            result.put("UpdateUrl", "http://urlservice.platform.example/download/" + appIdentifier + ".apk");
            result.put("AppName", updateNames.get(appIdentifier));
            result.put("SoftSize", String.valueOf(apk.length));
        }
    }

    /** What is kept for the account with that uin (the server's lock guards it). */
    public Member member(String uin) {
        synchronized (server) {
            Member member = members.get(uin);
            if (member == null) {
                member = new Member();
                members.put(uin, member);
            }
            return member;
        }
    }

    /** The acts served here; PlatformServer hands the others to Billing. */
    private static final List<Integer> ACTS = Arrays.asList(5, 8, 10, 11, 12, 13, 14, 31, 32, 35, 38,
            42, 55, 56, 57, 59, 101, 209, 421, 422, 431, 461, 462);

    boolean serves(int act) {
        return ACTS.contains(act);
    }

    /**
     * Test call: the account recharged this many 91 beans on that day ("yyyy-MM-dd HH:mm:ss")
     * in that way; Billing's balance takes them.
     */
    public void recharge(String uin, String time, String type, double beans) {
        synchronized (server) {
            List<String> recharges = member(uin).recharges;
            recharges.add(0, time + ",R" + (recharges.size() + 1) + "," + type + "," + beans);
            server.billing.fund(uin, beans);
        }
    }

    /** Test call: the platform offers this third party. */
    public ThirdParty addThirdParty(String type, String name, int clientLogin) {
        synchronized (server) {
            ThirdParty thirdParty = new ThirdParty(type, name, clientLogin);
            thirdParties.put(type, thirdParty);
            return thirdParty;
        }
    }

    /** Act 39: the third-party platforms. */
    int platforms(JSONObject result) throws JSONException {
        JSONArray list = new JSONArray();
        for (ThirdParty thirdParty : thirdParties.values()) {
            list.put(new JSONObject().put("PlatformType", thirdParty.type)
                    .put("PlatformName", thirdParty.name).put("CheckSum", NO_IMAGE)
                    .put("ClientLogin", thirdParty.clientLogin));
        }
        result.put("ThirdPlatformList", list);
        result.put("HasAttention", "0");
        return 0;
    }

    /** Test call: the text message with a code that the phone received last, or null. */
    public String codeSentTo(String phone) {
        synchronized (server) {
            return codes.get(phone);
        }
    }

    /** Serves one act of a signed-in account: fills result and returns the header's code. */
    int act(int act, PlatformServer.Account account, JSONObject params, JSONObject result)
            throws JSONException {
        Member member = member(account.uin);
        switch (act) {
        case 5:
            return changePassword(account, member, params);
        case 8:
            return updateProfile(account, member, params);
        case 10:
            return permission(member, params, result);
        case 11:
            return userInfo(server.byUin(params.optString("Uin", account.uin)), result);
        case 12:
            member.photo = Base64.getDecoder().decode(params.getString("PhotoData"));
            result.put("CheckSum", checksum(member.photo));
            return 0;
        case 13:
            PlatformServer.Account user = server.byUin(params.optString("Uin", account.uin));
            return image(user == null ? null : member(user.uin).photo, "PhotoData", result);
        case 14:
            return image(appIcon, "IconData", result);
        case 31:
            return bindThirdAccount(account, member, params, result);
        case 32:
            // the third party's sign-in page, which sends the browser back with a code
            String type = params.optString("ThirdplatformType");
            result.put("loginUrl", THIRD_PARTY_PAGES + "login?type=" + type);
            result.put("CallBackUrl", THIRD_PARTY_PAGES + "callback");
            return thirdParties.containsKey(type) ? 0 : 32002;
        case 42:
            return bindByCode(member, params, result);
        case 35:
            if (member.thirdAccounts.remove(params.optString("AccountType")) == null) {
                return 35002;
            }
            return 0;
        case 38:
            JSONArray bound = new JSONArray();
            for (Map.Entry<String, String> entry : member.thirdAccounts.entrySet()) {
                bound.put(new JSONObject().put("AccountType", entry.getKey())
                        .put("AccountName", entry.getValue()).put("HasAccessToken", "1"));
            }
            result.put("AccountList", bound);
            return 0;
        case 55:
            result.put("NeedBind", asksToBindPhone && member.phone == null ? "1" : "0");
            result.put("HasActivity", member.phone == null ? "0" : "1");
            result.put("ActivityInfo", member.phone == null ? "" : member.phone);
            result.put("PhoneNo", member.phone == null ? "" : member.phone);
            return 0;
        case 56:
        case 57:
            return sendCode(act, member, params.optString("PhoneNo"));
        case 59:
            int code = bindPhone(member, params.optString("PhoneNo"), params.optString("VerifyCode"));
            result.put("ResultCode", String.valueOf(code));
            result.put("Result", "");
            result.put("HasReward", "0");
            return 0;
        case 101:
            return checkPayPassword(member, params, result);
        case 209:
            return page(recharges(member, params.optString("QueryMonth", "")), params, result);
        case 421:
            return messages(member, params, result);
        case 422:
            return message(member, params, result);
        case 431:
            String image = params.optString("ImageData", null);
            member.shares.add(new Share(params.optString("AccountType"), params.optString("Content"),
                    image == null ? null : Base64.getDecoder().decode(image)));
            return 0;
        case 461:
            result.put("Merchant", merchant);
            result.put("ServicePhone", servicePhone);
            return 0;
        case 462:
            feedback.add(params.optString("Type") + "|" + params.optString("Content") + "|"
                    + params.optString("PhoneNum"));
            return 0;
        default:
            throw new JSONException("act " + act + " is not served");
        }
    }

    /** Act 11: the profile of a user. */
    private int userInfo(PlatformServer.Account user, JSONObject result) throws JSONException {
        if (user == null) {
            // no account has that uin
            return 11002;
        }
        Member member = member(user.uin);
        result.put("Uin", user.uin);
        result.put("NickName", user.nickName);
        result.put("TrueName", member.trueName);
        result.put("Sex", member.sex);
        result.put("BornYear", member.bornYear);
        result.put("BornMonth", member.bornMonth);
        result.put("BornDay", member.bornDay);
        result.put("Province", member.province);
        result.put("City", member.city);
        result.put("Point", "0");
        result.put("Emotion", "");
        result.put("CheckSum", checksum(member.photo));
        return 0;
    }

    /** Act 8: saves the profile fields sent; the nick name is the account's. */
    private int updateProfile(PlatformServer.Account account, Member member, JSONObject params) {
        account.nickName = params.optString("NickName", account.nickName);
        member.trueName = params.optString("TrueName", member.trueName);
        member.sex = params.optString("Sex", member.sex);
        member.bornYear = params.optString("BornYear", member.bornYear);
        member.bornMonth = params.optString("BornMonth", member.bornMonth);
        member.bornDay = params.optString("BornDay", member.bornDay);
        member.province = params.optString("Province", member.province);
        member.city = params.optString("City", member.city);
        return 0;
    }

    /** The hex MD5 of an image, or the "no image" checksum. */
    static String checksum(byte[] image) {
        return image == null ? NO_IMAGE : StringCodec.encode(BinaryDecoder.decode(image));
    }

    /** An image with its checksum, or the "no image" checksum. */
    private static int image(byte[] image, String name, JSONObject result) throws JSONException {
        result.put("CheckSum", checksum(image));
        if (image != null) {
            result.put(name, Base64.getEncoder().encodeToString(image));
        }
        return 0;
    }

    /**
     * Act 5: with the old password, changes the sign-in password; without it, sets the pay
     * password, which can be set once.
     */
    private int changePassword(PlatformServer.Account account, Member member, JSONObject params) {
        String password = params.optString("NewPassword");
        if (password.length() < 6) {
            return NEW_PASSWORD_INVALID;
        }
        if (!params.has("OldPassword")) {
            if (member.payPassword != null) {
                return OLD_PASSWORD_ERROR;
            }
            member.payPassword = password;
        } else if (!account.password.equals(params.optString("OldPassword"))) {
            return OLD_PASSWORD_ERROR;
        } else {
            account.password = password;
        }
        return 0;
    }

    /** Acts 56, 57: texts a new code to an 11-digit phone that no other account has. */
    private int sendCode(int act, Member member, String phone) {
        if (!phone.matches("\\d{11}")) {
            return act * 1000 + 2;
        }
        for (Member other : members.values()) {
            if (other != member && phone.equals(other.phone)) {
                return act == 56 ? 56004 : 57004;
            }
        }
        codes.put(phone, String.format("%06d", random.nextInt(1000000)));
        return 0;
    }

    /**
     * Act 31: binds an account of a third party to the signed-in one, once the third party knows
     * it by that secret and no other account has it bound.
     */
    private int bindThirdAccount(PlatformServer.Account account, Member member, JSONObject params,
            JSONObject result) throws JSONException {
        ThirdParty thirdParty = thirdParties.get(params.optString("AccountType"));
        String name = params.optString("AccountName");
        String secret = thirdParty == null ? null : thirdParty.secrets.get(name);
        if (secret == null) {
            return 31002;
        }
        if (!secret.equals(params.optString("AccountPass"))) {
            return 31003;
        }
        for (Member other : members.values()) {
            if (other != member && name.equals(other.thirdAccounts.get(thirdParty.type))) {
                return 31003;
            }
        }
        member.thirdAccounts.put(thirdParty.type, name);
        result.put("HasVerify", 1);
        return 0;
    }

    /** Act 59: binds the phone once the code texted to it comes back. */
    private int bindPhone(Member member, String phone, String code) {
        if (!phone.matches("\\d{11}")) {
            return 59002;
        }
        if (code.isEmpty() || !code.equals(codes.get(phone))) {
            return 59003;
        }
        codes.remove(phone);
        member.phone = phone;
        return 0;
    }

    /** The acts of a session before sign-in that are served here: a password reset, act 99. */
    boolean servesBeforeSignIn(int act) {
        return act == 58 || act == 61 || act == 62 || act == 99;
    }

    /** Act 99: signs in with a session that an account signed in already (ThirdSessionId). */
    private int signInWithSession(JSONObject params, JSONObject result) throws JSONException {
        String session = params.optString("ThirdSessionId");
        PlatformServer.Account account = server.byUin(server.uinOf(session));
        if (account == null) {
            result.put("ResultCode", "99002");
            return 0;
        }
        result.put("ResultCode", "0");
        result.put("ThirdSessionId", session);
        result.put("Uin", account.uin);
        result.put("UserName", account.userName);
        result.put("NickName", account.nickName);
        result.put("PayUserName", account.userName);
        result.put("CheckSum", checksum(member(account.uin).photo));
        return 0;
    }

    /**
     * Password reset, before sign-in: act 58 texts a code to the phone bound to the account,
     * act 61 checks the code that came back, and then act 62 sets the new password.
     */
    int beforeSignIn(int act, String session, JSONObject params, JSONObject result)
            throws JSONException {
        if (act == 99) {
            return signInWithSession(params, result);
        }
        PlatformServer.Account account = server.account(params.optString("UserName"));
        String phone = params.optString("PhoneNo");
        Member member = account == null ? null : member(account.uin);
        if (act == 62) {
            int code;
            if (account == null) {
                code = 62002;
            } else if (!account.userName.equals(resets.get(session))) {
                code = 62003;
            } else if (params.optString("NewPassword").length() < 6) {
                code = 62004;
            } else {
                account.password = params.optString("NewPassword");
                resets.remove(session);
                code = 0;
            }
            result.put("ResultCode", String.valueOf(code));
            return 0;
        }
        if (account == null) {
            return act * 1000 + 3;
        }
        if (member.phone == null) {
            return act == 58 ? 58004 : 61006;
        }
        if (!member.phone.equals(phone)) {
            return act == 58 ? 58005 : 61007;
        }
        if (act == 58) {
            codes.put(phone, String.format("%06d", random.nextInt(1000000)));
        } else if (!params.optString("VerifyCode").equals(codes.get(phone))) {
            return 61004;
        } else {
            codes.remove(phone);
            resets.put(session, account.userName);
        }
        return 0;
    }

    /** Act 10: sets the flags given other than "-1", and answers the flags asked for. */
    private int permission(Member member, JSONObject params, JSONObject result)
            throws JSONException {
        String canAdd = params.optString("CanAdd", null);
        String canPayPassword = params.optString("CanPayPassword", null);
        if (canAdd != null && !canAdd.equals("-1")) {
            member.canAdd = canAdd;
        }
        if (canPayPassword != null && !canPayPassword.equals("-1")) {
            member.canPayPassword = canPayPassword;
        }
        if (canAdd != null) {
            result.put("CanAdd", member.canAdd);
        }
        if (canPayPassword != null) {
            result.put("CanPayPassword", member.canPayPassword);
        }
        if (params.has("CanPassword")) {
            result.put("CanPassword", member.canPayPassword);
        }
        return 0;
    }

    /** Act 101: checks the pay password. */
    private int checkPayPassword(Member member, JSONObject params, JSONObject result)
            throws JSONException {
        if (member.payPassword == null) {
            return PAY_PASSWORD_NOT_SET;
        }
        if (!member.payPassword.equals(params.optString("PayPassword"))) {
            return PAY_PASSWORD_ERROR;
        }
        result.put("NeedCheckPayPassword", member.canPayPassword);
        return 0;
    }

    /** The recharges of one month ("yyyyMM", all when empty). */
    private static List<String> recharges(Member member, String month) {
        List<String> list = new ArrayList<String>();
        for (String record : member.recharges) {
            if (record.replace("-", "").startsWith(month)) {
                list.add(record);
            }
        }
        return list;
    }

    /** One page (PageNo from 1, PageSize) of records, joined by ';' as "Data". */
    private static int page(List<String> records, JSONObject params, JSONObject result)
            throws JSONException {
        StringBuilder data = new StringBuilder();
        for (String record : page(records, params)) {
            data.append(data.length() == 0 ? "" : ";").append(record);
        }
        result.put("TotalCount", String.valueOf(records.size()));
        result.put("Data", data.toString());
        return 0;
    }

    private static <T> List<T> page(List<T> list, JSONObject params) {
        int size = Math.max(1, Integer.parseInt(params.optString("PageSize", "10")));
        int from = Math.max(0, (Integer.parseInt(params.optString("PageNo", "1")) - 1) * size);
        return list.subList(Math.min(from, list.size()), Math.min(from + size, list.size()));
    }

    /** Act 421: a page of the user's system messages, newest first. */
    private int messages(Member member, JSONObject params, JSONObject result) throws JSONException {
        JSONArray list = new JSONArray();
        for (Message message : page(member.messages, params)) {
            JSONObject item = new JSONObject();
            item.put("MsgId", message.id);
            item.put("Sender", server.appName);
            item.put("AppId", String.valueOf(server.appId));
            item.put("CheckSum", checksum(appIcon));
            item.put("Content", message.content);
            item.put("SendTime", message.sendTime);
            item.put("State", message.read ? "1" : "0");
            list.put(item);
        }
        result.put("MsgList", list);
        result.put("TotalCount", String.valueOf(member.messages.size()));
        return 0;
    }

    /** Act 422: one message, which is read from then on. */
    private int message(Member member, JSONObject params, JSONObject result) throws JSONException {
        for (Message message : member.messages) {
            if (message.id.equals(params.optString("MsgId"))) {
                message.read = true;
                result.put("MsgId", message.id);
                result.put("Title", server.appName);
                result.put("Content", message.content);
                return 0;
            }
        }
        return 422001;
    }
}
