/*
 * Holds one via stop as an int sequence number and a name, with copy, Parcel and string forms.
 * writeToParcel writes viaSeq as an int and then viaName, and readFromParcel reads them in that
 * same order. The Parcel constructor and CREATOR both rely on that shared order.
 */
package kr.co.obsavan.mobilecall.dto;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 경유지/정차지
 */
public class StopBy extends BaseDto implements Parcelable
{

    private static final String TAG = "StopBy";

    private int viaSeq;

    private String viaName;

    public int getViaSeq()
    {

        return viaSeq;
    }

    public void setViaSeq(int viaSeq)
    {

        this.viaSeq = viaSeq;
    }

    public String getViaName()
    {

        return viaName;
    }

    public void setViaName(String viaName)
    {

        this.viaName = viaName;
    }

    /**
     * Unlike the other DTOs here, no separator follows the last field, so the text ends with the
     * logged viaName followed directly by "}".
     */
    public String toString(String tag)
    {

        StringBuffer sb = new StringBuffer(tag);

        sb.append(" = {");
        sb.append(this.log("viaSeq", viaSeq)).append(", ");
        sb.append(this.log("viaName", viaName));
        sb.append("}");

        return sb.toString();
    }

    @Override
    public String toString()
    {

        return toString(TAG);
    }

    /**
     * A null source leaves viaSeq at 0 and viaName null.
     */
    public StopBy(StopBy stopBy)
    {

        if (null != stopBy)
        {
            this.viaSeq = stopBy.viaSeq;
            this.viaName = stopBy.viaName;
        }
    }

    public StopBy()
    {

    }

    public static final Parcelable.Creator<StopBy> CREATOR = new Parcelable.Creator<StopBy>() {
        public StopBy createFromParcel(Parcel in)
        {

            return new StopBy(in);
        }

        public StopBy[] newArray(int size)
        {

            return new StopBy[size];
        }
    };

    public StopBy(Parcel in)
    {

        this.readFromParcel(in);
    }

    @Override
    public int describeContents()
    {

        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {

        dest.writeInt(this.viaSeq);
        dest.writeString(this.viaName);
    }

    public void readFromParcel(Parcel in)
    {

        // Must mirror writeToParcel exactly: the int first, then the string.
        this.viaSeq = in.readInt();
        this.viaName = in.readString();
    }
}
