package stubserver;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;

import static stubserver.Json.obj;
import static stubserver.StubServer.km;
import static stubserver.StubServer.number;

/**
 * Stand-in for the app's taxi backend (the paths of util/ApiUrl), not the real service: it answers in the
 * shapes the app reads, from in-memory state that backend.tsv seeds (app version, clauses, notices, service
 * areas with their tariff, bases, a fleet of taxis with drivers, vouchers, safe-return numbers, members). No SMS
 * goes out: getSmsAuth.do keeps and logs the sign number, findPw.do sets and logs a new password. A dispatcher and
 * drivers are not rebuilt: advance() moves a call on as they would.
 */
final class Backend {

	// Codes of util/Global.
	static final int WAITING = 100124, ALLOCATED = 100084, RIDING = 100085, LANDED = 100107, CANCELLED = 100012,
			ALLOCATION_FAILED = 100082, RESERVED = 100165, CAR_ANY = 100145, CASH = 100065, VOUCHER = 100067;
	static final String CALL_FEE = "100170", METER_FEE = "100171", FARE = "100169", USE = "100059", NOT_USE = "100060";
	/** The stand-in's code for a refused request that the app has no code of its own for. */
	static final String REFUSED = "F9000";
	static final long SIGN_SECONDS = 180;
	/** How far an allocated taxi moves per position request, and how far off one may be allocated. */
	static final double STEP_KM = 0.2, ALLOCATION_KM = 50;

	static final class Member {
		int no, clauseVersion;
		String id, pass, name, region, phone, token, pushId, baseCd = "";
	}

	static final class Base {
		String cd, name, national, nationalName, phoneRegion, phone;
	}

	static final class Area {
		String country;
		double minLat, minLng, maxLat, maxLng, callFee, perKm;
		BigDecimal unit;
	}

	static final class Taxi {
		Base base;
		String plate, model, size, color, mobileRegion, mobile, license, driverNo, firstName, lastName, driverRegion, driverPhone;
		double lat, lng, evaluationAvg;
		int evaluationCount, callSeq;
	}

	static final class Call {
		int seq, memberNo, status, carSize;
		boolean reservation, voucher;
		double startLat, startLng, endLat, endLng;
		long received, preDate, ride, land, cancel, predict;
		String country, cancelReason;
		Map<String, String> sent;
		Area area;
		Taxi taxi;
		List<Object> via = new ArrayList<>(), safety = new ArrayList<>(), fees, finishedFees = new ArrayList<>();
	}

	private static int appMinVersion, appTargetVersion, clauseVersion, nextMemberNo, nextSeq;
	private static final Map<String, Member> members = new LinkedHashMap<>(), tokens = new HashMap<>();
	private static final Map<String, Base> bases = new LinkedHashMap<>();
	private static final List<Area> areas = new ArrayList<>();
	private static final List<Taxi> taxis = new ArrayList<>();
	private static final List<Object> notices = new ArrayList<>();
	private static final Map<String, List<String[]>> clauses = new HashMap<>();
	/** Phone key to the bases that accept the voucher that phone owns. */
	private static final Map<String, List<String>> vouchers = new HashMap<>();
	private static final Map<String, List<Object>> safetyNumbers = new HashMap<>();
	/** Phone key to {sign number, issued at (s)}. */
	private static final Map<String, String[]> signs = new HashMap<>();
	private static final Map<Integer, Call> calls = new LinkedHashMap<>();
	private static final Random random = new Random();

	private Backend() {
	}

