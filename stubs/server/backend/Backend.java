/*
 * Backend stand-in for the pjs app's server, which can't be had. It answers the app's protocol
 * (POST /api with a "service" field; GET /captcha, /files/..., /pages/...) from an in-memory store
 * that every start seeds afresh from seed.json beside this file. Answers are encrypted and signed
 * as the app expects (AES/ECB/PKCS5Padding and MD5 with the shared key). The SMS gateway is a
 * stand-in too: codes are printed on the console ("captcha <uuid> <code>", "sms <mobile> <code>").
 * Run: java backend.Backend [port]   (default 18080)
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import fi.iki.elonen.NanoHTTPD;

public class Backend extends NanoHTTPD {

	/** The key shared with the app (its C.KEY). */
	static final String KEY = "miretro@pjs#2015";

	/** Form fields that carry uploaded files; every other multipart part is text. */
	private static final Set<String> FILE_KEYS = new HashSet<>(Arrays.asList("screenshot", "image", "licenseFile",
			"organizationFile", "taxRegistrationFile", "openBankFile", "CreditAgenciesFile"));

	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	private final Gson gson = new Gson();
	private final Random random = new Random();
	private final String base;
	private final JsonObject seed;
	private final int grantPoints;
	private final int referralPoints;

	private final Map<String, User> users = new LinkedHashMap<>();
	private final List<Sell> sells = new ArrayList<>();
	private final List<Buy> buys = new ArrayList<>();
	private final Map<String, Session> sessions = new LinkedHashMap<>();
	private final List<JsonObject> arbitrages = new ArrayList<>();
	private final Map<String, JsonObject> reservations = new HashMap<>();
	private final Map<String, String> captchas = new HashMap<>();
	private final Map<String, String> smsCodes = new HashMap<>();
	private final Map<String, byte[]> files = new HashMap<>();
	private int userSeq, sellSeq, buySeq, msgSeq, fileSeq;

	static class User {
		String uid, username, name, referrer_code;
		int usertype, authStatus;
		transient String password, companyName, address, licenseAddress, registeredCapital;
		transient int granted, used, pending;

		int id() {
			return Integer.parseInt(uid);
		}
	}

	static class Sell {
		int sellId, publishUid, bankType, status;
		String amount, bank, expireDate, issueDate, validDate, mobile, qq, image, createTime;
	}

	static class Buy {
		int buyId, publishUid, bankType, status;
		String minAmount, maxAmount, validDate, remark, upperDate, lowerDate, createTime;
	}

	static class Session {
		String sessionId, fromUser, toUser;
		int recordId, recordType, fromUid, toUid;
		transient List<Msg> msgs = new ArrayList<>();
	}

	static class Msg {
		String sessionId, fromUser, toUser, message, image, remark, createTime;
		int recordId, recordType, fromUid, toUid, mid;
		transient boolean read;
	}

	/** One request's fields, with the uploaded files apart. */
	static class Req {
		final Map<String, String> fields;
		final Map<String, byte[]> uploads;

		Req(Map<String, String> fields, Map<String, byte[]> uploads) {
			this.fields = fields;
			this.uploads = uploads;
		}

		String str(String key) {
			String v = fields.get(key);
			return v == null ? "" : v;
		}

		int num(String key, int def) {
			try {
				return Integer.parseInt(str(key).trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}
	}

	public Backend(int port) throws IOException {
		super("127.0.0.1", port);
		base = "http://127.0.0.1:" + port + "/";
		seed = JsonParser.parseReader(new InputStreamReader(Backend.class.getResourceAsStream("seed.json"),
				StandardCharsets.UTF_8)).getAsJsonObject();
		JsonObject settings = seed.getAsJsonObject("settings");
		grantPoints = settings.get("grantPoints").getAsInt();
		referralPoints = settings.get("referralPoints").getAsInt();
		for (JsonElement e : seed.getAsJsonArray("users")) {
			JsonObject u = e.getAsJsonObject();
			addUser(u.get("username").getAsString(), u.get("password").getAsString(), u.get("name").getAsString(),
					u.get("usertype").getAsInt()).authStatus = u.has("authStatus") ? u.get("authStatus").getAsInt() : 0;
		}
		JsonArray seedSells = seed.getAsJsonArray("sellDrafts");
		for (int i = 0; i < seedSells.size(); i++) {
			JsonObject d = seedSells.get(i).getAsJsonObject();
			User by = byMobile(d.get("by").getAsString());
			Sell s = new Sell();
			s.sellId = ++sellSeq;
			s.publishUid = by.id();
			s.bank = d.get("bank").getAsString();
			s.bankType = d.get("bankType").getAsInt();
			s.amount = d.get("amount").getAsString();
			s.issueDate = day(d.get("issue").getAsInt());
			s.expireDate = day(d.get("expire").getAsInt());
			s.validDate = day(d.get("valid").getAsInt());
			s.mobile = by.username;
			s.qq = d.get("qq").getAsString();
			s.image = "";
			s.status = 1;
			s.createTime = LocalDateTime.now().minusMinutes(seedSells.size() - i).format(TIME);
			sells.add(s);
		}
		JsonArray seedBuys = seed.getAsJsonArray("buyDrafts");
		for (int i = 0; i < seedBuys.size(); i++) {
			JsonObject d = seedBuys.get(i).getAsJsonObject();
			Buy b = new Buy();
			b.buyId = ++buySeq;
			b.publishUid = byMobile(d.get("by").getAsString()).id();
			b.minAmount = d.get("minAmount").getAsString();
			b.maxAmount = d.get("maxAmount").getAsString();
			b.bankType = d.get("bankType").getAsInt();
			b.lowerDate = day(d.get("lower").getAsInt());
			b.upperDate = day(d.get("upper").getAsInt());
			b.validDate = day(d.get("valid").getAsInt());
			b.remark = d.get("remark").getAsString();
			b.status = 1;
			b.createTime = LocalDateTime.now().minusMinutes(seedBuys.size() - i).format(TIME);
			buys.add(b);
		}
		for (JsonElement e : seed.getAsJsonArray("arbitrages")) {
			arbitrages.add(0, e.getAsJsonObject());
		}
		JsonArray banners = seed.getAsJsonArray("banners");
		for (int i = 0; i < banners.size(); i++) {
			files.put("banner" + (i + 1) + ".png", png(Color.decode(banners.get(i).getAsJsonObject().get("color").getAsString()), null));
		}
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
		new Backend(port).start(SOCKET_READ_TIMEOUT, false);
		System.out.println("backend listening on http://127.0.0.1:" + port + "/");
		Thread.currentThread().join();
	}

	@Override
	public Response serve(IHTTPSession session) {
		String uri = session.getUri();
		try {
			if (uri.equals("/api")) {
				return api(session);
			} else if (uri.equals("/captcha")) {
				return captcha(session.getParms().get("uuid"));
			} else if (uri.startsWith("/files/") && files.containsKey(uri.substring(7))) {
				byte[] bytes = files.get(uri.substring(7));
				return newFixedLengthResponse(Response.Status.OK, getMimeTypeForFile(uri), new ByteArrayInputStream(bytes), bytes.length);
			} else if (uri.startsWith("/pages/") && seed.getAsJsonObject("pages").has(uri.substring(7))) {
				return newFixedLengthResponse(Response.Status.OK, "text/html; charset=utf-8", "<html><head><meta charset=\"utf-8\"></head><body>"
						+ seed.getAsJsonObject("pages").get(uri.substring(7)).getAsString() + "</body></html>");
			}
			return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "not found");
		} catch (Exception e) {
			e.printStackTrace();
			return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, String.valueOf(e));
		}
	}

	private Response api(IHTTPSession session) throws Exception {
		Map<String, String> tempFiles = new HashMap<>();
		session.parseBody(tempFiles);
		Map<String, String> fields = new HashMap<>(session.getParms());
		Map<String, byte[]> uploads = new HashMap<>();
		for (Map.Entry<String, String> e : tempFiles.entrySet()) {
			// an empty part has no temp file
			byte[] bytes = e.getValue().isEmpty() ? new byte[0] : Files.readAllBytes(Paths.get(e.getValue()));
			if (FILE_KEYS.contains(e.getKey())) {
				uploads.put(e.getKey(), bytes);
			} else {
				fields.put(e.getKey(), new String(bytes, StandardCharsets.UTF_8));
			}
		}
		JsonObject answer;
		synchronized (this) {
			expire();
			answer = handle(fields.get("service"), new Req(fields, uploads));
		}
		return newFixedLengthResponse(Response.Status.OK, "application/json; charset=utf-8", answer.toString());
	}

	private JsonObject handle(String service, Req r) {
		switch (String.valueOf(service)) {
		// start-up tables and the home page
		case "getAreaName":
			return records(seed.getAsJsonArray("areas"));
		case "getBankTypeName":
			return records(seed.getAsJsonArray("bankTypes"));
		case "getDraftTypeName":
			return records(seed.getAsJsonArray("draftTypes"));
		case "getDiscountInfo": {
			JsonArray rows = new JsonArray();
			for (JsonElement e : seed.getAsJsonArray("discountInfo")) {
				if (!r.fields.containsKey("areaId") || e.getAsJsonObject().get("areaId").getAsInt() == r.num("areaId", -1)) {
					rows.add(e);
				}
			}
			return records(rows);
		}
		case "getBannerList": {
			JsonArray rows = new JsonArray();
			JsonArray banners = seed.getAsJsonArray("banners");
			for (int i = 0; i < banners.size(); i++) {
				JsonObject b = banners.get(i).getAsJsonObject();
				JsonObject row = new JsonObject();
				row.addProperty("image", base + "files/banner" + (i + 1) + ".png");
				row.addProperty("title", b.get("title").getAsString());
				row.addProperty("url", base + "pages/" + b.get("page").getAsString());
				rows.add(row);
			}
			return records(rows);
		}
		// accounts
		case "getSecurityCode":
			return getSecurityCode(r);
		case "register":
			return register(r);
		case "login": {
			if (!captchaMatches(r)) {
				return fail("验证码错误");
			}
			User u = byMobile(r.str("username"));
			if (u == null || !u.password.equals(r.str("password"))) {
				return fail("手机号或密码错误");
			}
			return ok(u);
		}
		case "logout":
			return ok(new JsonObject());
		case "resetLoginPass": {
			if (!r.str("safeCode").equals(smsCodes.get(r.str("mobile")))) {
				return fail("短信验证码错误");
			}
			User u = byMobile(r.str("mobile"));
			if (u == null) {
				return fail("该手机号未注册");
			}
			smsCodes.remove(u.username);
			u.password = r.str("password");
			return ok(new JsonObject());
		}
		case "changeLoginPass": {
			if (!captchaMatches(r)) {
				return fail("验证码错误");
			}
			User u = users.get(r.str("uid"));
			if (u == null) {
				return fail("请先登录");
			}
			if (!u.password.equals(r.str("oldPass"))) {
				return fail("旧密码错误");
			}
			u.password = r.str("newPass");
			return ok(new JsonObject());
		}
		case "getProjectIntro":
			return url("projectIntro");
		case "getAboutUrl":
			return url("about");
		case "getArticleListUrl":
			return url("articles");
		case "getNoticeListUrl":
			return url("noticeList");
		case "getUserPoints": {
			User u = users.get(r.str("uid"));
			if (u == null) {
				return fail("请先登录");
			}
			JsonArray rows = new JsonArray();
			int[][] figures = { { 0, u.granted - u.used }, { 1, u.used }, { 2, 0 }, { 4, u.pending } };
			for (int[] f : figures) {
				JsonObject row = new JsonObject();
				row.addProperty("status", f[0]);
				row.addProperty("points", f[1]);
				rows.add(row);
			}
			return records(rows);
		}
		case "enterpriseAuth": {
			User u = users.get(r.str("uid"));
			if (u == null) {
				return fail("请先登录");
			}
			if (r.str("companyName").trim().isEmpty()) {
				return fail("请输入企业名称");
			}
			u.companyName = r.str("companyName");
			u.address = r.str("address");
			u.licenseAddress = r.str("licenseAddress");
			u.registeredCapital = r.str("registeredCapital");
			for (String key : r.uploads.keySet()) {
				upload(r, key);
			}
			u.authStatus = 1;
			return ok(new JsonObject());
		}
		// drafts
		case "sellDraft":
			return sellDraft(r);
		case "buyDraft":
			return buyDraft(r);
		case "getSellDraftList": {
			List<Sell> rows = new ArrayList<>();
			for (int i = sells.size() - 1; i >= 0; i--) {
				Sell s = sells.get(i);
				if (listed(r, s.publishUid, 0, s.sellId, s.status)) {
					rows.add(s);
				}
			}
			return page(rows, r);
		}
		case "getBuyDraftList": {
			List<Buy> rows = new ArrayList<>();
			for (int i = buys.size() - 1; i >= 0; i--) {
				Buy b = buys.get(i);
				if (listed(r, b.publishUid, 1, b.buyId, b.status)) {
					rows.add(b);
				}
			}
			return page(rows, r);
		}
		case "getSellDraftDetails": {
			Sell s = sell(r.num("sellId", -1));
			return s == null ? fail("票据不存在") : ok(s);
		}
		case "getBuyDraftDetails": {
			Buy b = buy(r.num("buyId", -1));
			return b == null ? fail("票据不存在") : ok(b);
		}
		case "setSellDraftClose": {
			Sell s = sell(r.num("sellId", -1));
			String refused = closeRefused(r, s == null ? -1 : s.status);
			if (refused != null) {
				return fail(refused);
			}
			s.status = 3;
			return ok(s);
		}
		case "setBuyDraftClose": {
			Buy b = buy(r.num("buyId", -1));
			String refused = closeRefused(r, b == null ? -1 : b.status);
			if (refused != null) {
				return fail(refused);
			}
			b.status = 3;
			return ok(b);
		}
		case "reserveSellDraft": {
			if (!users.containsKey(r.str("uid"))) {
				return fail("请先登录");
			}
			JsonObject set = new JsonObject();
			for (String key : new String[] { "bankType", "minAmount", "maxAmount", "lowerDate", "upperDate" }) {
				set.addProperty(key, r.str(key));
			}
			reservations.put(r.str("uid"), set);
			return ok(set);
		}
		case "getSellDraftSet": {
			JsonObject set = reservations.get(r.str("uid"));
			return ok(set == null ? new JsonObject() : set);
		}
		case "delSellDraftSet":
			reservations.remove(r.str("uid"));
			return ok(new JsonObject());
		case "getSellDraftRemind":
			return page(reserved(reservations.get(r.str("uid"))), r);
		// conversations
		case "sendMessage":
			return sendMessage(r);
		case "getMessages":
			return getMessages(r);
		case "getIMSession":
			return getIMSession(r);
		case "getSystemNotice":
			return page(newestFirst(seed.getAsJsonArray("notices"), "noticeTime"), r);
		case "getActivity":
			return page(newestFirst(seed.getAsJsonArray("activities"), "activityTime"), r);
		// market information
		case "publishArbitrage": {
			User u = users.get(r.str("uid"));
			if (u == null) {
				return fail("请先登录");
			}
			JsonObject a = new JsonObject();
			a.addProperty("message", r.str("message"));
			a.addProperty("publishTime", LocalDateTime.now().format(TIME));
			a.addProperty("publishUser", u.name);
			arbitrages.add(0, a);
			return ok(a);
		}
		case "getArbitrageList":
			return page(arbitrages, r);
		case "getStraightDiscount":
			return page(list(seed.getAsJsonArray("straightDiscount")), r);
		case "getTransferDiscount":
			return page(list(seed.getAsJsonArray("transferDiscount")), r);
		case "getBankLoan":
			return page(loans(seed.getAsJsonArray("bankLoan"), r), r);
		case "getBankChopLoan":
			return page(loans(seed.getAsJsonArray("bankChopLoan"), r), r);
		default:
			return fail("未知的服务");
		}
	}

	// ------------------------------------------------------------------ accounts

	private Response captcha(String uuid) throws IOException {
		String code = String.format("%04d", random.nextInt(10000));
		synchronized (this) {
			captchas.put(String.valueOf(uuid), code);
		}
		System.out.println("captcha " + uuid + " " + code);
		System.out.flush();
		byte[] png = png(new Color(0xEEEEEE), code);
		return newFixedLengthResponse(Response.Status.OK, "image/png", new ByteArrayInputStream(png), png.length);
	}

	/** The captcha of the request's uuid, used once. */
	private boolean captchaMatches(Req r) {
		String code = captchas.remove(r.str("uuid"));
		return code != null && code.equals(r.str("captcha"));
	}

	private JsonObject getSecurityCode(Req r) {
		if (!captchaMatches(r)) {
			return fail("验证码错误");
		}
		String mobile = r.str("mobile").trim();
		if (mobile.isEmpty()) {
			return fail("请输入手机号码");
		}
		boolean registered = byMobile(mobile) != null;
		if (r.str("isExist").equals("0") && registered) {
			return fail("该手机号已注册");
		}
		if (r.str("isExist").equals("1") && !registered) {
			return fail("该手机号未注册");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		smsCodes.put(mobile, code);
		System.out.println("sms " + mobile + " " + code);
		System.out.flush();
		return ok(new JsonObject());
	}

	private JsonObject register(Req r) {
		String mobile = r.str("username");
		if (!r.str("safeCode").equals(smsCodes.get(mobile))) {
			return fail("短信验证码错误");
		}
		if (byMobile(mobile) != null) {
			return fail("该手机号已注册");
		}
		User referrer = byReferrerCode(r.str("referralCode"));
		if (!r.str("referralCode").isEmpty() && referrer == null) {
			return fail("推荐码不存在");
		}
		smsCodes.remove(mobile);
		addUser(mobile, r.str("password"), r.str("nickname"), Integer.parseInt(r.str("usertype")));
		if (referrer != null) {
			referrer.pending += referralPoints;
		}
		return ok(new JsonObject());
	}

	private User addUser(String mobile, String password, String name, int usertype) {
		User u = new User();
		u.uid = String.valueOf(++userSeq);
		u.username = mobile;
		u.password = password;
		u.name = name;
		u.usertype = usertype;
		u.granted = grantPoints;
		do {
			u.referrer_code = String.format("%06d", random.nextInt(1000000));
		} while (byReferrerCode(u.referrer_code) != null);
		users.put(u.uid, u);
		return u;
	}

	private User byMobile(String mobile) {
		for (User u : users.values()) {
			if (u.username.equals(mobile)) {
				return u;
			}
		}
		return null;
	}

	private User byReferrerCode(String code) {
		for (User u : users.values()) {
			if (u.referrer_code.equals(code)) {
				return u;
			}
		}
		return null;
	}

	private JsonObject url(String page) {
		JsonObject o = new JsonObject();
		o.addProperty("url", base + "pages/" + page);
		return ok(o);
	}

	// ------------------------------------------------------------------ drafts

	/** Null when the user may publish a draft that offers these points, else why not. */
	private static String publishRefused(User u, int points) {
		if (u == null) {
			return "请先登录";
		}
		return points > u.granted - u.used ? "积分不足" : null;
	}

	private JsonObject sellDraft(Req r) {
		User u = users.get(r.str("uid"));
		int points = r.num("points", 0);
		if (publishRefused(u, points) != null) {
			return fail(publishRefused(u, points));
		}
		Sell s = new Sell();
		s.sellId = ++sellSeq;
		s.publishUid = u.id();
		s.amount = r.str("amount");
		s.bank = r.str("bank");
		s.bankType = r.num("bankType", 0);
		s.issueDate = r.str("issueDate");
		s.expireDate = r.str("expireDate");
		s.validDate = r.str("validDate");
		s.mobile = r.str("mobile");
		s.qq = r.str("qq");
		s.image = upload(r, "screenshot");
		s.status = 1;
		s.createTime = LocalDateTime.now().format(TIME);
		u.used += Math.max(points, 0);
		sells.add(s);
		return ok(s);
	}

	private JsonObject buyDraft(Req r) {
		User u = users.get(r.str("uid"));
		int points = r.num("points", 0);
		if (publishRefused(u, points) != null) {
			return fail(publishRefused(u, points));
		}
		Buy b = new Buy();
		b.buyId = ++buySeq;
		b.publishUid = u.id();
		b.minAmount = r.str("minAmount");
		b.maxAmount = r.str("maxAmount");
		b.bankType = r.num("bankType", 0);
		b.remark = r.str("remark");
		b.lowerDate = r.str("lowerDate");
		b.upperDate = r.str("upperDate");
		b.validDate = r.str("validDate");
		b.status = 1;
		b.createTime = LocalDateTime.now().format(TIME);
		u.used += Math.max(points, 0);
		buys.add(b);
		return ok(b);
	}

	/**
	 * With uid: the user's own drafts and those the user talks about, except for staff of the list's
	 * side (100 on sell drafts, 101 on buy drafts), who handle every draft of it; with status: that
	 * status only.
	 */
	private boolean listed(Req r, int publishUid, int recordType, int recordId, int status) {
		User u = users.get(r.str("uid"));
		boolean staff = u != null && u.usertype == (recordType == 0 ? 100 : 101);
		if (r.fields.containsKey("uid") && !staff) {
			int uid = r.num("uid", -1);
			boolean talked = false;
			for (Session s : sessions.values()) {
				talked |= s.recordType == recordType && s.recordId == recordId && (s.fromUid == uid || s.toUid == uid);
			}
			if (publishUid != uid && !talked) {
				return false;
			}
		}
		return !r.fields.containsKey("status") || r.num("status", -1) == status;
	}

	/** Only staff close a draft, and only one at 议价中. */
	private String closeRefused(Req r, int status) {
		User u = users.get(r.str("uid"));
		if (u == null || (u.usertype != 100 && u.usertype != 101)) {
			return "无权限操作";
		}
		if (status == -1) {
			return "票据不存在";
		}
		return status == 2 ? null : "当前状态不能完成交易";
	}

	/** The sell drafts matching a reservation set, newest first. */
	private List<Sell> reserved(JsonObject set) {
		List<Sell> rows = new ArrayList<>();
		if (set == null) {
			return rows;
		}
		double min = number(set.get("minAmount").getAsString(), Double.NEGATIVE_INFINITY);
		double max = number(set.get("maxAmount").getAsString(), Double.POSITIVE_INFINITY);
		String lower = set.get("lowerDate").getAsString();
		String upper = set.get("upperDate").getAsString();
		for (int i = sells.size() - 1; i >= 0; i--) {
			Sell s = sells.get(i);
			double amount = number(s.amount, Double.NaN);
			if (String.valueOf(s.bankType).equals(set.get("bankType").getAsString()) && amount >= min && amount <= max
					&& s.expireDate.compareTo(lower) >= 0 && s.expireDate.compareTo(upper) <= 0) {
				rows.add(s);
			}
		}
		return rows;
	}

	/** A draft whose validDate has passed reads as 已过期 (5), unless it was closed. */
	private void expire() {
		String today = LocalDate.now().toString();
		for (Sell s : sells) {
			if (s.status != 3 && !s.validDate.isEmpty() && s.validDate.compareTo(today) < 0) {
				s.status = 5;
			}
		}
		for (Buy b : buys) {
			if (b.status != 3 && !b.validDate.isEmpty() && b.validDate.compareTo(today) < 0) {
				b.status = 5;
			}
		}
	}

	private Sell sell(int id) {
		for (Sell s : sells) {
			if (s.sellId == id) {
				return s;
			}
		}
		return null;
	}

	private Buy buy(int id) {
		for (Buy b : buys) {
			if (b.buyId == id) {
				return b;
			}
		}
		return null;
	}

	// ------------------------------------------------------------------ conversations

	private JsonObject sendMessage(Req r) {
		User u = users.get(r.str("uid"));
		if (u == null) {
			return fail("请先登录");
		}
		if (r.str("message").isEmpty() && !r.uploads.containsKey("image")) {
			return fail("请输入消息内容");
		}
		int recordId = r.num("recordId", -1);
		int recordType = r.num("recordType", -1);
		Sell s = recordType == 0 ? sell(recordId) : null;
		Buy b = recordType == 1 ? buy(recordId) : null;
		if (s == null && b == null) {
			return fail("票据不存在");
		}
		User publisher = users.get(String.valueOf(s != null ? s.publishUid : b.publishUid));
		Session session = sessions.get(r.str("sessionId"));
		if (session == null) {
			session = new Session();
			session.sessionId = r.str("sessionId");
			session.recordId = recordId;
			session.recordType = recordType;
			session.fromUid = u.id();
			session.fromUser = u.name;
			session.toUid = publisher.id();
			session.toUser = publisher.name;
			sessions.put(session.sessionId, session);
		}
		User to = users.get(String.valueOf(u.id() == session.fromUid ? session.toUid : session.fromUid));
		Msg m = new Msg();
		m.mid = ++msgSeq;
		m.sessionId = session.sessionId;
		m.recordId = recordId;
		m.recordType = recordType;
		m.fromUid = u.id();
		m.fromUser = u.name;
		m.toUid = to.id();
		m.toUser = to.name;
		m.message = r.str("message");
		m.image = upload(r, "image");
		m.remark = s != null ? "手机：" + s.mobile + "  QQ：" + s.qq : b.remark;
		m.createTime = LocalDateTime.now().format(TIME);
		session.msgs.add(m);
		if (u != publisher) {
			if (s != null && s.status == 1) {
				s.status = 2;
			}
			if (b != null && b.status == 1) {
				b.status = 2;
			}
		}
		return ok(m);
	}

	/** Page 1 holds the newest messages; each page is in time order. */
	private JsonObject getMessages(Req r) {
		Session session = sessions.get(r.str("sessionId"));
		if (session == null) {
			return empty();
		}
		int reader = r.num("uid", -1);
		for (Msg m : session.msgs) {
			m.read |= m.toUid == reader;
		}
		int size = Math.max(r.num("size", 10), 1);
		int page = Math.max(r.num("page", 1), 1);
		int n = session.msgs.size();
		int totalPages = (n + size - 1) / size;
		if (page > totalPages) {
			return empty();
		}
		int end = n - (page - 1) * size;
		return paged(session.msgs.subList(Math.max(0, end - size), end), page, totalPages);
	}

	private JsonObject getIMSession(Req r) {
		int uid = r.num("uid", -1);
		List<Session> mine = new ArrayList<>();
		for (Session s : sessions.values()) {
			if (s.fromUid == uid || s.toUid == uid) {
				mine.add(s);
			}
		}
		mine.sort(Comparator.comparingInt((Session s) -> s.msgs.get(s.msgs.size() - 1).mid).reversed());
		List<JsonObject> rows = new ArrayList<>();
		for (Session s : mine) {
			Msg last = s.msgs.get(s.msgs.size() - 1);
			JsonObject row = gson.toJsonTree(s).getAsJsonObject();
			row.addProperty("message", last.message);
			row.addProperty("createTime", last.createTime);
			int unread = 0;
			for (Msg m : s.msgs) {
				unread += m.toUid == uid && !m.read ? 1 : 0;
			}
			row.addProperty("unread", unread);
			rows.add(row);
		}
		return page(rows, r);
	}

	// ------------------------------------------------------------------ market information

	private List<JsonElement> loans(JsonArray seedRows, Req r) {
		double min = number(r.str("minAmount"), Double.NEGATIVE_INFINITY);
		double max = number(r.str("maxAmount"), Double.POSITIVE_INFINITY);
		List<JsonElement> rows = new ArrayList<>();
		for (JsonElement e : seedRows) {
			double amount = number(e.getAsJsonObject().get("amount").getAsString(), Double.NaN);
			if (amount >= min && amount <= max) {
				rows.add(e);
			}
		}
		return rows;
	}

	private List<JsonElement> newestFirst(JsonArray seedRows, String timeField) {
		List<JsonElement> rows = list(seedRows);
		rows.sort(Comparator.comparing((JsonElement e) -> e.getAsJsonObject().get(timeField).getAsString()).reversed());
		return rows;
	}

	// ------------------------------------------------------------------ answers

	private JsonObject records(JsonArray rows) {
		JsonObject data = new JsonObject();
		data.add("records", rows);
		return ok(data);
	}

	/** page and size from the request (a page below 1 reads as 1); past the last page: status 0. */
	private JsonObject page(List<?> rows, Req r) {
		int size = Math.max(r.num("size", 10), 1);
		int page = Math.max(r.num("page", 1), 1);
		int totalPages = (rows.size() + size - 1) / size;
		if (page > totalPages) {
			return empty();
		}
		return paged(rows.subList((page - 1) * size, Math.min(rows.size(), page * size)), page, totalPages);
	}

	private JsonObject paged(List<?> rows, int page, int totalPages) {
		JsonObject pageInfo = new JsonObject();
		pageInfo.addProperty("currentPage", page);
		pageInfo.addProperty("totalPages", totalPages);
		JsonObject data = new JsonObject();
		data.add("records", gson.toJsonTree(rows));
		data.add("pageInfo", pageInfo);
		return ok(data);
	}

	private JsonObject ok(Object data) {
		String json = gson.toJson(data);
		JsonObject o = answer(1, "成功");
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.US_ASCII), "AES"));
			o.addProperty("data", Base64.getEncoder().encodeToString(cipher.doFinal(json.getBytes(StandardCharsets.UTF_8))));
			StringBuilder sign = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest((json + KEY).getBytes(StandardCharsets.UTF_8))) {
				sign.append(String.format("%02x", x & 0xff));
			}
			o.addProperty("sign", sign.toString());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return o;
	}

	private JsonObject fail(String info) {
		return answer(-1, info);
	}

	private JsonObject empty() {
		return answer(0, "没有更多数据");
	}

	private JsonObject answer(int status, String info) {
		JsonObject o = new JsonObject();
		o.addProperty("status", status);
		o.addProperty("info", info);
		return o;
	}

	// ------------------------------------------------------------------ helpers

	/** Keeps an uploaded file and returns the address it is served under, or "" when none came. */
	private String upload(Req r, String key) {
		byte[] bytes = r.uploads.get(key);
		if (bytes == null) {
			return "";
		}
		String name = ++fileSeq + "-" + r.str(key).replaceAll("[^A-Za-z0-9._-]", "");
		files.put(name, bytes);
		return base + "files/" + name;
	}

	private static String day(int offset) {
		return LocalDate.now().plusDays(offset).toString();
	}

	private static double number(String text, double def) {
		try {
			return Double.parseDouble(text.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private static List<JsonElement> list(JsonArray rows) {
		List<JsonElement> list = new ArrayList<>();
		rows.forEach(list::add);
		return list;
	}

	/** A solid PNG, with the text drawn on it when one is given. */
	private static byte[] png(Color color, String text) throws IOException {
		BufferedImage image = new BufferedImage(text == null ? 640 : 100, text == null ? 300 : 40, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(color);
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		if (text != null) {
			g.setColor(Color.DARK_GRAY);
			g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 28));
			g.drawString(text, 14, 30);
		}
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
