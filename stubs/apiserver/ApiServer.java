/*
 * Stand-in for the app's API server (http://www.api-host.example), which cannot be had: a small working
 * replacement for tests. Form-encoded UTF-8 POSTs in, JSON {code, info, ...} out; state lives in memory,
 * countries/rates/cards/products and the share QR code (a placeholder image) come from the data files in
 * stubs/apiserver/data.
 */
package apiserver;

import com.fensaria.chuguotong.config.ApiUrls;
import com.fensaria.chuguotong.logic.util.DigestUtil;
import com.google.gson.GsonBuilder;
import com.lanmetec.support.search.utils.PinyinConverter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import static java.nio.charset.StandardCharsets.UTF_8;

public class ApiServer {

	static final String APK = "chuguotong.apk", QRCODE = "qrcode.png";
	static final String NOTICE = "欢迎使用出国通：出国也能用国内号码轻松通话。";
	static final String DESTNO = "075586001000", DESTNO1 = "008675586001000";

	/** URL path -> request code (the paths of ApiUrls.Response.urlNNNN; 2010 shares 2011's path) */
	static final Map<String, Integer> ROUTES = new HashMap<>();
	static {
		String[] routes = { "2001 /api/applogin/login", "2002 /api/applogin/getVerifyCode", "2023 /api/applogin/notice",
				"2025 /api/applogin/loginAck", "2026 /api/applogin/promocode", "2004 /api/forward/callForwardDestReq",
				"2005 /api/forward/openForward", "2006 /api/forward/callBack", "2024 /api/forward/getForward",
				"2027 /api/forward/testCall", "2028 /api/forward/simUpdate", "2019 /api/forward/simReport",
				"2008 /api/app/checkVersion", "2018 /api/app/feedback", "2020 /api/app/share", "2011 /api/country/getCode",
				"2012 /api/country/getRate", "2009 /api/account/getBalance", "2014 /api/account/rechargeRecord",
				"2021 /api/account/getProducts", "2022 /api/account/getOrderNo", "2029 /api/account/chargeCard" };
		for (String s : routes) {
			ROUTES.put(s.substring(5), Integer.valueOf(s.substring(0, 4)));
		}
	}

	/** Version code of the latest release; a version check from a lower versioncode gets the update. */
	public static volatile int latestVersion = 1;

	public record Call(String mobile, String from, String to, String rate, long time) {}

	static class Account {
		String session = "", promo = "", forward = "", iccid = "", imsi = "";
		BigDecimal balance = new BigDecimal("10.00");
	}

	private static ApiServer instance;
	private static final SecureRandom RANDOM = new SecureRandom();
	private static final Map<String, Account> accounts = new HashMap<>();
	private static final Map<String, String> codes = new HashMap<>(), sms = new HashMap<>(),
			replies = new HashMap<>();
	private static final Map<String, List<String[]>> DATA = new HashMap<>();
	private static final Set<String> usedCards = new HashSet<>();
	private static final List<Call> calls = new ArrayList<>();
	private static final List<String> feedback = new ArrayList<>(), testCalls = new ArrayList<>();
	/** recharge rows: mobile, type, refillingtime, amount, remark */
	private static final List<String[]> recharges = new ArrayList<>();

	private final HttpServer server;

	private ApiServer(HttpServer server) {
		this.server = server;
	}

