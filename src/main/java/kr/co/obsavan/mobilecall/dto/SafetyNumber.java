/*
 * Carries one safety phone number with its region and a modifiedAt long, and can travel through an
 * Android Parcel. writeToParcel writes the two strings and then the long, and readFromParcel reads
 * them back in that same order. CREATOR is the hook the platform uses to rebuild an instance,
 * which it does by calling the Parcel constructor. The copy constructor copies all three fields,
 * and toString(tag) prints them through the inherited log helper.
 */
package kr.co.obsavan.mobilecall.dto;

import android.os.Parcel;
import android.os.Parcelable;

public class SafetyNumber extends BaseDto implements Parcelable
{

    private static final String TAG = "SafetyNumber";

    private String safetyPhoneNo;

    private String safetyPhoneRegion;

    private long modifiedAt;

    public long getModifiedAt()
    {

        return modifiedAt;
    }

    public void setModifiedAt(long modifiedAt)
    {

        this.modifiedAt = modifiedAt;
    }

    public String getSafetyPhoneNo()
    {

        return safetyPhoneNo;
    }

    public void setSafetyPhoneNo(String safetyPhoneNo)
    {

        this.safetyPhoneNo = safetyPhoneNo;
    }

    public String getSafetyPhoneRegion()
    {

        return safetyPhoneRegion;
    }

    public void setSafetyPhoneRegion(String safetyPhoneRegion)
    {

        this.safetyPhoneRegion = safetyPhoneRegion;
    }

    /**
     * Every field, including the last, is followed by ", ", so the text always ends with ", }".
     */
    public String toString(String tag)
    {

        StringBuffer sb = new StringBuffer(tag);

        sb.append(" = {");
        sb.append(this.log("safetyPhoneNo", safetyPhoneNo))
                .append(", ");

        sb.append(this.log("safetyPhoneRegion", safetyPhoneRegion)).append(
                ", ");

        sb.append(this.log("modifiedAt", modifiedAt)).append(", ");

        sb.append("}");

        return sb.toString();
    }

    @Override
    public String toString()
    {

        return toString(TAG);
    }

    /**
     * A null source leaves both strings null and modifiedAt 0, the same as the no-argument
     * constructor.
     */
    public SafetyNumber(SafetyNumber safetyNumber)
    {

        if (null != safetyNumber)
        {
            this.safetyPhoneNo = safetyNumber.safetyPhoneNo;
            this.safetyPhoneRegion = safetyNumber.safetyPhoneRegion;

            this.modifiedAt = safetyNumber.modifiedAt;
        }
    }

    public SafetyNumber()
    {

    }

    /**
     * The Parcelable contract requires a public static field named exactly CREATOR; unparceling
     * fails without it.
     */
    public static final Parcelable.Creator<SafetyNumber> CREATOR = new Parcelable.Creator<SafetyNumber>() {
        public SafetyNumber createFromParcel(Parcel in)
        {

            return new SafetyNumber(in);
        }

        public SafetyNumber[] newArray(int size)
        {

            return new SafetyNumber[size];
        }
    };

    public SafetyNumber(Parcel in)
    {

        this.readFromParcel(in);
    }

    @Override
    public int describeContents()
    {

        // Returning 0 declares that the flattened data holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {

        // Must stay in the same order as readFromParcel, because a Parcel has no field names.
        // Adding a field means inserting its write and its read at the same position, or every
        // later value lands in the wrong field.
        dest.writeString(this.safetyPhoneNo);
        dest.writeString(this.safetyPhoneRegion);
        dest.writeLong(this.modifiedAt);
    }

    public void readFromParcel(Parcel in)
    {

        this.safetyPhoneNo = in.readString();
        this.safetyPhoneRegion = in.readString();
        this.modifiedAt = in.readLong();
    }
}