	static void load() {
		members.clear();
		tokens.clear();
		bases.clear();
		areas.clear();
		taxis.clear();
		notices.clear();
		clauses.clear();
		vouchers.clear();
		safetyNumbers.clear();
		signs.clear();
		calls.clear();
		nextMemberNo = 1;
		nextSeq = 1;
		for (String[] f : StubServer.rows("backend.tsv")) {
			switch (f[0]) {
			case "version":
				appMinVersion = Integer.parseInt(f[1]);
				appTargetVersion = Integer.parseInt(f[2]);
				clauseVersion = Integer.parseInt(f[3]);
				break;
			case "clause":
				clauses.computeIfAbsent(f[1], k -> new ArrayList<>()).add(new String[] {f[2], f[3]});
				break;
			case "notice":
				notices.add(obj("noticeNo", Integer.parseInt(f[1]), "createdAt", Long.parseLong(f[2]),
						"noticeStartTime", Long.parseLong(f[3]), "noticeEndTime", Long.parseLong(f[4]),
						"noticeTitle", f[5], "noticeBody", f[6]));
				break;
			case "area":
				Area area = new Area();
				area.country = f[1];
				area.minLat = number(f[2]);
				area.minLng = number(f[3]);
				area.maxLat = number(f[4]);
				area.maxLng = number(f[5]);
				area.callFee = number(f[6]);
				area.perKm = number(f[7]);
				area.unit = new BigDecimal(f[8]);
				areas.add(area);
				break;
			case "base":
				Base base = new Base();
				base.cd = f[1];
				base.name = f[2];
				base.national = f[3];
				base.nationalName = f[4];
				base.phoneRegion = f[5];
				base.phone = f[6];
				bases.put(base.cd, base);
				break;
			case "taxi":
				Taxi taxi = new Taxi();
				taxi.base = bases.get(f[1]);
				taxi.plate = f[2];
				taxi.model = f[3];
				taxi.size = f[4];
				taxi.color = f[5];
				taxi.lat = number(f[6]);
				taxi.lng = number(f[7]);
				taxi.mobileRegion = f[8];
				taxi.mobile = f[9];
				taxi.license = f[10];
				taxi.driverNo = f[11];
				taxi.firstName = f[12];
				taxi.lastName = f[13];
				taxi.driverRegion = f[14];
				taxi.driverPhone = f[15];
				taxi.evaluationAvg = number(f[16]);
				taxi.evaluationCount = Integer.parseInt(f[17]);
				taxis.add(taxi);
				break;
			case "voucher":
				vouchers.put(phoneKey(f[1], f[2]), Arrays.asList(f[3].split(",")));
				break;
			case "safety":
				addSafetyNumber(phoneKey(f[1], f[2]), f[3], f[4], Long.parseLong(f[5]));
				break;
			case "member":
				Member member = new Member();
				member.no = nextMemberNo++;
				member.id = f[1];
				member.pass = f[2];
				member.name = f[3];
				member.region = f[4];
				member.phone = f[5];
				member.clauseVersion = Integer.parseInt(f[6]);
				member.baseCd = f[7];
				members.put(member.id, member);
				break;
			default:
				throw new IllegalStateException("backend.tsv: unknown row " + f[0]);
			}
		}
	}

	static void appVersion(int min, int target) {
		appMinVersion = min;
		appTargetVersion = target;
	}

	static String signNumber(String region, String mobileNo) {
		String[] sign = signs.get(phoneKey(region, mobileNo));
		return sign == null ? null : sign[0];
	}