	public static synchronized ApiServer start() {
		if (instance == null) {
			try {
				HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
				s.createContext("/", ApiServer::handle);
				s.start();
				instance = new ApiServer(s);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return instance;
	}

	/**
	 * Stops the server and forgets all state. The server is stopped outside the lock: stop waits for
	 * a request in flight, whose handler needs the lock.
	 */
	public static void stop() {
		ApiServer running;
		synchronized (ApiServer.class) {
			running = instance;
			instance = null;
		}
		if (running != null) {
			running.server.stop(0);
		}
		synchronized (ApiServer.class) {
			accounts.clear(); codes.clear(); sms.clear(); replies.clear();
			usedCards.clear(); calls.clear(); feedback.clear(); testCalls.clear(); recharges.clear();
			latestVersion = 1;
		}
	}

	public static synchronized String lastSms(String mobile) { return sms.get(mobile); }

	public static synchronized String lastCode(String mobile) { return codes.get(mobile); }

	public static synchronized String session(String mobile) {
		Account account = accounts.get(mobile);
		return account == null ? null : account.session;
	}

	public static synchronized List<Call> calls() { return new ArrayList<>(calls); }

	public static synchronized List<String> testCalls() { return new ArrayList<>(testCalls); }

	public static synchronized List<String> feedback() { return new ArrayList<>(feedback); }

	/** The forward number stored by 2005, as received (00-prefixed). */
	public static synchronized String forward(String mobile) {
		Account account = accounts.get(mobile);
		return account == null ? null : account.forward;
	}

	public static synchronized void setBalance(String mobile, String balance) {
		accounts.computeIfAbsent(mobile, m -> new Account()).balance = new BigDecimal(balance);
	}

	public static synchronized void setForward(String mobile, String forward) {
		accounts.computeIfAbsent(mobile, m -> new Account()).forward = forward;
	}

	private static void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String type = "application/json;charset=UTF-8";
		byte[] out = new byte[0];
		int status = 200;
		try {
			if ("GET".equals(ex.getRequestMethod()) && (path.equals("/download/" + APK) || path.equals("/download/" + QRCODE))) {
				out = Files.readAllBytes(data(path.substring("/download/".length())));
				type = path.endsWith(APK) ? "application/vnd.android.package-archive" : "image/png";
			} else if ("POST".equals(ex.getRequestMethod()) && ROUTES.containsKey(path)) {
				String body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
				out = reply(ROUTES.get(path), path, body).getBytes(UTF_8);
			} else {
				status = 404;
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			out = new byte[0];
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	/** An identical retried POST (same body, so same sendtime) gets the first answer again. */
	private static synchronized String reply(int code, String path, String body) {
		Map<String, String> params = new HashMap<>();
		for (String kv : body.split("&")) {
			int i = kv.indexOf('=');
			if (!kv.isEmpty()) {
				params.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF_8),
						i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF_8));
			}
		}
		String key = params.containsKey("sendtime") ? path + "?" + body : null;
		String r = replies.get(key);
		if (r == null) {
			Map<String, Object> m;
			try {
				m = answer(code, params);
			} catch (RuntimeException e) {
				e.printStackTrace();
				m = err(100001, "参数错误");
			}
			r = new GsonBuilder().disableHtmlEscaping().create().toJson(m);
			if (key != null) {
				replies.put(key, r);
			}
		}
		return r;
	}

	private static Map<String, Object> answer(int code, Map<String, String> params) {
		if (code == 2023) {
			return ok("content", NOTICE);
		}
		String mobile = decode(params.get("mobile"));
		if (code == 2002) {
			if (mobile.isEmpty()) {
				return err(100001, "请输入手机号码");
			}
			String c = String.format("%06d", RANDOM.nextInt(1000000));
			codes.put(mobile, c);
			sms.put(mobile, "【出国通】您的验证码:" + c + "，请勿泄露。");
			System.out.println("[apiserver] SMS to " + mobile + ": " + sms.get(mobile));
			return ok();
		}
		String session = params.getOrDefault("sessionid", "");
		String sign = DigestUtil.digestHex(mobile + session + params.get("sendtime") + ApiUrls.ApiCipherKeys.signKey);
		if (!Objects.equals(sign, params.get("sign"))) {
			return err(900001, "签名错误");
		}
		Account account = accounts.get(mobile);
		boolean online = account != null && !account.session.isEmpty() && account.session.equals(session);
		if (code == 2001) {
			String vc = params.getOrDefault("verifycode", "").trim();
			if (mobile.isEmpty() || (vc.isEmpty() && !online)) {
				return err(100101, "请输入验证码");
			}
			if (!vc.isEmpty() && !vc.equals(codes.get(mobile))) {
				return err(100101, "验证码错误");
			}
			if (!vc.isEmpty()) {
				codes.remove(mobile);
			}
			account = accounts.computeIfAbsent(mobile, m -> new Account());
			account.session = UUID.randomUUID().toString().replace("-", "");
			String promo = params.getOrDefault("promocode", "").trim();
			account.promo = promo.isEmpty() ? account.promo : promo;
			return ok("sessionid", account.session, "mobile", DigestUtil.xorEncode(mobile), "promocode", account.promo);
		}
		if (!online) {
			return err(900002, "登录已失效，请重新登录");
		}
		switch (code) {
			case 2004:
				return ok("destno", DESTNO, "destno1", DESTNO1);
			case 2005: {
				String f = decode(params.get("forwardphone"));
				String[] c = byNumber(f);
				if (!f.isEmpty() && c == null) {
					return err(100001, "无法识别转接号码的国家");
				}
				account.forward = f;
				return ok("forwardphone", f, "countrycode", c == null ? "" : c[1], "countryname", c == null ? "" : c[2]);
			}
			case 2006: {
				String from = decode(params.get("partya_no")), to = decode(params.get("partyb_no"));
				from = from.isEmpty() ? "0086" + mobile : from;
				String[] dest = byNumber(to);
				String[] r = dest == null ? null : rate("outgoing", byNumber(from), dest);
				if (r == null) {
					return err(100001, "暂不支持呼叫该号码");
				}
				BigDecimal perMinute = new BigDecimal(r[0]);
				if (account.balance.compareTo(perMinute) < 0) {
					return err(200001, "余额不足，请充值后再拨打");
				}
				account.balance = account.balance.subtract(perMinute);
				calls.add(new Call(mobile, from, to, r[0], System.currentTimeMillis()));
				return ok("info", "回拨请求已受理，请注意接听来电");
			}
			case 2008: {
				int current;
				try {
					current = Integer.parseInt(params.getOrDefault("versioncode", "").trim());
				} catch (NumberFormatException e) {
					current = 0;
				}
				if (latestVersion <= current) {
					return err(100010, "已是最新版本");
				}
				return ok("versionno", String.valueOf(latestVersion), "versionname", latestVersion + ".0", "updatetype", "0",
						"content", "修复已知问题，提升通话质量。", "download", ApiUrls.HOST + "/download/" + APK,
						"publishtime", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
			}
			case 2009:
				return ok("balance", money(account.balance), "mobile", DigestUtil.xorEncode(mobile));
			case 2011: {
				// in the pinyin order of the names: the app builds its A-Z list from this order
				List<String[]> countries = new ArrayList<>(rows("countries.txt"));
				PinyinConverter pinyin = PinyinConverter.getInstance(null);
				countries.sort(Comparator.comparing(c -> pinyin.convertToPinyin(c[2], true)));
				List<Map<String, Object>> list = new ArrayList<>();
				for (String[] c : countries) {
					list.add(country(new LinkedHashMap<>(), "", c));
				}
				return ok("list", list);
			}
			case 2012: {
				String type = params.getOrDefault("ratetype", "").isEmpty() ? "outgoing" : params.get("ratetype");
				String[] org = "ingoing".equals(type) ? null : find(params.get("org_encode"), params.get("org_countrycode"));
				String[] dest = find(params.get("dest_encode"), params.get("dest_countrycode"));
				List<Map<String, Object>> list = new ArrayList<>();
				for (String[] d : dest != null ? Collections.singletonList(dest) : rows("countries.txt")) {
					String[] r = rate(type, org, d);
					if (r != null) {
						Map<String, Object> m = country(new LinkedHashMap<>(), "ORG_", org);
						m.put("RATE", r[0]);
						m.put("RATENAME", "元/分钟");
						m.put("RATEID", r[1]);
						list.add(country(m, "DEST_", d));
					}
				}
				return ok("list", list);
			}
			case 2014: {
				List<Map<String, Object>> list = new ArrayList<>();
				for (int i = recharges.size() - 1; i >= 0; i--) {
					String[] r = recharges.get(i);
					if (r[0].equals(mobile)) {
						list.add(map("mobile", r[0], "type", r[1], "refillingtime", r[2], "amount", r[3], "remark", r[4]));
					}
				}
				return ok("list", list);
			}
			case 2018: {
				String content = params.getOrDefault("content", "").trim();
				if (content.isEmpty()) {
					return err(100501, "反馈内容不能为空");
				}
				feedback.add(content);
				return ok();
			}
			case 2019:
			case 2028:
				account.iccid = params.getOrDefault("iccid", "");
				account.imsi = params.getOrDefault("imsi", "");
				return code == 2019 ? ok("simcardno", account.forward) : ok("iccid", account.iccid, "imsi", account.imsi, "simcardno", account.forward);
			case 2020: {
				String web = ApiUrls.HOST + "/share?from=" + mobile;
				return ok("title", "出国通：出国也能用国内号码", "content", "回拨打电话回国，来电转接到国外，资费低至几毛一分钟。",
						"sharewebaddr", web, "smscontent", "我在用出国通，出国也能用国内号码打电话、接电话，下载：" + web,
						"qrcodeaddr", ApiUrls.HOST + "/download/" + QRCODE);
			}
			case 2021: {
				List<Map<String, Object>> list = new ArrayList<>();
				for (String[] r : rows("products.txt")) {
					list.add(map("ID", r[0], "NAME", r[3], "BALANCE", r[1], "REALBALANCE", r[2]));
				}
				return ok("list", list);
			}
			case 2022: {
				String no = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())
						+ String.format("%06d", RANDOM.nextInt(1000000));
				return ok("orderno", no);
			}
			case 2024:
				return ok("forwardphone", DigestUtil.xorEncode(account.forward));
			case 2025:
				return ok();
			case 2026:
				account.promo = params.getOrDefault("promocode", "").trim();
				return ok("promocode", account.promo);
			case 2027:
				testCalls.add(mobile);
				return ok("info", "测试电话已发起，请注意接听");
			case 2029: {
				String card = decode(params.get("cardno")), amount = null;
				for (String[] c : rows("cards.txt")) {
					amount = c[0].equals(card) ? c[1] : amount;
				}
				if (amount == null || !card.matches("\\d{18}")) {
					return err(100301, "充值卡号无效");
				}
				if (!usedCards.add(card)) {
					return err(100302, "该充值卡已被使用");
				}
				credit(mobile, "充值卡", amount, card);
				return ok("refamount", amount, "balance", money(account.balance));
			}
			default:
				return err(100001, "不支持的请求");
		}
	}

	private static void credit(String mobile, String type, String amount, String remark) {
		Account account = accounts.computeIfAbsent(mobile, m -> new Account());
		account.balance = account.balance.add(new BigDecimal(amount));
		recharges.add(new String[] { mobile, type, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()),
				money(new BigDecimal(amount)), remark });
	}

