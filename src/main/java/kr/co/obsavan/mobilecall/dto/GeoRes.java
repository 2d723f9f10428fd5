/*
 * Holds a geocode reply as Gson fills it: a status string and a list of results. Each result has a
 * formatted address, a geometry of the same type the place search uses, and address components
 * that pair a list of type strings with a short name.
 */
package kr.co.obsavan.mobilecall.dto;

import java.util.ArrayList;

/**
 * Google geocode response (and a place details result), read through Gson: field names follow the
 * JSON keys.
 */
public class GeoRes {

	private String status;
	private ArrayList<GeoResult> results = new ArrayList<GeoResult>();

	public String getStatus() {
		return status;
	}

	public ArrayList<GeoResult> getResults() {
		return results;
	}

	public static class GeoResult {
		private String formatted_address;
		/**
		 * Typed as PlaceResult.Geometry so geocode and place replies give their location through
		 * the same getLocation, getLat and getLng path.
		 */
		private PlaceResult.Geometry geometry;
		private ArrayList<AddressComponents> address_components = new ArrayList<AddressComponents>();

		public String getFormatted_address() {
			return formatted_address;
		}

		public PlaceResult.Geometry getGeometry() {
			return geometry;
		}

		public ArrayList<AddressComponents> getAddress_components() {
			return address_components;
		}
	}

	public static class AddressComponents {
		private ArrayList<String> types = new ArrayList<String>();
		private String short_name;

		public ArrayList<String> getTypes() {
			return types;
		}

		public String getShort_name() {
			return short_name;
		}
	}
}
