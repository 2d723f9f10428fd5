package kr.co.obsavan.mobilecall.myinfo;

import static java.nio.charset.StandardCharsets.UTF_8;

import android.content.Context;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import kr.co.obsavan.mobilecall.prefs.LoginPreferences;

import org.json.JSONObject;

import stubserver.StubServer;

/**
 * Test helper: requests to the stand-in server made as a test's own setup (logging the demo member in, ordering a
 * call), and the login stored as LoginActivity stores it.
 */
final class Server {

	static final String ID = "demo@example.com", PASSWORD = "demo1234";

	/** Form-posts name/value pairs and answers the reply's body (header code under "code"). */
	static JSONObject post(String path, String... pairs) throws Exception {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < pairs.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(StubServer.start() + path).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.toString().getBytes(UTF_8));
		}
		JSONObject reply = new JSONObject(new String(c.getInputStream().readAllBytes(), UTF_8)).getJSONObject("responseObject");
		return reply.getJSONObject("body").put("code", reply.getJSONObject("header").getString("code"));
	}

	static LoginPreferences login(Context context) throws Exception {
		JSONObject info = post("/user/member/login.do", "userId", ID, "userPass", PASSWORD).getJSONObject("loginInfo");
		LoginPreferences prefs = new LoginPreferences(context);
		prefs.setLoginInfo(ID, PASSWORD, info.getString("memberNo"), info.getString("accessToken"), info.getString("userName"),
				info.getString("userMobileRegion").toLowerCase(), info.getString("userMobileNo"), info.getString("baseCd"),
				info.getString("baseName"));
		return prefs;
	}

	/** A call from Grand Central to Times Square, reserved for preDate (s), or ordered now when preDate is 0. */
	static int order(LoginPreferences prefs, long preDate) throws Exception {
		return post("/user/receive/sendTaxiRequest.do", "accessToken", prefs.getAccessToken(), "memberNo", prefs.getMemberNo(),
				"rcvLocNationalCode", "us", "startTitle", "Grand Central", "startLocation", "89 E 42nd St", "startLat", "40.7527",
				"startLng", "-73.9772", "startLocationInfo", "Main entrance", "endTitle", "Times Square", "endLocation",
				"Manhattan, NY", "endLat", "40.7580", "endLng", "-73.9855", "rcvPhoneNumber", "2125550100", "rcvRegion", "us",
				"voucherFlagCode", "0", "reservationFlagCode", preDate > 0 ? "1" : "0", "preDateTimeStamp",
				preDate > 0 ? String.valueOf(preDate) : "", "carSizeCode", "100145", "viaJsonString", "{\"1\":\"Bryant Park\"}",
				"safeNumFlagCode", "1", "safeNumJsonString", "[{\"safetyPhoneNo\":\"2125550199\",\"safetyPhoneRegion\":\"us\"}]")
				.getInt("rcvSeq");
	}

	/** A call ordered now and moved on by dispatch and driver until it has landed. */
	static int landed(LoginPreferences prefs) throws Exception {
		int seq = order(prefs, 0);
		for (int i = 0; i < 3; i++) {
			StubServer.advance(seq);
		}
		return seq;
	}
}
