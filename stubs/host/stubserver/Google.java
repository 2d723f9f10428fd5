/*
 * Answers four Maps web service paths from the places that load() reads, and keeps search pages in
 * memory until the next load.
 */
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static stubserver.Json.obj;
import static stubserver.StubServer.km;
import static stubserver.StubServer.number;

/**
 * Stand-in for Google's web APIs (maps.googleapis.com), not the real service: place text search, place details,
 * reverse geocode and distance matrix under /maps/api/, answered from the place list in places.tsv and from
 * straight-line distances at a plain city speed.
 */
final class Google {

	static final int PAGE_SIZE = 20;
	/** How far off the nearest place may be for a reverse geocode. */
	static final double GEOCODE_KM = 50;

	static final class Place {
		String reference, name, address, city, country, countryName;
		double lat, lng;
	}

	private static final Map<String, Place> places = new LinkedHashMap<>();
	/** Page token to {the places found, the index the page starts at}. */
	private static final Map<String, Object[]> pages = new LinkedHashMap<>();

	private Google() {
	}

	static void load() {
		places.clear();
		pages.clear();
		for (String[] f : StubServer.rows("places.tsv")) {
			Place place = new Place();
			place.reference = "ref" + (places.size() + 1);
			place.name = f[0];
			place.address = f[1];
			place.city = f[2];
			place.country = f[3];
			place.countryName = f[4];
			place.lat = number(f[5]);
			place.lng = number(f[6]);
			places.put(place.reference, place);
		}
	}

	/** The reply for a /maps/api/ path, or null when there is no such path. */
	static Map<String, Object> answer(String path, Map<String, String> p) {
		switch (path) {
		case "/maps/api/place/textsearch/json":
			return textSearch(p);
		case "/maps/api/place/details/json":
			Place place = places.get(p.get("reference"));
			if (place == null) return obj("status", "NOT_FOUND");
			Map<String, Object> result = result(place);
			result.put("address_components", components(place));
			return obj("result", result, "status", "OK");
		case "/maps/api/geocode/json":
			String[] latLng = p.getOrDefault("latlng", "").split(",");
			if (latLng.length != 2) return obj("results", List.of(), "status", "INVALID_REQUEST");
			double lat = number(latLng[0]), lng = number(latLng[1]);
			Place nearest = null;
			for (Place pl : places.values()) {
				if (nearest == null || km(lat, lng, pl.lat, pl.lng) < km(lat, lng, nearest.lat, nearest.lng)) nearest = pl;
			}
			if (nearest == null || km(lat, lng, nearest.lat, nearest.lng) > GEOCODE_KM) return obj("results", List.of(), "status", "ZERO_RESULTS");
			// Only the single nearest place is returned, whereas Google's reverse geocode lists
			// several results of different types.
			return obj("results", List.of(obj("formatted_address", nearest.address, "geometry", geometry(nearest),
					"address_components", components(nearest), "types", List.of("street_address"))), "status", "OK");
		case "/maps/api/distancematrix/json":
			return distanceMatrix(p.getOrDefault("origins", ""), p.getOrDefault("destinations", ""));
		default:
			return null;
		}
	}

	/** Places whose name and address hold every word of the query, case-insensitive, 20 a page. */
	private static Map<String, Object> textSearch(Map<String, String> p) {
		List<Place> found = new ArrayList<>();
		int from = 0;
		if (p.containsKey("pagetoken")) {
			Object[] page = pages.get(p.get("pagetoken"));
			if (page == null) return obj("results", List.of(), "status", "INVALID_REQUEST");
			for (Object o : (List<?>) page[0]) found.add((Place) o);
			from = (Integer) page[1];
		} else {
			String query = p.getOrDefault("query", "").toLowerCase(Locale.ROOT).trim();
			if (query.isEmpty()) return obj("results", List.of(), "status", "INVALID_REQUEST");
			for (Place place : places.values()) {
				String text = (place.name + " " + place.address).toLowerCase(Locale.ROOT);
				boolean all = true;
				for (String word : query.split("[\\s,]+")) all &= text.contains(word);
				if (all) found.add(place);
			}
		}
		if (found.isEmpty()) return obj("results", List.of(), "status", "ZERO_RESULTS");
		int to = Math.min(found.size(), from + PAGE_SIZE);
		List<Object> results = new ArrayList<>();
		for (Place place : found.subList(from, to)) results.add(result(place));
		Map<String, Object> reply = obj("results", results, "status", "OK");
		if (to < found.size()) {
			// These tokens work at once and last until load(), while Google's next_page_token only
			// works after a short delay.
			String token = "page" + (pages.size() + 1);
			pages.put(token, new Object[] {found, to});
			reply.put("next_page_token", token);
		}
		return reply;
	}

	private static Map<String, Object> distanceMatrix(String origins, String destinations) {
		List<Object> rows = new ArrayList<>();
		for (String origin : origins.split("\\|")) {
			String[] from = origin.split(",");
			List<Object> elements = new ArrayList<>();
			for (String destination : destinations.split("\\|")) {
				String[] to = destination.split(",");
				if (from.length != 2 || to.length != 2) return obj("rows", List.of(), "status", "INVALID_REQUEST");
				double km = km(number(from[0]), number(from[1]), number(to[0]), number(to[1]));
				long seconds = Math.round(km / StubServer.CITY_KMH * 3600);
				// Duration text is always whole minutes, at least 1, written as "N mins"; Google
				// writes long trips in hours and minutes and a single minute as "1 min".
				elements.add(obj("status", "OK",
						"distance", obj("value", Math.round(km * 1000), "text", String.format(Locale.ROOT, "%.1f km", km)),
						"duration", obj("value", seconds, "text", Math.max(1, seconds / 60) + " mins")));
			}
			rows.add(obj("elements", elements));
		}
		return obj("rows", rows, "status", "OK");
	}

	private static Map<String, Object> result(Place place) {
		return obj("name", place.name, "formatted_address", place.address, "geometry", geometry(place), "reference", place.reference);
	}

	private static Map<String, Object> geometry(Place place) {
		return obj("location", obj("lat", place.lat, "lng", place.lng));
	}

	private static List<Object> components(Place place) {
		return List.of(obj("long_name", place.city, "short_name", place.city, "types", List.of("locality", "political")),
				obj("long_name", place.countryName, "short_name", place.country, "types", List.of("country", "political")));
	}
}
