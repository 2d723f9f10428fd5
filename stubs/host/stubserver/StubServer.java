package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stand-in for the app's taxi backend (Global.getBaseUrl() plus the paths of util/ApiUrl) and for Google's web
 * APIs (Global.getGoogleApiUrl() plus /maps/api/...), neither of which can be had here. It is not the real
 * service: one small HTTP server on the JDK's com.sun.net.httpserver, on 127.0.0.1 and a free port, answering
 * from in-memory state that the data files beside it seed (backend.tsv for Backend, places.tsv for Google).
 * Dispatch and drivers are played by advance(), also reached over HTTP as GET or POST /stub/advance?rcvSeq=N.
 * A driver's photo (driverInfo.driverProfileImgUrl) is a plain placeholder picture at GET /stub/photo/DRIVERNO.png.
 */
public final class StubServer {

	/** A plain city speed for arrival times and the distance matrix. */
	static final double CITY_KMH = 25;

	private static HttpServer server;
	private static String url;

	private StubServer() {
	}

	/**
	 * Starts the server once per JVM and points mobilecall.baseUrl and mobilecall.googleApiUrl at it; a second
	 * call returns the same address.
	 */
	public static synchronized String start() {
		if (url == null) {
			try {
				reset();
				server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
				server.createContext("/", StubServer::serve);
				// The server's threads inherit this thread's daemon flag, so they don't keep the JVM alive.
				Thread starter = new Thread(server::start);
				starter.setDaemon(true);
				starter.start();
				starter.join();
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			url = "http://127.0.0.1:" + server.getAddress().getPort();
			System.setProperty("mobilecall.baseUrl", url);
			System.setProperty("mobilecall.googleApiUrl", url);
		}
		return url;
	}

	/** Drops all in-memory state and reloads the data files. */
	public static synchronized void reset() {
		Backend.load();
		Google.load();
	}

	/** The sign number that getSmsAuth.do last issued for this phone, or null. */
	public static synchronized String signNumber(String region, String mobileNo) {
		return Backend.signNumber(region, mobileNo);
	}

	/** Publishes new app versions for checkVer.do, as a release would; reset() restores backend.tsv's. */
	public static synchronized void appVersion(int min, int target) {
		Backend.appVersion(min, target);
	}

	/** Moves a call on one step as dispatch and driver would: allocated, riding, landed. */
	public static synchronized void advance(int rcvSeq) {
		Backend.advance(rcvSeq);
	}

	private static void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if (path.startsWith("/stub/photo/")) {
			// A driver's photo: a plain placeholder picture.
			BufferedImage photo = new BufferedImage(90, 120, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = photo.createGraphics();
			g.setColor(new Color(0x8D6E63));
			g.fillRect(0, 0, 90, 120);
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(photo, "png", png);
			exchange.getResponseHeaders().set("Content-Type", "image/png");
			exchange.sendResponseHeaders(200, png.size());
			exchange.getResponseBody().write(png.toByteArray());
			exchange.close();
			return;
		}
		Map<String, String> params = new HashMap<>();
		decode(exchange.getRequestURI().getRawQuery(), params);
		decode(new String(exchange.getRequestBody().readAllBytes(), UTF_8), params);
		Object reply;
		try {
			synchronized (StubServer.class) {
				reply = path.startsWith("/maps/api/") ? Google.answer(path, params) : Backend.answer(path, params);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			reply = Json.obj("error", e.toString());
		}
		int status = reply == null ? 404 : reply instanceof Map && ((Map<?, ?>) reply).containsKey("error") ? 500 : 200;
		byte[] body = Json.write(reply == null ? Json.obj("error", "no such path: " + path) : reply).getBytes(UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(status, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	/** Form-encoded (UTF-8) name=value pairs, from a query string or a POST body. */
	private static void decode(String form, Map<String, String> params) {
		if (form == null || form.isEmpty()) return;
		for (String pair : form.split("&")) {
			String[] nameValue = pair.split("=", 2);
			params.put(unescape(nameValue[0]), nameValue.length > 1 ? unescape(nameValue[1]) : "");
		}
	}

	private static String unescape(String text) {
		try {
			return URLDecoder.decode(text, UTF_8);
		} catch (IllegalArgumentException e) {
			return text;
		}
	}

	/** The tab-separated rows of a data file beside this class, without blank lines and # comments. */
	static List<String[]> rows(String name) {
		List<String[]> rows = new ArrayList<>();
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(StubServer.class.getResourceAsStream(name), UTF_8))) {
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				if (!line.isBlank() && !line.startsWith("#")) rows.add(line.split("\t", -1));
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return rows;
	}

	/** Straight-line (great-circle) distance in km. */
	static double km(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 6371 * 2 * Math.asin(Math.sqrt(a));
	}

	/** A number sent as text, 0 when absent or not a number. */
	static double number(String text) {
		try {
			return text == null ? 0 : Double.parseDouble(text.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
