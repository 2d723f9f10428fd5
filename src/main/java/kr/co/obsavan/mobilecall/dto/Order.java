/*
 * Holds two sequence strings, a long date-time value, two title strings and an int status, and
 * carries them through an Android Parcel. Instances can come from the six-argument constructor,
 * the copy constructor, the empty constructor followed by setters, or CREATOR through the Parcel
 * constructor. writeToParcel and readFromParcel must keep the same field order, and
 * toString(String) dumps every field through the inherited log helper.
 */
package kr.co.obsavan.mobilecall.dto;

import android.os.Parcel;
import android.os.Parcelable;

public class Order extends BaseDto implements Parcelable {
	
	private static final String TAG = "Order";
	
	/**
	 * Android finds this field by name to unparcel an Order. newArray only allocates an array of
	 * nulls.
	 */
	public static final Creator<Order> CREATOR = new Creator<Order>() {
        public Order createFromParcel(Parcel in) {
            return new Order(in);
        }

        public Order[] newArray(int size) {
            return new Order[size];
        }
    };

    private String rcvSeq;
    private String revSeq;
    /**
     * Stored as a long, so it is parcelled with writeLong and readLong, and changing its type
     * means changing both calls.
     */
    private long rcvDatetime;
    private String rcvTitle;
    private String destTitle;
    private int status;

    public String getRcvSeq() {
        return rcvSeq;
    }

    public void setRcvSeq(final String rcvSeq) {
        this.rcvSeq = rcvSeq;
    }
    
    public String getRevSeq() {
        return revSeq;
    }

    public void setRevSeq(final String revSeq) {
        this.revSeq = revSeq;
    }

    public long getRcvDatetime() {
        return rcvDatetime;
    }

    public void setRcvDatetime(final long rcvDatetime) {
        this.rcvDatetime = rcvDatetime;
    }

    public String getRcvTitle() {
        return rcvTitle;
    }

    public void setRcvTitle(final String rcvTitle) {
        this.rcvTitle = rcvTitle;
    }

    public String getDestTitle() {
        return destTitle;
    }

    public void setDestTitle(final String destTitle) {
        this.destTitle = destTitle;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(final int status) {
        this.status = status;
    }
    
    /**
     * Stores each argument without checks. The first two parameters are both Strings, so passing
     * them in the wrong order still compiles.
     */
    public Order(final String rcvSeq,  final String revSeq, final long rcvDatetime, final String rcvTitle,
            final String destTitle, final int status) {
		this.rcvSeq = rcvSeq;
		this.revSeq = revSeq;
		this.rcvDatetime = rcvDatetime;
		this.rcvTitle = rcvTitle;
		this.destTitle = destTitle;
		this.status = status;
	}

	/**
	 * Emits every field through log in declaration order, with each entry followed by a comma and
	 * a space.
	 */
	public String toString(String tag) {
        final StringBuffer sb = new StringBuffer(tag);
        sb.append(" = {");
        sb.append(log("rcvSeq", rcvSeq)).append(", ");
        sb.append(log("revSeq", revSeq)).append(", ");
        sb.append(log("rcvDatetime", rcvDatetime)).append(", ");
        sb.append(log("rcvTitle", rcvTitle)).append(", ");
        sb.append(log("destTitle", destTitle)).append(", ");
        sb.append(log("status", status)).append(", ");
        sb.append("}");
        return sb.toString();
    }

	@Override
	public String toString() {
		return toString(TAG);
	}
	
    /**
     * Copies all six fields, sharing the immutable String instances. A null source leaves the
     * strings null and the date-time and status at 0.
     */
    public Order(Order order) {
    	if(order != null) {
    		this.rcvSeq = order.rcvSeq;
    		this.revSeq = order.revSeq;
    		this.rcvDatetime = order.rcvDatetime;
    		this.rcvTitle = order.rcvTitle;
    		this.destTitle = order.destTitle;
    		this.status = order.status;
    	}
    }
	
	public Order() {}

	public Order(Parcel in) {
		readFromParcel(in);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order (string, string, long, string, string, int) is the parcel layout that
		// readFromParcel depends on.
		dest.writeString(rcvSeq);
		dest.writeString(revSeq);
		dest.writeLong(rcvDatetime);
		dest.writeString(rcvTitle);
		dest.writeString(destTitle);
		dest.writeInt(status);
	}
	
	/**
	 * Reads in exactly the order writeToParcel wrote. Any mismatch would misread the long and int
	 * values.
	 */
	public void readFromParcel(Parcel in) {
		rcvSeq = in.readString();
		revSeq = in.readString();
		rcvDatetime = in.readLong();
		rcvTitle = in.readString();
		destTitle = in.readString();
		status = in.readInt();
	}
}
