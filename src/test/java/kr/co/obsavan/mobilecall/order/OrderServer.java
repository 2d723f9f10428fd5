package kr.co.obsavan.mobilecall.order;

import static java.nio.charset.StandardCharsets.UTF_8;

import android.content.Context;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import kr.co.obsavan.mobilecall.prefs.LoginPreferences;

import org.json.JSONObject;

import stubserver.StubServer;

/**
 * Test helper: the stand-in server as the login screen leaves it (the demo member logged in) and
 * a backend call a test makes itself to set a call up or read what the app sent.
 */
final class OrderServer {

	static String memberNo, accessToken;

	/** The responseObject of a form POST to a backend path. */
	static JSONObject post(String path, String... pairs) throws Exception {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < pairs.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(StubServer.start() + path).openConnection();
		connection.setDoOutput(true);
		connection.getOutputStream().write(form.toString().getBytes(UTF_8));
		return new JSONObject(new String(connection.getInputStream().readAllBytes(), UTF_8)).getJSONObject("responseObject");
	}

	/** Logs a member in and stores the login as LoginActivity does. */
	static void login(Context context, String id, String pass) throws Exception {
		JSONObject info = post("/user/member/login.do", "userId", id, "userPass", pass).getJSONObject("body").getJSONObject("loginInfo");
		memberNo = info.getString("memberNo");
		accessToken = info.getString("accessToken");
		new LoginPreferences(context).setLoginInfo(id, pass, memberNo, accessToken, info.getString("userName"),
				info.getString("userMobileRegion"), info.getString("userMobileNo"), "", "");
	}

	/** Resets the server and logs its demo member in. */
	static void login(Context context) throws Exception {
		StubServer.reset();
		login(context, "demo@example.com", "demo1234");
	}

	/** Signs a member up with the sign number the server issued, as JoinActivity does. */
	static void join(String id, String region, String phone) throws Exception {
		post("/user/member/getSmsAuth.do", "userMobileRegion", region, "userMobileNo", phone, "language", "en");
		post("/user/member/join.do", "userId", id, "userPass", "pass1234", "userName", "Rider", "userMobileRegion", region,
				"userMobileNo", phone, "userSignNumber", StubServer.signNumber(region, phone));
	}

	/** A call from the Empire State Building to Times Square, now or reserved; its rcvSeq. */
	static int order(long reservedAt) throws Exception {
		return post("/user/receive/sendTaxiRequest.do", "accessToken", accessToken, "memberNo", memberNo,
				"rcvLocNationalCode", "us", "startTitle", "Empire State Building", "startLocation", "20 W 34th St",
				"startLat", "40.748441", "startLng", "-73.985664", "startLocationInfo", "",
				"endTitle", "Times Square", "endLocation", "Manhattan", "endLat", "40.758", "endLng", "-73.9855",
				"rcvPhoneNumber", "2125550100", "rcvRegion", "us", "voucherFlagCode", "0",
				"reservationFlagCode", reservedAt > 0 ? "1" : "0", "preDateTimeStamp", reservedAt > 0 ? String.valueOf(reservedAt) : "",
				"carSizeCode", "100145", "viaJsonString", "{}", "safeNumFlagCode", "0", "safeNumJsonString", "[]")
				.getJSONObject("body").getInt("rcvSeq");
	}

	/** The body of a call's detail as the server holds it. */
	static JSONObject detail(String path, String seqName, int seq) throws Exception {
		return post(path, "accessToken", accessToken, "memberNo", memberNo, seqName, String.valueOf(seq)).getJSONObject("body");
	}
}
