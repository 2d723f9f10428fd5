/*
 * A starting point or destination with a title, address, country code and LatLng, passed between
 * screens as a Parcelable. writeToParcel writes the three strings and then flattens the LatLng
 * into latitude and longitude doubles. The Parcel constructor reads them back in that same order.
 */
package kr.co.obsavan.mobilecall.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

/**
 * 출발지/목적지.
 */
public class Point implements Parcelable {

	private String title;
	private String address;
	private String countryCode;
	private LatLng latlng;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public LatLng getLatlng() {
		return latlng;
	}

	public void setLatlng(LatLng latlng) {
		this.latlng = latlng;
	}

	public Point() {
	}

	public Point(Parcel in) {
		title = in.readString();
		address = in.readString();
		countryCode = in.readString();
		// Java evaluates arguments left to right, so the first double read becomes latitude and
		// the second becomes longitude. This matches the write order.
		latlng = new LatLng(in.readDouble(), in.readDouble());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeString(address);
		dest.writeString(countryCode);
		// latlng must be set before the point is written: a null LatLng throws
		// NullPointerException here.
		dest.writeDouble(latlng.latitude);
		dest.writeDouble(latlng.longitude);
	}

	public static final Parcelable.Creator<Point> CREATOR = new Parcelable.Creator<Point>() {
		public Point createFromParcel(Parcel in) {
			return new Point(in);
		}

		public Point[] newArray(int size) {
			return new Point[size];
		}
	};
}