	/** The whole reply for a backend path, or null when there is no such path. */
	static Map<String, Object> answer(String path, Map<String, String> p) {
		switch (path) {
		case "/user/app/checkVer.do":
			return ok(obj("appVerInfo", obj("appMinVersion", appMinVersion, "appTargetVersion", appTargetVersion)));
		case "/user/clause/getClauseInfo.do":
			return ok(obj("clauseInfo", clauseInfo(p.get("nationalCode"))));
		case "/user/member/idDuplication.do":
			return ok(obj("isExist", members.containsKey(p.get("userId")) ? "Y" : "N"));
		case "/user/member/getSmsAuth.do":
			String number = String.format("%06d", random.nextInt(1000000));
			signs.put(phoneKey(p.get("userMobileRegion"), p.get("userMobileNo")), new String[] {number, String.valueOf(now())});
			System.out.println("[stub server] SMS sign number for +" + p.get("userMobileRegion") + " " + p.get("userMobileNo") + ": " + number);
			return ok(obj());
		case "/user/member/join.do":
			return join(p);
		case "/user/member/login.do":
			return login(p);
		case "/user/member/findPw.do":
			Member member = members.get(p.get("userId"));
			if (member == null || !member.name.equals(p.get("userName")) || !member.phone.equals(p.get("userMobileNo"))
					|| !member.region.equalsIgnoreCase(p.get("userMobileRegion"))) {
				return fail("F0501", "No member matches these details.");
			}
			member.pass = UUID.randomUUID().toString().substring(0, 8);
			System.out.println("[stub server] SMS new password for +" + member.region + " " + member.phone + ": " + member.pass);
			return ok(obj());
		case "/base/name/list.do":
			String name = p.getOrDefault("baseName", "").toLowerCase();
			List<Object> matching = new ArrayList<>();
			for (Base b : bases.values()) {
				if (b.name.toLowerCase().contains(name)) matching.add(obj("baseCd", b.cd, "baseName", b.name, "nationalName", b.nationalName));
			}
			return page("baseList", matching, p);
		case "/user/rideTaxi/listByDistance.do":
			// roundRange is read as km (the app sends 10 with distanceType 100070).
			double lat = number(p.get("rcvLat")), lng = number(p.get("rcvLng")), range = number(p.get("roundRange"));
			List<Object> near = new ArrayList<>();
			for (Taxi t : taxis) {
				if (t.callSeq == 0 && km(lat, lng, t.lat, t.lng) <= range) near.add(obj("taxiLastLat", t.lat, "taxiLastLng", t.lng));
			}
			return ok(obj("rideTaxiList", near));
		case "/user/getAllocTaxiPos.do":
			Call call = calls.get((int) number(p.get("rcvSeq")));
			if (call == null || call.taxi == null || call.status != ALLOCATED && call.status != RIDING) {
				return fail("F0501", "No taxi is on this call.");
			}
			moveToward(call.taxi, call.status == ALLOCATED ? call.startLat : call.endLat, call.status == ALLOCATED ? call.startLng : call.endLng);
			return ok(obj("taxiLastPosInfo", obj("taxiLastLat", call.taxi.lat, "taxiLastLng", call.taxi.lng)));
		case "/stub/advance":
			Call moved = advance((int) number(p.get("rcvSeq")));
			return moved == null ? fail("F0501", "No such call.") : ok(obj("rcvSeq", moved.seq, "status", moved.status));
		default:
			break;
		}
		if (!path.startsWith("/user/") && !path.startsWith("/v2/user/")) return null;
		Member m = tokens.get(p.get("accessToken"));
		if (m == null || p.containsKey("memberNo") && !String.valueOf(m.no).equals(p.get("memberNo"))) {
			return fail("F3120", "Please log in again.");
		}
		switch (path) {
		case "/user/app/endpoint.do":
			m.pushId = p.get("pushId");
			return ok(obj());
		case "/user/clause/agreeClause.do":
			m.clauseVersion = clauseVersion;
			return ok(obj());
		case "/user/member/update.do":
			if (!signed(p)) return fail("F0507", "The sign number is wrong or has timed out.");
			m.pass = p.get("userPass");
			m.name = p.get("userName");
			m.region = p.get("userMobileRegion");
			m.phone = p.get("userMobileNo");
			return ok(obj());
		case "/user/member/logout.do":
			tokens.remove(m.token);
			m.token = null;
			return ok(obj());
		case "/user/getRcvStatus.do":
			Call running = running(m);
			return running == null ? fail("F0501", "No call is running.")
					: ok(obj("userRcvStatusInfo", obj("status", running.status, "rcvSeq", running.seq)));
		case "/user/safety/safetyNoSelect.do":
			return ok(obj("safetyNo", safetyNumbers.getOrDefault(phoneKey(p.get("userPhoneRegion"), p.get("userPhoneNo")), List.of())));
		case "/user/isUseVoucher.do":
			return ok(obj("isUseVoucher", vouchers.containsKey(phoneKey(p.get("customerEmpPhoneNoRegion"), p.get("customerEmpPhoneNo"))) ? 1 : 0));
		case "/user/receive/sendTaxiRequest.do":
			return request(m, p);
		case "/user/currentReceive/detail.do":
			return detail(m, p.get("rcvSeq"), "currentReceiveInfo");
		case "/user/reservationReceive/detail.do":
			return detail(m, p.get("revSeq"), "reservationReceiveInfo");
		case "/v2/user/finishedReceive/detail.do":
			return detail(m, p.get("rcvSeq"), "finishedReceiveInfo");
		case "/user/call/cancel.do":
			return cancel(m, p.get("rcvSeq"), p.get("cancelReason"));
		case "/user/reservationReceive/cancel.do":
			return cancel(m, p.get("revSeq"), p.get("cancelReason"));
		case "/user/reservationReceive/list.do":
			return page("reservationReceiveList", orders(m, true), p);
		case "/user/finishedReceive/list.do":
			return page("finishedReceiveList", orders(m, false), p);
		case "/user/registerPreferenceBase.do":
			String baseCd = p.get("baseCd");
			if (!"0".equals(baseCd) && !bases.containsKey(baseCd)) return fail("F0501", "No such base.");
			m.baseCd = "0".equals(baseCd) ? "" : baseCd;
			return ok(obj());
		case "/user/driver/setDriverEvaluation.do":
			for (Taxi t : taxis) {
				if (t.driverNo.equals(p.get("driverNo"))) {
					t.evaluationAvg = (t.evaluationAvg * t.evaluationCount + number(p.get("driverRat"))) / ++t.evaluationCount;
					return ok(obj());
				}
			}
			return fail("F0501", "No such driver.");
		default:
			return null;
		}
	}

