/*
 * Holds a code string and three double amounts, and parcels them in the fixed order code, fee,
 * service, tax. The class also offers a copy constructor and a labelled toString.
 */
package kr.co.obsavan.mobilecall.dto;

import android.os.Parcel;
import android.os.Parcelable;

public class Fee  extends BaseDto implements Parcelable {
	
	private static final String TAG = "Fee";
	
	/**
	 * Required by Android for unparcelling, and it delegates to the Parcel constructor.
	 */
	public static final Creator<Fee> CREATOR = new Creator<Fee>() {
		public Fee createFromParcel(Parcel in) {
			return new Fee(in);
		}

		public Fee[] newArray(int size) {
			return new Fee[size];
		}
	};
	
    private String feeCd;
    private double feePrice;
    private double servicePrice;
    private double taxPrice;

    public String getFeeCd() {
        return feeCd;
    }

    public void setFeeCd(final String feeCd) {
        this.feeCd = feeCd;
    }

    public double getFeePrice() {
        return feePrice;
    }

    public void setFeePrice(final double feePrice) {
        this.feePrice = feePrice;
    }

    public double getServicePrice() {
        return servicePrice;
    }

    public void setServicePrice(final double servicePrice) {
        this.servicePrice = servicePrice;
    }

    public double getTaxPrice() {
        return taxPrice;
    }

    public void setTaxPrice(final double taxPrice) {
        this.taxPrice = taxPrice;
    }
	
    /**
     * Each double is handed to log as it is, and no rounding or currency formatting happens here.
     */
    public String toString(String tag) {
        final StringBuffer sb = new StringBuffer(tag);
        sb.append(" = {");
        sb.append(log("feeCd", feeCd)).append(", ");
        sb.append(log("feePrice", feePrice)).append(", ");
        sb.append(log("servicePrice", servicePrice)).append(", ");
        sb.append(log("taxPrice", taxPrice)).append(", ");
        sb.append("}");
        return sb.toString();
    }
    
	@Override
	public String toString() {
		return toString(TAG);
	}

    /**
     * The four fields are primitives or an immutable String, so the copy is independent of its
     * source. A null source gives a null code and 0.0 for every amount.
     */
    public Fee(Fee fee) {
    	if(fee != null) {
    		this.feeCd = fee.feeCd;
    		this.feePrice = fee.feePrice;
    		this.servicePrice = fee.servicePrice;
    		this.taxPrice = fee.taxPrice;
    	}
    }
	
	public Fee() {}

	public Fee(Parcel in) {
		readFromParcel(in);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes one string and then three doubles. readFromParcel must read in this exact order,
		// or the amounts would land in the wrong fields.
		dest.writeString(feeCd);
		dest.writeDouble(feePrice);
		dest.writeDouble(servicePrice);
		dest.writeDouble(taxPrice);
	}

	public void readFromParcel(Parcel in) {
		feeCd = in.readString();
		feePrice = in.readDouble();
		servicePrice = in.readDouble();
		taxPrice = in.readDouble();
	}
}
