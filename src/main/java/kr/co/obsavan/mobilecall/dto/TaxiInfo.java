/*
 * Groups taxi details (plate, model, type and color) with a base name and phone number, plus a
 * mapped mobile number and its region, all as strings. An instance can be copied, flattened into
 * an Android Parcel, rebuilt through CREATOR, and printed through toString(tag). The Parcel form
 * puts taxiMappedMobileRegion before taxiMappedMobileNo, the reverse of the field declarations and
 * of the copy constructor. The round trip stays correct only because readFromParcel follows the
 * write order, not the declaration order.
 */
package kr.co.obsavan.mobilecall.dto;

import android.os.Parcel;
import android.os.Parcelable;

public class TaxiInfo extends BaseDto implements Parcelable
{

    private static final String TAG = "TaxiInfo";

    private String taxiPlateNo;

    private String taxiModelName;

    private String taxiType;

    private String taxiColor;

    private String baseName;

    private String basePhoneNoRegion;

    private String basePhoneNo;

    /**
     * Declared before its region, but writeToParcel, readFromParcel and toString all handle
     * taxiMappedMobileRegion first.
     */
    private String taxiMappedMobileNo;

    private String taxiMappedMobileRegion;

    public String getTaxiPlateNo()
    {

        return taxiPlateNo;
    }

    public void setTaxiPlateNo(String taxiPlateNo)
    {

        this.taxiPlateNo = taxiPlateNo;
    }

    public String getTaxiModelName()
    {

        return taxiModelName;
    }

    public void setTaxiModelName(String taxiModelName)
    {

        this.taxiModelName = taxiModelName;
    }

    public String getTaxiType()
    {

        return taxiType;
    }

    public void setTaxiType(String taxiType)
    {

        this.taxiType = taxiType;
    }

    public String getTaxiColor()
    {

        return taxiColor;
    }

    public void setTaxiColor(String taxiColor)
    {

        this.taxiColor = taxiColor;
    }

    public String getBaseName()
    {

        return baseName;
    }

    public void setBaseName(String baseName)
    {

        this.baseName = baseName;
    }

    public String getBasePhoneNoRegion()
    {

        return basePhoneNoRegion;
    }

    public void setBasePhoneNoRegion(String basePhoneNoRegion)
    {

        this.basePhoneNoRegion = basePhoneNoRegion;
    }

    public String getBasePhoneNo()
    {

        return basePhoneNo;
    }

    public void setBasePhoneNo(String basePhoneNo)
    {

        this.basePhoneNo = basePhoneNo;
    }

    public String getTaxiMappedMobileRegion()
    {

        return taxiMappedMobileRegion;
    }

    public void setTaxiMappedMobileRegion(String taxiMappedMobileRegion)
    {

        this.taxiMappedMobileRegion = taxiMappedMobileRegion;
    }

    public String getTaxiMappedMobileNo()
    {

        return taxiMappedMobileNo;
    }

    public void setTaxiMappedMobileNo(String taxiMappedMobileNo)
    {

        this.taxiMappedMobileNo = taxiMappedMobileNo;
    }

    /**
     * Fields appear in the same order as the Parcel form, each followed by ", ", so the text ends
     * with ", }". Null values are handed to log unchanged.
     */
    public String toString(String tag)
    {

        StringBuffer sb = new StringBuffer(tag);
        sb.append(" = {");
        sb.append(this.log("taxiPlateNo", taxiPlateNo)).append(", ");

        sb.append(this.log("taxiModelName", taxiModelName)).append(", ");

        sb.append(this.log("taxiType", taxiType)).append(", ");

        sb.append(this.log("taxiColor", taxiColor)).append(", ");

        sb.append(this.log("baseName", baseName)).append(", ");

        sb.append(this.log("basePhoneNoRegion", basePhoneNoRegion)).append(
                ", ");

        sb.append(this.log("basePhoneNo", basePhoneNo)).append(", ");

        sb.append(this.log("taxiMappedMobileRegion", taxiMappedMobileRegion))
                .append(", ");

        sb.append(this.log("taxiMappedMobileNo", taxiMappedMobileNo)).append(
                ", ");
        sb.append("}");
        return sb.toString();
    }

    @Override
    public String toString()
    {

        return toString(TAG);
    }

    /**
     * A null source leaves all nine fields null. Strings are immutable, so later setter calls on
     * the source do not change the copy.
     */
    public TaxiInfo(TaxiInfo taxiInfo)
    {

        if (null != taxiInfo)
        {
            this.taxiPlateNo = taxiInfo.taxiPlateNo;
            this.taxiModelName = taxiInfo.taxiModelName;
            this.taxiType = taxiInfo.taxiType;
            this.taxiColor = taxiInfo.taxiColor;
            this.baseName = taxiInfo.baseName;
            this.basePhoneNoRegion = taxiInfo.basePhoneNoRegion;
            this.basePhoneNo = taxiInfo.basePhoneNo;

            this.taxiMappedMobileNo = taxiInfo.taxiMappedMobileNo;
            this.taxiMappedMobileRegion = taxiInfo.taxiMappedMobileRegion;
        }
    }

    public TaxiInfo()
    {

    }

    /**
     * Required by the Parcelable contract; the platform finds it by the exact name CREATOR and
     * uses it to call the Parcel constructor.
     */
    public static final Parcelable.Creator<TaxiInfo> CREATOR = new Parcelable.Creator<TaxiInfo>() {
        public TaxiInfo createFromParcel(Parcel in)
        {

            return new TaxiInfo(in);
        }

        public TaxiInfo[] newArray(int size)
        {

            return new TaxiInfo[size];
        }
    };

    public TaxiInfo(Parcel in)
    {

        this.readFromParcel(in);
    }

    @Override
    public int describeContents()
    {

        // Returning 0 declares that no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {

        // All nine values are written with writeString. Swapping two lines here or in
        // readFromParcel would raise no error but would silently exchange values, such as the
        // mapped mobile region and number.
        dest.writeString(this.taxiPlateNo);
        dest.writeString(this.taxiModelName);
        dest.writeString(this.taxiType);
        dest.writeString(this.taxiColor);
        dest.writeString(this.baseName);
        dest.writeString(this.basePhoneNoRegion);
        dest.writeString(this.basePhoneNo);
        dest.writeString(this.taxiMappedMobileRegion);
        dest.writeString(this.taxiMappedMobileNo);
    }

    public void readFromParcel(Parcel in)
    {

        // Reads in exactly the write order above, including region before number for the mapped
        // mobile fields.
        this.taxiPlateNo = in.readString();
        this.taxiModelName = in.readString();
        this.taxiType = in.readString();
        this.taxiColor = in.readString();
        this.baseName = in.readString();
        this.basePhoneNoRegion = in.readString();
        this.basePhoneNo = in.readString();
        this.taxiMappedMobileRegion = in.readString();
        this.taxiMappedMobileNo = in.readString();
    }
}
