/*
 * Holds a place text search reply as Gson fills it: a status, the found places, and a token for
 * the next page. Each place has a name, address, reference and a geometry whose location gives
 * latitude and longitude.
 */
package kr.co.obsavan.mobilecall.dto;

import java.util.ArrayList;

/**
 * Google Places text search response, read through Gson: field names follow the JSON keys.
 */
public class PlaceResult {

	private String status;
	private ArrayList<Place> results = new ArrayList<Place>();
	/**
	 * Has no initializer, so it stays null when the reply carries no next_page_token key.
	 */
	private String next_page_token;

	public String getStatus() {
		return status;
	}

	public ArrayList<Place> getResults() {
		return results;
	}

	public String getNext_page_token() {
		return next_page_token;
	}

	public static class Place {
		public String name;
		public String formatted_address;
		public String reference;
		public Geometry geometry;

		public String getName() {
			return name;
		}

		public String getFormatted_address() {
			return formatted_address;
		}

		public String getReference() {
			return reference;
		}

		public Geometry getGeometry() {
			return geometry;
		}
	}

	public static class Geometry {
		private Location location;

		public Location getLocation() {
			return location;
		}
	}

	/**
	 * Primitive doubles, so a location without lat or lng keys reads as 0.0 rather than null.
	 */
	public static class Location {
		private double lat;
		private double lng;

		public double getLat() {
			return lat;
		}

		public double getLng() {
			return lng;
		}
	}
}