	/** Country row (ENCODE, AREACODE, COUNTRYNAME) whose area code is the longest prefix of a 00/+ number. */
	private static String[] byNumber(String number) {
		String n = number.startsWith("+") ? number.substring(1) : number.startsWith("00") ? number.substring(2) : null;
		String[] best = null;
		for (String[] c : n == null ? List.<String[]>of() : rows("countries.txt")) {
			if (n.startsWith(c[1]) && (best == null || c[1].length() > best[1].length())) {
				best = c;
			}
		}
		return best;
	}

	private static String[] find(String encode, String code) {
		for (String[] c : rows("countries.txt")) {
			if (c[0].equalsIgnoreCase(encode)) {
				return c;
			}
		}
		return code == null || code.isEmpty() ? null : byNumber(code.startsWith("00") || code.startsWith("+") ? code : "00" + code);
	}

	/** {rate, rateid} of the first rate row matching the route, or null. */
	private static String[] rate(String type, String[] org, String[] dest) {
		List<String[]> rows = rows("rates.txt");
		for (int i = 0; i < rows.size(); i++) {
			String[] r = rows.get(i);
			if (r[0].equals(type) && (r[1].equals("*") || (org != null && r[1].equals(org[0])))
					&& (r[2].equals("*") || r[2].equals(dest[0]))) {
				return new String[] { r[3], String.valueOf(i + 1) };
			}
		}
		return null;
	}