	private static Map<String, Object> join(Map<String, String> p) {
		String id = p.get("userId");
		if (id == null || id.isBlank() || members.containsKey(id)) return fail(REFUSED, "This ID can't be used.");
		if (!signed(p)) return fail("F0507", "The sign number is wrong or has timed out.");
		Member m = new Member();
		m.no = nextMemberNo++;
		m.id = id;
		m.pass = p.get("userPass");
		m.name = p.get("userName");
		m.region = p.get("userMobileRegion");
		m.phone = p.get("userMobileNo");
		m.clauseVersion = clauseVersion; // joining needs agreeing to the terms
		members.put(id, m);
		return ok(obj());
	}

	private static Map<String, Object> login(Map<String, String> p) {
		Member m = members.get(p.get("userId"));
		if (m == null || !m.pass.equals(p.get("userPass"))) return fail("F3120", "Wrong ID or password.");
		tokens.remove(m.token);
		m.token = UUID.randomUUID().toString();
		tokens.put(m.token, m);
		Base base = bases.get(m.baseCd);
		return ok(obj("loginInfo", obj("memberNo", String.valueOf(m.no), "accessToken", m.token, "userName", m.name,
						"userMobileRegion", m.region, "userMobileNo", m.phone, "baseCd", m.baseCd,
						"baseName", base == null ? "" : base.name, "newClauseYn", m.clauseVersion >= clauseVersion ? "Y" : "N"),
				"noticeList", notices));
	}

	/** Checks the sign number sent for the phone sent, and uses it up. */
	private static boolean signed(Map<String, String> p) {
		String key = phoneKey(p.get("userMobileRegion"), p.get("userMobileNo"));
		String[] sign = signs.get(key);
		if (sign == null || !sign[0].equals(p.get("userSignNumber")) || now() - Long.parseLong(sign[1]) > SIGN_SECONDS) return false;
		signs.remove(key);
		return true;
	}

	private static Map<String, Object> clauseInfo(String nationalCode) {
		List<String[]> list = clauses.getOrDefault(String.valueOf(nationalCode).toUpperCase(), clauses.get("*"));
		Map<String, Object> info = obj("clauseVersion", String.valueOf(clauseVersion));
		for (int i = 1; i <= 10; i++) {
			info.put("clauseTitle" + i, i <= list.size() ? list.get(i - 1)[0] : "");
			info.put("clauseInfo" + i, i <= list.size() ? list.get(i - 1)[1] : "");
		}
		return info;
	}

