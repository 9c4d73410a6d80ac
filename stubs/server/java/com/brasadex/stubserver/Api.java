// Stand-in for the driving school's web service PCMIS_App.asmx (see WebServiceStub): the methods,
// the data they work on, the request signature and the SMS gateway's stand-in.
package com.brasadex.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class Api {

	/** One web method: takes the request's parameters, returns the JSON answer's object. */
	public interface Method {
		Map<String, Object> call(Map<String, String> p);
	}

	/** Anything served outside the web service: images, QR codes, downloads. */
	public interface Page {
		String contentType(String path);

		byte[] body(String path, Map<String, String> params);
	}

	public static final String SEED_FILES = "seed/";
	private static final long SIGNATURE_MAX_AGE_SECONDS = 600;
	/** A JSON null in an answer; Gson leaves out a map's Java nulls (as for columns a row lacks). */
	public static final Object NULL = new JsonNullValue();
	private static final Gson gson = new GsonBuilder().registerTypeAdapter(JsonNullValue.class,
			new TypeAdapter<JsonNullValue>() {
				@Override
				public void write(JsonWriter out, JsonNullValue value) throws IOException {
					out.jsonValue("null");
				}

				@Override
				public JsonNullValue read(JsonReader in) {
					throw new UnsupportedOperationException();
				}
			}).create();
	private final SecureRandom random = new SecureRandom();
	private final String secret = Long.toHexString(random.nextLong());
	final Map<String, Method> methods = new HashMap<>();
	final Map<String, Page> pages = new HashMap<>();
	/** The data: table name to rows; every value a string, as the service sends them. */
	public final Map<String, List<Map<String, String>>> tables = new HashMap<>();
	/** The SMS gateway's stand-in: the last code sent to each phone number. */
	public final Map<String, String> smsCodes = new HashMap<>();
	public String baseUrl = "http://127.0.0.1";
	boolean log;

	private final List<String> seeds = new ArrayList<>();

	public Api() {
		AccountMethods.register(this);
		HomeMethods.register(this);
		EnrolMethods.register(this);
		BookingMethods.register(this);
		ExamMethods.register(this);
		CoachMethods.register(this);
		reset();
	}

	/** Names a seed file (in stubs/server/seed/) whose tables reset() loads. */
	public void seed(String name) {
		seeds.add(name);
	}

	/** Drops all changes: the data is loaded again from the seed files. */
	public synchronized void reset() {
		tables.clear();
		smsCodes.clear();
		try {
			for (String name : seeds) {
				loadSeed(name);
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private void loadSeed(String name) throws IOException {
		try (InputStream in = Api.class.getClassLoader().getResourceAsStream(SEED_FILES + name)) {
			Map<String, List<Map<String, Object>>> seed = gson.fromJson(
					new InputStreamReader(in, StandardCharsets.UTF_8),
					new TypeToken<Map<String, List<Map<String, Object>>>>() {
					}.getType());
			for (Map.Entry<String, List<Map<String, Object>>> table : seed.entrySet()) {
				List<Map<String, String>> rows = table(table.getKey());
				for (Map<String, Object> row : table.getValue()) {
					Map<String, String> copy = new LinkedHashMap<>();
					for (Map.Entry<String, Object> cell : row.entrySet()) {
						Object v = cell.getValue();
						copy.put(cell.getKey(), v instanceof Double && (Double) v == Math.rint((Double) v)
								? String.valueOf(((Double) v).longValue()) : String.valueOf(v));
					}
					rows.add(copy);
				}
			}
		}
	}

	public void method(String name, Method method) {
		if (methods.put(name, method) != null) {
			throw new IllegalStateException("method registered twice: " + name);
		}
	}

	public void page(String path, Page page) {
		pages.put(path, page);
	}

	synchronized String call(String name, Map<String, String> params) {
		if (log) {
			System.out.println(name + " " + params);
		}
		Method method = methods.get(name);
		Map<String, Object> answer;
		if (method == null) {
			answer = fail("未知的方法：" + name);
		} else if (!"GetApiCode".equals(name) && !signed(params)) {
			answer = fail("签名验证失败！");
		} else {
			answer = method.call(params);
		}
		return gson.toJson(answer);
	}

	// ---- the request signature: GetApiCode issues it, every other method checks it ----

	Map<String, Object> issueSignature() {
		String nonce = String.valueOf(100000 + random.nextInt(900000));
		String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
		Map<String, Object> code = new LinkedHashMap<>();
		code.put("Signature", sign(nonce, timestamp));
		code.put("Nonce", nonce);
		code.put("Timestamp", timestamp);
		return code;
	}

	private boolean signed(Map<String, String> p) {
		String nonce = p.get("Nonce");
		String timestamp = p.get("Timestamp");
		if (nonce == null || timestamp == null || !sign(nonce, timestamp).equals(p.get("Signature"))) {
			return false;
		}
		try {
			return Math.abs(System.currentTimeMillis() / 1000 - Long.parseLong(timestamp)) <= SIGNATURE_MAX_AGE_SECONDS;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	private String sign(String nonce, String timestamp) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-1")
					.digest((secret + nonce + timestamp).getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	// ---- the SMS gateway's stand-in ----

	/** "Sends" a new code to the phone: keeps it and prints it on the console. */
	public String sendSms(String phone) {
		String code = String.valueOf(100000 + random.nextInt(900000));
		smsCodes.put(phone, code);
		System.out.println("SMS to " + phone + ": 验证码 " + code);
		return code;
	}

	/** Whether the code is the one last sent to the phone; a code is good once. */
	public boolean checkSms(String phone, String code) {
		if (code != null && code.equals(smsCodes.get(phone))) {
			smsCodes.remove(phone);
			return true;
		}
		return false;
	}

	// ---- data helpers ----

	public List<Map<String, String>> table(String name) {
		return tables.computeIfAbsent(name, k -> new ArrayList<>());
	}

	public List<Map<String, String>> rows(String table, Predicate<Map<String, String>> filter) {
		List<Map<String, String>> result = new ArrayList<>();
		for (Map<String, String> row : table(table)) {
			if (filter.test(row)) {
				result.add(row);
			}
		}
		return result;
	}

	/** The first row whose column equals the value, or null. */
	public Map<String, String> find(String table, String column, String value) {
		for (Map<String, String> row : table(table)) {
			if (value != null && value.equals(row.get(column))) {
				return row;
			}
		}
		return null;
	}

	private static final class JsonNullValue {
	}

	/** Adds a row, giving it the next RecordID of its table if it has none. */
	public Map<String, String> insert(String table, Map<String, String> row) {
		if (!row.containsKey("RecordID")) {
			long max = 0;
			for (Map<String, String> r : table(table)) {
				try {
					max = Math.max(max, Long.parseLong(r.get("RecordID")));
				} catch (NumberFormatException | NullPointerException e) {
					// not numeric
				}
			}
			row.put("RecordID", String.valueOf(max + 1));
		}
		table(table).add(row);
		return row;
	}

	/** A copy of the row with only the given columns, in that order. */
	public static Map<String, Object> pick(Map<String, String> row, String... columns) {
		Map<String, Object> out = new LinkedHashMap<>();
		for (String c : columns) {
			out.put(c, row.get(c));
		}
		return out;
	}

	/** A WeChat prepay order for the trade: what the app hands to WeChat's SDK (which never pays it). */
	public static Map<String, Object> weixinOrder(String tradeNo) {
		Map<String, Object> order = new LinkedHashMap<>();
		order.put("appid", "wx-stand-in");
		order.put("partnerid", "stand-in");
		order.put("prepayid", "prepay" + tradeNo);
		order.put("package", "Sign=WXPay");
		order.put("noncestr", Long.toHexString(System.nanoTime()));
		order.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
		order.put("sign", "stand-in");
		order.put("out_trade_no", tradeNo);
		return order;
	}

	// ---- answers ----

	public static Map<String, Object> ok(Object data) {
		return answer(true, "操作成功！", data);
	}

	public static Map<String, Object> ok(String message, Object data) {
		return answer(true, message, data);
	}

	public static Map<String, Object> fail(String message) {
		return answer(false, message, new ArrayList<>());
	}

	private static Map<String, Object> answer(boolean success, String message, Object data) {
		Map<String, Object> answer = new LinkedHashMap<>();
		answer.put("IsSuccessed", success);
		answer.put("Message", message);
		answer.put("Data", data);
		return answer;
	}
}