	private static Map<String, Object> country(Map<String, Object> m, String prefix, String[] c) {
		m.put(prefix + "COUNTRYCODE", c == null ? "" : "00" + c[1]);
		m.put(prefix + "COUNTRYNAME", c == null ? "" : c[2]);
		m.put(prefix + "AREACODE", c == null ? "" : c[1]);
		m.put(prefix + "ENCODE", c == null ? "" : c[0]);
		return m;
	}

	/** The rows of a data file, read once. */
	private static List<String[]> rows(String file) {
		return DATA.computeIfAbsent(file, f -> {
			List<String[]> rows = new ArrayList<>();
			try {
				for (String line : Files.readAllLines(data(f), UTF_8)) {
					if (!line.isBlank() && !line.startsWith("#")) {
						rows.add(line.trim().split("\\s+", 4));
					}
				}
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			return rows;
		});
	}

	private static java.nio.file.Path data(String file) {
		return Paths.get(System.getProperty("apiserver.data", "stubs/apiserver/data"), file);
	}

	private static String decode(String s) {
		return s == null || s.isEmpty() ? "" : DigestUtil.xorDecode(s);
	}

	private static String money(BigDecimal b) {
		return b.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	private static Map<String, Object> ok(Object... kv) {
		Map<String, Object> m = map("code", 0, "info", "");
		m.putAll(map(kv));
		return m;
	}

	private static Map<String, Object> err(int code, String info) {
		return map("code", code, "info", info);
	}
}