	private static Map<String, Object> request(Member m, Map<String, String> p) {
		Call c = new Call();
		c.startLat = number(p.get("startLat"));
		c.startLng = number(p.get("startLng"));
		c.endLat = number(p.get("endLat"));
		c.endLng = number(p.get("endLng"));
		for (Area a : areas) {
			if (c.startLat >= a.minLat && c.startLat <= a.maxLat && c.startLng >= a.minLng && c.startLng <= a.maxLng) c.area = a;
		}
		if (c.area == null) return fail("FR002", "There is no taxi service here.");
		c.reservation = yes(p.get("reservationFlagCode"));
		c.preDate = c.reservation ? (long) number(p.get("preDateTimeStamp")) : 0;
		boolean duplicate = !c.reservation && running(m) != null;
		for (Call o : calls.values()) {
			duplicate |= c.reservation && o.memberNo == m.no && o.status == RESERVED && o.preDate == c.preDate;
		}
		if (duplicate) return fail("F9082", "You have already ordered this.");
		c.voucher = yes(p.get("voucherFlagCode"));
		if (c.voucher) {
			List<String> accepting = vouchers.get(phoneKey(m.region, m.phone));
			if (accepting == null) return fail("F2020", "This phone has no voucher.");
			boolean accepted = false;
			for (String cd : accepting) {
				accepted |= bases.containsKey(cd) && bases.get(cd).national.equalsIgnoreCase(c.area.country);
			}
			if (!accepted) return fail("F2021", "No base here accepts the voucher.");
		}
		c.seq = nextSeq++;
		c.memberNo = m.no;
		c.received = now();
		c.status = c.reservation ? RESERVED : WAITING;
		c.sent = new HashMap<>(p);
		c.sent.remove("accessToken");
		String country = p.get("rcvLocNationalCode");
		c.country = country == null || country.isBlank() ? c.area.country : country.toUpperCase();
		c.carSize = p.containsKey("carSizeCode") ? (int) number(p.get("carSizeCode")) : CAR_ANY;
		c.fees = fees(c);
		Object via = Json.read(p.get("viaJsonString"));
		if (via instanceof Map) {
			Map<Integer, Object> sorted = new TreeMap<>();
			for (Map.Entry<?, ?> e : ((Map<?, ?>) via).entrySet()) sorted.put((int) number(String.valueOf(e.getKey())), e.getValue());
			for (Map.Entry<Integer, Object> e : sorted.entrySet()) c.via.add(obj("viaSeq", e.getKey(), "viaName", e.getValue()));
		}
		Object safety = Json.read(p.get("safeNumJsonString"));
		if (yes(p.get("safeNumFlagCode")) && safety instanceof List) {
			for (Object o : (List<?>) safety) {
				Map<?, ?> entry = (Map<?, ?>) o;
				String no = (String) entry.get("safetyPhoneNo"), region = (String) entry.get("safetyPhoneRegion");
				c.safety.add(obj("safetyPhoneNo", no, "safetyPhoneRegion", region, "modifiedAt", c.received));
				addSafetyNumber(phoneKey(m.region, m.phone), region, no, c.received);
			}
		}
		calls.put(c.seq, c);
		return ok(obj("rcvSeq", c.seq));
	}

