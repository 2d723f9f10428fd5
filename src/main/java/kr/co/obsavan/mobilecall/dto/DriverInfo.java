/*
 * Holds ten text fields about a driver and a base, and carries them between Android components as
 * a Parcelable. writeToParcel flattens the fields in a fixed order, and readFromParcel, reached
 * through CREATOR and the Parcel constructor, reads them back in that same order, so the two lists
 * must always change together. A copy constructor duplicates an existing instance field by field,
 * and toString(String) builds a labelled dump of every field through the inherited log helper.
 */
package kr.co.obsavan.mobilecall.dto;

import android.os.Parcel;
import android.os.Parcelable;

public class DriverInfo extends BaseDto implements Parcelable {
	
	private static final String TAG = "DriverInfo";
	
	/**
	 * Android looks up this public static field by name to rebuild instances from a Parcel.
	 * createFromParcel delegates to the Parcel constructor, and newArray only allocates an array
	 * of nulls of the requested size.
	 */
	public static final Creator<DriverInfo> CREATOR = new Creator<DriverInfo>() {
        public DriverInfo createFromParcel(Parcel in) {
            return new DriverInfo(in);
        }

        public DriverInfo[] newArray(int size) {
            return new DriverInfo[size];
        }
    };

    private String driverNo;
    private String driverFirstName;
    private String driverLastName;
    private String driverProfileImgUrl;
    private String driverPhoneNo;
    private String driverPhoneNoRegion;
    private String evaluationAvg;
    private String baseName;
    private String basePhoneNo;
    private String basePhoneNoRegion;

    public String getDriverNo() {
        return driverNo;
    }

    public void setDriverNo(final String driverNo) {
        this.driverNo = driverNo;
    }

    public String getDriverFirstName() {
        return driverFirstName;
    }

    public void setDriverFirstName(final String driverFirstName) {
        this.driverFirstName = driverFirstName;
    }

    public String getDriverLastName() {
        return driverLastName;
    }

    public void setDriverLastName(final String driverLastName) {
        this.driverLastName = driverLastName;
    }

    public String getDriverProfileImgUrl() {
        return driverProfileImgUrl;
    }

    public void setDriverProfileImgUrl(final String driverProfileImgUrl) {
        this.driverProfileImgUrl = driverProfileImgUrl;
    }

    public String getDriverPhoneNo() {
        return driverPhoneNo;
    }

    public void setDriverPhoneNo(final String driverPhoneNo) {
        this.driverPhoneNo = driverPhoneNo;
    }

    public String getDriverPhoneNoRegion() {
        return driverPhoneNoRegion;
    }

    public void setDriverPhoneNoRegion(final String driverPhoneNoRegion) {
        this.driverPhoneNoRegion = driverPhoneNoRegion;
    }

    public String getEvaluationAvg() {
        return evaluationAvg;
    }

    public void setEvaluationAvg(final String evaluationAvg) {
        this.evaluationAvg = evaluationAvg;
    }

    public String getBaseName() {
        return baseName;
    }

    public void setBaseName(final String baseName) {
        this.baseName = baseName;
    }

    public String getBasePhoneNo() {
        return basePhoneNo;
    }

    public void setBasePhoneNo(final String basePhoneNo) {
        this.basePhoneNo = basePhoneNo;
    }

    public String getBasePhoneNoRegion() {
        return basePhoneNoRegion;
    }

    public void setBasePhoneNoRegion(final String basePhoneNoRegion) {
        this.basePhoneNoRegion = basePhoneNoRegion;
    }
    
    /**
     * Builds "tag = {...}" by passing each field name and value to the inherited log helper, null
     * or not. Every entry, including the last, is followed by a comma and a space before the
     * closing brace.
     */
    public String toString(String tag) {
        final StringBuffer sb = new StringBuffer(tag);
        sb.append(" = {");
        sb.append(log("driverNo", driverNo)).append(", ");
        sb.append(log("driverFirstName", driverFirstName)).append(", ");
        sb.append(log("driverLastName", driverLastName)).append(", ");
        sb.append(log("driverProfileImgUrl", driverProfileImgUrl)).append(", ");
        sb.append(log("driverPhoneNo", driverPhoneNo)).append(", ");
        sb.append(log("driverPhoneNoRegion", driverPhoneNoRegion)).append(", ");
        sb.append(log("evaluationAvg", evaluationAvg)).append(", ");
        sb.append(log("baseName", baseName)).append(", ");
        sb.append(log("basePhoneNo", basePhoneNo)).append(", ");
        sb.append(log("basePhoneNoRegion", basePhoneNoRegion)).append(", ");
        sb.append("}");
        return sb.toString();
    }

	@Override
	public String toString() {
		// The class-level TAG becomes the label.
		return toString(TAG);
	}
    
    /**
     * Copies each field from the source, and the new object shares the same immutable String
     * instances. A null source is accepted and leaves every field null, which is the same result
     * as the no-argument constructor.
     */
    public DriverInfo(DriverInfo driverInfo) {
    	if(driverInfo != null) {
    		this.driverNo = driverInfo.driverNo;
    		this.driverFirstName = driverInfo.driverFirstName;
    		this.driverLastName = driverInfo.driverLastName;
    		this.driverProfileImgUrl = driverInfo.driverProfileImgUrl;
    		this.driverPhoneNo = driverInfo.driverPhoneNo;
    		this.driverPhoneNoRegion = driverInfo.driverPhoneNoRegion;
    		this.evaluationAvg = driverInfo.evaluationAvg;
    		this.baseName = driverInfo.baseName;
    		this.basePhoneNo = driverInfo.basePhoneNo;
    		this.basePhoneNoRegion = driverInfo.basePhoneNoRegion;
    	}
    }
	
	public DriverInfo() { }

	/**
	 * Used by CREATOR, and expects a Parcel positioned at data written by writeToParcel.
	 */
	public DriverInfo(Parcel in) {
		readFromParcel(in);
	}

	@Override
	public int describeContents() {
		// No field holds a file descriptor, so no special content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order of these writes is the parcel layout. readFromParcel reads the same ten
		// strings in the same sequence, and writeString also encodes null, so missing values
		// survive the round trip.
		dest.writeString(driverNo);
		dest.writeString(driverFirstName);
		dest.writeString(driverLastName);
		dest.writeString(driverProfileImgUrl);
		dest.writeString(driverPhoneNo);
		dest.writeString(driverPhoneNoRegion);
		dest.writeString(evaluationAvg);
		dest.writeString(baseName);
		dest.writeString(basePhoneNo);
		dest.writeString(basePhoneNoRegion);
	}
	
	/**
	 * Reads in exactly the order writeToParcel wrote. Adding, removing or reordering a field on
	 * only one side would shift every later value into the wrong field.
	 */
	public void readFromParcel(Parcel in) {
		driverNo = in.readString();
		driverFirstName = in.readString();
		driverLastName = in.readString();
		driverProfileImgUrl = in.readString();
		driverPhoneNo = in.readString();
		driverPhoneNoRegion = in.readString();
		evaluationAvg = in.readString();
		baseName = in.readString();
		basePhoneNo = in.readString();
		basePhoneNoRegion = in.readString();
	}
    
}
