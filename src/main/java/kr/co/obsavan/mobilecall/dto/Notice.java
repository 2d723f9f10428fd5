/*
 * Carries a notice record: an int number, three doubles named for creation, start and end times,
 * and a title and body. It moves the record through an Android Parcel as an int, three doubles and
 * two strings, in that order, both when writing and when reading. The class also provides a copy
 * constructor and a labelled toString for logging.
 */
package kr.co.obsavan.mobilecall.dto;

import android.os.Parcel;
import android.os.Parcelable;

public class Notice extends BaseDto implements Parcelable {
	
	private static final String TAG = "Notice";
	
	/**
	 * Android uses this field to rebuild a Notice, and createFromParcel delegates to the Parcel
	 * constructor.
	 */
	public static final Creator<Notice> CREATOR = new Creator<Notice>() {
        public Notice createFromParcel(Parcel in) {
            return new Notice(in);
        }

        public Notice[] newArray(int size) {
            return new Notice[size];
        }
    };
    
	private int noticeNo;
	/**
	 * The three time fields are doubles and are never converted here. They are parcelled, copied
	 * and logged exactly as given.
	 */
	private double createdAt;
	private double noticeStartTime;
	private double noticeEndTime;
	private String noticeTitle;
	private String noticeBody;
	
	public int getNoticeNo() {
		return noticeNo;
	}

	public void setNoticeNo(final int noticeNo) {
		this.noticeNo = noticeNo;
	}

	public double getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(final double createdAt) {
		this.createdAt = createdAt;
	}

	public double getNoticeStartTime() {
		return noticeStartTime;
	}

	public void setNoticeStartTime(final double noticeStartTime) {
		this.noticeStartTime = noticeStartTime;
	}

	public double getNoticeEndTime() {
		return noticeEndTime;
	}

	public void setNoticeEndTime(final double noticeEndTime) {
		this.noticeEndTime = noticeEndTime;
	}

	public String getNoticeTitle() {
		return noticeTitle;
	}

	public void setNoticeTitle(final String noticeTitle) {
		this.noticeTitle = noticeTitle;
	}

	public String getNoticeBody() {
		return noticeBody;
	}

	public void setNoticeBody(final String noticeBody) {
		this.noticeBody = noticeBody;
	}
	
	/**
	 * Every field goes through log, including a null title or body, with a trailing comma before
	 * the closing brace.
	 */
	public String toString(String tag) {
        final StringBuffer sb = new StringBuffer(tag);
        sb.append(" = {");
        sb.append(log("noticeNo", noticeNo)).append(", ");
        sb.append(log("createdAt", createdAt)).append(", ");
        sb.append(log("noticeStartTime", noticeStartTime)).append(", ");
        sb.append(log("noticeEndTime", noticeEndTime)).append(", ");
        sb.append(log("noticeTitle", noticeTitle)).append(", ");
        sb.append(log("noticeBody", noticeBody)).append(", ");
        sb.append("}");
        return sb.toString();
    }

	@Override
	public String toString() {
		return toString(TAG);
	}
	
    /**
     * Primitives are copied by value and the Strings are shared, being immutable. A null source
     * gives a 0 number, 0.0 times and null text.
     */
    public Notice(Notice notice) {
    	if(notice != null) {
    		this.noticeNo = notice.noticeNo;
    		this.createdAt = notice.createdAt;
    		this.noticeStartTime = notice.noticeStartTime;
    		this.noticeEndTime = notice.noticeEndTime;
    		this.noticeTitle = notice.noticeTitle;
    		this.noticeBody = notice.noticeBody;
    	}
    }
	
	public Notice() {}

	public Notice(Parcel in) {
		readFromParcel(in);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This sequence must match readFromParcel exactly, because Parcel data carries no field
		// names.
		dest.writeInt(noticeNo);
		dest.writeDouble(createdAt);
		dest.writeDouble(noticeStartTime);
		dest.writeDouble(noticeEndTime);
		dest.writeString(noticeTitle);
		dest.writeString(noticeBody);
	}
	
	/**
	 * Reads back the int, the three doubles and the two strings in the same order they were
	 * written.
	 */
	public void readFromParcel(Parcel in) {
		noticeNo = in.readInt();
		createdAt = in.readDouble();
		noticeStartTime = in.readDouble();
		noticeEndTime = in.readDouble();
		noticeTitle = in.readString();
		noticeBody = in.readString();
	}

}