	private static Map<String, Object> detail(Member m, String seq, String infoName) {
		Call c = calls.get((int) number(seq));
		if (c == null || c.memberNo != m.no) return fail("F0501", "No such call.");
		Taxi t = c.taxi;
		Map<String, Object> info = obj("rcvSeq", String.valueOf(c.seq), "rcvDatetime", c.received, "status", c.status,
				"rcvTitle", c.sent.get("startTitle"), "rcvLocation", c.sent.get("startLocation"), "rcvLat", c.startLat, "rcvLng", c.startLng,
				"rcvLocNationalAlpha2Code", c.country, "rcvLocationInfo", c.sent.get("startLocationInfo"),
				"destTitle", c.sent.get("endTitle"), "destLocation", c.sent.get("endLocation"), "destLat", c.endLat, "destLng", c.endLng,
				"isResv", c.reservation ? USE : NOT_USE, "preDate", c.preDate, "revVoucher", c.voucher ? 1 : 0,
				"rideDatetime", c.ride, "landDatetime", c.land, "cancelDatetime", c.cancel, "predictDatetime", c.predict,
				"pcgRcvPhone", c.sent.get("rcvPhoneNumber"), "pcgRcvPhoneRegion", c.sent.get("rcvRegion"),
				"totalPrice", money(c, c.fees), "tipPrice", "0", "extraPrice", "0",
				"calculatedPrice", c.status == LANDED ? money(c, c.finishedFees) : "",
				"paymentType", c.voucher ? VOUCHER : CASH, "carSize", c.carSize, "licenseNo", t == null ? "" : t.license,
				"cancelReason", c.cancelReason);
		return ok(obj(infoName, info, "viaList", c.via, "currentFeeInfoList", c.fees, "finishedFeeInfoList", c.finishedFees,
				"rcvSafetyHistoryList", c.safety, "reservationRcvSafetyHistoryList", c.safety,
				"taxiInfo", t == null ? null : obj("taxiPlateNo", t.plate, "taxiModelName", t.model, "taxiType", t.size,
						"taxiColor", t.color, "baseName", t.base.name, "basePhoneNoRegion", t.base.phoneRegion, "basePhoneNo", t.base.phone,
						"taxiMappedMobileNo", t.mobile, "taxiMappedMobileRegion", t.mobileRegion),
				"driverInfo", t == null ? null : obj("driverNo", t.driverNo, "driverFirstName", t.firstName, "driverLastName", t.lastName,
						"driverProfileImgUrl", StubServer.start() + "/stub/photo/" + t.driverNo + ".png", "driverPhoneNo", t.driverPhone, "driverPhoneNoRegion", t.driverRegion,
						"evaluationAvg", BigDecimal.valueOf(t.evaluationAvg).setScale(1, RoundingMode.HALF_UP).toPlainString(),
						"baseName", t.base.name, "basePhoneNo", t.base.phone, "basePhoneNoRegion", t.base.phoneRegion)));
	}

	/** A waiting, allocated or reserved call of the member becomes customer-cancelled. */
	private static Map<String, Object> cancel(Member m, String seq, String reason) {
		Call c = calls.get((int) number(seq));
		if (c == null || c.memberNo != m.no || c.status != WAITING && c.status != ALLOCATED && c.status != RESERVED) {
			return fail("F0501", "No call to cancel.");
		}
		c.status = CANCELLED;
		c.cancelReason = reason;
		c.cancel = now();
		if (c.taxi != null) c.taxi.callSeq = 0;
		return ok(obj());
	}

	/** The member's pending reservations, or finished calls, newest first, as dto.Order. */
	private static List<Object> orders(Member m, boolean reservations) {
		List<Object> list = new ArrayList<>();
		for (Call c : calls.values()) {
			if (c.memberNo == m.no && (reservations ? c.status == RESERVED : finished(c))) {
				list.add(0, obj("rcvSeq", String.valueOf(c.seq), "revSeq", c.reservation ? String.valueOf(c.seq) : null,
						"rcvDatetime", c.received, "rcvTitle", c.sent.get("startTitle"), "destTitle", c.sent.get("endTitle"), "status", c.status));
			}
		}
		return list;
	}

	/** Dispatch and driver: waiting or reserved, allocated, riding, landed; other calls stay as they are. */
	static Call advance(int seq) {
		Call c = calls.get(seq);
		if (c == null) return null;
		if (c.status == WAITING || c.status == RESERVED) {
			Taxi best = null;
			for (Taxi t : taxis) {
				boolean fits = t.callSeq == 0 && (c.carSize == CAR_ANY || String.valueOf(c.carSize).equals(t.size));
				if (fits && (best == null || km(t.lat, t.lng, c.startLat, c.startLng) < km(best.lat, best.lng, c.startLat, c.startLng))) best = t;
			}
			double away = best == null ? 0 : km(best.lat, best.lng, c.startLat, c.startLng);
			if (best == null || away > ALLOCATION_KM) {
				c.status = ALLOCATION_FAILED;
			} else {
				c.status = ALLOCATED;
				c.taxi = best;
				best.callSeq = c.seq;
				c.predict = now() + Math.round(away / StubServer.CITY_KMH * 3600);
			}
		} else if (c.status == ALLOCATED) {
			c.status = RIDING;
			c.ride = now();
			c.taxi.lat = c.startLat;
			c.taxi.lng = c.startLng;
		} else if (c.status == RIDING) {
			c.status = LANDED;
			c.land = now();
			c.taxi.lat = c.endLat;
			c.taxi.lng = c.endLng;
			c.taxi.callSeq = 0;
			c.finishedFees = fees(c);
		}
		System.out.println("[stub server] call " + seq + " is now " + c.status);
		return c;
	}

