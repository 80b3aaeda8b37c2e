/*
 * Talks to the backend over plain HTTP. post sends a JSON body to v1/api.ashx with the action in
 * the query and parses the JSON reply, ok adds the check that result is 0, and body builds flat
 * objects of strings. register runs the phone-verification actions in order before reg, and newTel
 * gives each caller a fresh number.
 */
package com.sydavia.teamoa;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sydavia.teamoa.data.DataHelper;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Accounts and teams made on the backend stand-in as another device would make them (the same
 * actions and password form as the app), so a test can start from a team that already exists.
 */
public class Fixture {
	/**
	 * Seeded from nanoTime below 1,000,000 so that separate runs seldom start from the same
	 * number; being atomic, concurrent callers never get the same value.
	 */
	private static final AtomicInteger sNextTel = new AtomicInteger((int) (System.nanoTime() % 1000000));

	/** A phone number no earlier test has used. */
	public static String newTel() {
		// The counter is kept to eight digits and zero-padded after 138, so a counter of 42 gives
		// 13800000042.
		return String.format("138%08d", sNextTel.incrementAndGet() % 100000000);
	}

	public static JsonObject post(String _action, JsonObject _body) {
		try {
			HttpURLConnection _c = (HttpURLConnection) new URL(AppHost.backend().getRootUrl() + "v1/api.ashx?action=" + _action).openConnection();
			_c.setDoOutput(true);
			_c.setRequestMethod("POST");
			try (OutputStream _out = _c.getOutputStream()) {
				_out.write(_body.toString().getBytes(StandardCharsets.UTF_8));
			}
			try (InputStream _in = _c.getInputStream()) {
				return JsonParser.parseString(new String(_in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static JsonObject ok(String _action, JsonObject _body) {
		JsonObject _r = post(_action, _body);
		// result 0 means success; any other code fails the test and shows the whole reply.
		if (_r.get("result").getAsInt() != 0) {
			throw new AssertionError(_action + " failed: " + _r);
		}
		return _r;
	}

	public static JsonObject body(String... _pairs) {
		JsonObject _o = new JsonObject();
		// Reads key-value pairs; an odd last argument is ignored, and every value is stored as a
		// JSON string.
		for (int i = 0; i + 1 < _pairs.length; i += 2) {
			_o.addProperty(_pairs[i], _pairs[i + 1]);
		}
		return _o;
	}

	/** Registers a user: with an invite code it joins that team, else it creates team _teamName. Returns reg's reply. */
	public static JsonObject register(String _tel, String _pwd, String _name, String _teamName, String _inviteCode) {
		ok("newVerifyCode", body("TelNo", _tel, "Usage", "registe"));
		// The code the backend issued for this number is read straight from the server and sent
		// back, which completes verification before reg.
		ok("verifyTelNo", body("TelNo", _tel, "VerifyCode", AppHost.backend().latestVerifyCode(_tel)));
		// The password goes through DataHelper.EncryptPwd as the app sends it, so the app can
		// later log in with the plain one.
		JsonObject _reg = body("TelNo", _tel, "Password", DataHelper.EncryptPwd(_pwd), "Name", _name, "Gender", "1",
				"BirthDay", "1990-05-20 00:00:00", "appver", "1.0", "devicetoken", "");
		if (_inviteCode != null) {
			_reg.addProperty("InvitCode", _inviteCode);
		} else {
			_reg.addProperty("Company", _teamName + "有限公司");
			_reg.addProperty("CompanyShortName", _teamName);
			_reg.addProperty("CompanyStage", "A轮");
			_reg.addProperty("BussinessType", "互联网|移动互联网");
		}
		return ok("reg", _reg);
	}

	/** The user's ID in a reply to reg. */
	public static String id(JsonObject _user) {
		return _user.get("ID").getAsString();
	}

	/** The result code of a login with this phone and password (0 when they are right). */
	public static int loginResult(String _tel, String _pwd) {
		return post("login", body("TelNo", _tel, "Password", DataHelper.EncryptPwd(_pwd))).get("result").getAsInt();
	}
}
