/*
 * Carries an id, two Point objects, a stop-point count with three stop-point strings, two PhoneNum
 * objects, three more int codes and a note, and flattens them into an Android Parcel and back.
 * writeToParcel and readFromParcel must list all thirteen fields in the same order. The nested
 * objects go through writeValue and readValue, which store a type marker with each value, so a
 * null object round-trips as null. The copy constructor duplicates field references, and
 * toString(String) produces a labelled dump that leaves out null nested objects.
 */
package kr.co.obsavan.mobilecall.dto;

import android.os.Parcel;
import android.os.Parcelable;


public class Favorite extends BaseDto implements Parcelable {
	
	private static final String TAG = "Favorite";
	
	/**
	 * Required by Android to rebuild instances. It delegates to the Parcel constructor, and
	 * newArray returns an array of nulls.
	 */
	public static final Creator<Favorite> CREATOR = new Creator<Favorite>() {
		public Favorite createFromParcel(Parcel in) {
			return new Favorite(in);
		}

		public Favorite[] newArray(int size) {
			return new Favorite[size];
		}
	};
	
    private String id;
    private Point startingPoint;
    private Point destination;
    /**
     * The three stop-point slots are separate fields, and nothing in this class ties this count to
     * how many of them are set.
     */
    private int stopPointCount;
    private String stopPoint1;
    private String stopPoint2;
    private String stopPoint3;
    private PhoneNum phone;
    private int isVoucher;
    private int carType;
    private int isSafty;
    private PhoneNum saftyNum;
    private String note;
    
    /**
     * Constants for carType with the values 0, 1 and 2. They are compile-time constants, so they
     * can be read as Favorite.CarType.NORMAL without an instance, but setCarType does not check
     * against them.
     */
    public class CarType {
		public static final int NONE = 0;
		public static final int NORMAL = 1;
		public static final int BIG = 2;
	}

    public String getId() {
        return id;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public Point getStartingPoint() {
        return startingPoint;
    }

    public void setStartingPoint(final Point startingPoint) {
        this.startingPoint = startingPoint;
    }

    public Point getDestination() {
        return destination;
    }

    public void setDestination(final Point destination) {
        this.destination = destination;
    }

    public int getStopPointCount() {
        return stopPointCount;
    }

    public void setStopPointCount(final int stopPointCount) {
        this.stopPointCount = stopPointCount;
    }

    public String getStopPoint1() {
        return stopPoint1;
    }

    public void setStopPoint1(final String stopPoint1) {
        this.stopPoint1 = stopPoint1;
    }

    public String getStopPoint2() {
        return stopPoint2;
    }

    public void setStopPoint2(final String stopPoint2) {
        this.stopPoint2 = stopPoint2;
    }

    public String getStopPoint3() {
        return stopPoint3;
    }

    public void setStopPoint3(final String stopPoint3) {
        this.stopPoint3 = stopPoint3;
    }

    public PhoneNum getPhone() {
        return phone;
    }

    public void setPhone(final PhoneNum phone) {
        this.phone = phone;
    }

    public int getIsVoucher() {
        return isVoucher;
    }

    public void setIsVoucher(final int isVoucher) {
        this.isVoucher = isVoucher;
    }

    public int getCarType() {
        return carType;
    }

    public void setCarType(final int carType) {
        this.carType = carType;
    }

    public int getIsSafty() {
        return isSafty;
    }

    public void setIsSafty(final int isSafty) {
        this.isSafty = isSafty;
    }

    public PhoneNum getSaftyNum() {
        return saftyNum;
    }

    public void setSaftyNum(final PhoneNum saftyNum) {
        this.saftyNum = saftyNum;
    }

    public String getNote() {
        return note;
    }

    public void setNote(final String note) {
        this.note = note;
    }
    
    /**
     * A Point or PhoneNum field is appended only when it is non-null, using its own toString, so a
     * null one is left out entirely. String and int fields are always passed to log.
     */
    public String toString(String tag) {
        final StringBuffer sb = new StringBuffer(tag);
        sb.append(" = {");
        sb.append(log("id", id)).append(", ");
        if(startingPoint != null) sb.append(log("startingPoint", startingPoint.toString())).append(", ");
        if(destination != null) sb.append(log("destination", destination.toString())).append(", ");
        sb.append(log("stopPointCount", stopPointCount)).append(", ");
        sb.append(log("stopPoint1", stopPoint1)).append(", ");
        sb.append(log("stopPoint2", stopPoint2)).append(", ");
        sb.append(log("stopPoint3", stopPoint3)).append(", ");
        if(phone != null) sb.append(log("phone", phone.toString())).append(", ");
        sb.append(log("isVoucher", isVoucher)).append(", ");
        sb.append(log("carType", carType)).append(", ");
        sb.append(log("isSafty", isSafty)).append(", ");
        if(saftyNum != null) sb.append(log("saftyNum", saftyNum.toString())).append(", ");
        sb.append(log("note", note)).append(", ");
        sb.append("}");
        return sb.toString();
    }

	@Override
	public String toString() {
		return toString(TAG);
	}

    /**
     * Copies references only, so the result shares the same Point and PhoneNum objects as the
     * source, and changes made inside those objects are visible through both. A null source leaves
     * every field at its default, which is null or 0.
     */
    public Favorite(Favorite favorite) {
    	if(favorite != null) {
    		id = favorite.id;
    		startingPoint = favorite.startingPoint;
    		destination = favorite.destination;
    		stopPointCount = favorite.stopPointCount;
    		stopPoint1 = favorite.stopPoint1;
    		stopPoint2 = favorite.stopPoint2;
    		stopPoint3 = favorite.stopPoint3;
    		phone = favorite.phone;
    		isVoucher = favorite.isVoucher;
    		carType = favorite.carType;
    		isSafty = favorite.isSafty;
    		saftyNum = favorite.saftyNum;
    		note = favorite.note;
    	}
    }

	public Favorite() {
	}

	public Favorite(Parcel in) {
		readFromParcel(in);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		// writeValue writes a type marker before the data. This pairs with readValue and is what
		// lets a null Point come back as null.
		dest.writeValue(startingPoint);
		dest.writeValue(destination);
		dest.writeInt(stopPointCount);
		dest.writeString(stopPoint1);
		dest.writeString(stopPoint2);
		dest.writeString(stopPoint3);
		dest.writeValue(phone);
		dest.writeInt(isVoucher);
		dest.writeInt(carType);
		dest.writeInt(isSafty);
		dest.writeValue(saftyNum);
		dest.writeString(note);
	}

	/**
	 * Mirrors writeToParcel step for step. The four ints and the String reads must stay in their
	 * slots between the typed values.
	 */
	public void readFromParcel(Parcel in) {
		id = in.readString();
		// Passing Point's class loader lets the Parcel find the Point class when it rebuilds the
		// value. The cast throws ClassCastException if the stored value is some other type.
		startingPoint = (Point) in.readValue(Point.class.getClassLoader());
		destination = (Point) in.readValue(Point.class.getClassLoader());
		stopPointCount = in.readInt();
		stopPoint1 = in.readString();
		stopPoint2 = in.readString();
		stopPoint3 = in.readString();
		// PhoneNum's class loader serves the same purpose for both phone fields.
		phone = (PhoneNum) in.readValue(PhoneNum.class.getClassLoader());
		isVoucher = in.readInt();
		carType = in.readInt();
		isSafty = in.readInt();
		saftyNum = (PhoneNum) in.readValue(PhoneNum.class.getClassLoader());
		note = in.readString();
	}

}