	/**
	 * The call fee and a meter fee per km of the straight line from start to end, in the area's tariff: in PH as
	 * the two rows the get-off screen reads there, elsewhere as one fare row (FREIGHT), the row it reads there.
	 */
	private static List<Object> fees(Call c) {
		double meter = BigDecimal.valueOf(c.area.perKm * km(c.startLat, c.startLng, c.endLat, c.endLng))
				.divide(c.area.unit, 0, RoundingMode.HALF_UP).multiply(c.area.unit).doubleValue();
		List<Object> fees = new ArrayList<>();
		if (!"PH".equals(c.country)) {
			fees.add(obj("feeCd", FARE, "feePrice", BigDecimal.valueOf(c.area.callFee).add(BigDecimal.valueOf(meter)).doubleValue(), "servicePrice", 0.0, "taxPrice", 0.0));
			return fees;
		}
		fees.add(obj("feeCd", CALL_FEE, "feePrice", c.area.callFee, "servicePrice", 0.0, "taxPrice", 0.0));
		fees.add(obj("feeCd", METER_FEE, "feePrice", meter, "servicePrice", 0.0, "taxPrice", 0.0));
		return fees;
	}

	private static String money(Call c, List<Object> fees) {
		BigDecimal sum = BigDecimal.ZERO;
		for (Object fee : fees) {
			for (String part : new String[] {"feePrice", "servicePrice", "taxPrice"}) sum = sum.add(BigDecimal.valueOf((Double) ((Map<?, ?>) fee).get(part)));
		}
		return sum.setScale(Math.max(0, c.area.unit.scale()), RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
	}

	private static Call running(Member m) {
		Call found = null;
		for (Call c : calls.values()) {
			if (c.memberNo == m.no && c.status != RESERVED && !finished(c)) found = c;
		}
		return found;
	}

	private static boolean finished(Call c) {
		return c.status == LANDED || c.status == CANCELLED || c.status == ALLOCATION_FAILED;
	}

	private static void moveToward(Taxi t, double lat, double lng) {
		double left = km(t.lat, t.lng, lat, lng);
		double share = left <= STEP_KM ? 1 : STEP_KM / left;
		t.lat += (lat - t.lat) * share;
		t.lng += (lng - t.lng) * share;
	}

	private static void addSafetyNumber(String phoneKey, String region, String no, long modifiedAt) {
		List<Object> list = safetyNumbers.computeIfAbsent(phoneKey, k -> new ArrayList<>());
		list.removeIf(o -> no.equals(((Map<?, ?>) o).get("safetyPhoneNo")));
		list.add(obj("safetyPhoneNo", no, "safetyPhoneRegion", region, "modifiedAt", modifiedAt));
	}

	private static Map<String, Object> page(String listName, List<Object> all, Map<String, String> p) {
		int page = Math.max(1, (int) number(p.get("reqPage")));
		int count = p.containsKey("reqCnt") ? Math.max(1, (int) number(p.get("reqCnt"))) : 30;
		int from = Math.min(all.size(), (page - 1) * count);
		return ok(obj(listName, new ArrayList<>(all.subList(from, Math.min(all.size(), from + count))),
				"listInfo", obj("totCnt", all.size(), "reqPage", page, "reqCnt", count)));
	}

	/** The app sends flags as 1 and 0; Global.UseType's USE is taken as yes too. */
	private static boolean yes(String flag) {
		return "1".equals(flag) || USE.equals(flag);
	}

	private static String phoneKey(String region, String no) {
		return String.valueOf(region).toLowerCase() + " " + no;
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	private static Map<String, Object> ok(Map<String, Object> body) {
		return obj("responseObject", obj("header", obj("code", "S0000", "message", "Success"), "body", body));
	}

	private static Map<String, Object> fail(String code, String message) {
		return obj("responseObject", obj("header", obj("code", code, "message", message), "body", obj()));
	}
}
