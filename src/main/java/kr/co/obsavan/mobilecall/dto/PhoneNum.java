/*
 * Pairs a country code with a phone number and carries the pair between components as a
 * Parcelable. The Parcel constructor reads the two strings in the order writeToParcel writes them,
 * and CREATOR hands that constructor to Android when a PhoneNum is rebuilt.
 */
package kr.co.obsavan.mobilecall.dto;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 전화번호 (국가 코드와 번호).
 */
public class PhoneNum implements Parcelable {

	private String countryCode;
	private String phoneNumber;

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public PhoneNum() {
	}

	/**
	 * The read order must match writeToParcel, country code first and then number; reading them
	 * the other way round would swap the two fields.
	 */
	public PhoneNum(Parcel in) {
		countryCode = in.readString();
		phoneNumber = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(countryCode);
		dest.writeString(phoneNumber);
	}

	/**
	 * Android finds this static CREATOR field to rebuild PhoneNum objects and arrays from a
	 * Parcel.
	 */
	public static final Parcelable.Creator<PhoneNum> CREATOR = new Parcelable.Creator<PhoneNum>() {
		public PhoneNum createFromParcel(Parcel in) {
			return new PhoneNum(in);
		}

		public PhoneNum[] newArray(int size) {
			return new PhoneNum[size];
		}
	};
}
