package kr.co.obsavan.mobilecall.dto;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * <pre>
 * The '<b>CallInfo</b>' is the dto for general order information.
 * 
 * Table_CallInfo{
 *     - rcv_seq        text : 접수번호
 *     - rcv_datetime   integer : 접수시간
 *     - status         integer : 접수 상태 
 *     - rcv_title      text : 접수 장소 이름
 *     - rcv_location   text : 접수 장소 지번주소
 *     - rcv_lat        real : 접수 장소 위도
 *     - rcv_lng        real : 접수 장소 경도
 *     - rcv_loc_national_alpha2_code   text    : 접수 장소의 ISO 3166      Alpha-2 Code
 *     - rcv_location_info              text    : 접수 장소 부가 정보.
 *     - dest_title     text : 목적 장소 이름
 *     - dest_location  text : 목적 장소 지번주소
 *     - dest_lat       real : 목적 장소 위도
 *     - dest_lng       real : 목적 장소 경도
 *     - is_resv        text : 예약 콜 여부
 *     - pre_date       integer : 예약 시간
 *     - rev_vouche     integer : 예약권 사용 여부
 *     - ride_datetime   integer : 승차시간
 *     - land_datetime   integer : 하차시간
 *     - cancel_datetime   integer : 취소된 시간
 *     - predict_datetime       integer : 예상 도착 시간
 *     - pcg_rcv_phone         text :  호출 전화번호
 *     - pcg_rcv_phone_region         text :  호출 전화번호의 지역
 *     - total_price           text : 총요금
 *     - tip_price             text : 탑요금
 *     - extra_price           text : 추가요금
 *     - calculated_price      text : 카드등록금액
 *     - payment_type          int : 현금여부
 *     - car_size               int : 차종
 * }
 * </pre>
 * 
 * @see {@link BaseDto}
 * 
 */
public class CallInfo extends BaseDto implements Parcelable {
	
	private static final String  TAG = "CallInfo";

  	private String 	rcvSeq;		//	rcv_seq	text: 접수번호
  	private long 	rcvDatetime;	//	rcv_datetime	integer: 접수시간
  	private int 	status;			//	status	integer: 접수 상태 
  	private String 	rcvTitle;		//	rcv_title	text : 접수 장소 이름
  	private String 	rcvLocation;	//	rcv_location	text : 접수 장소 지번주소
  	/**
  	 * Coordinates stay 0.0 when never set.
  	 */
  	private double 	rcvLat;		//	rcv_lat	real : 접수 장소 위도
  	private double 	rcvLng;		//	rcv_lng	real : 접수 장소 경도
  	private String 	rcvLocNationalAlpha2Code;
    private String 	rcvLocationInfo;
  	private String 	destTitle;		//	dest_title	text : 목적 장소 이름
  	private String 	destLocation;	//	dest_location	text : 목적 장소 지번주소
  	private double 	destLat;		//	dest_lat	real : 목적 장소 위도
  	private double 	destLng;		//	dest_lng	real : 목적 장소 경도
  	/**
  	 * Kept as text to match the is_resv column, not as a boolean.
  	 */
  	private String 	isResv;		//	is_resv	text : 예약 콜 여부
  	private long 	preDate;		//	pre_date	integer : 예약 시간
  	private int 	revVoucher;	//	rev_vouche	integer : 예약권 사용 여부
  	private long 	rideDatetime;	//	ride_datetime	integer : 승차시간
  	private long 	landDatetime;	//	land_datetime	integer : 하차시간
  	private long 	cancelDatetime;	//	cancel_datetime	integer : 취소된 시간
  	private long 	predictDatetime;	//	predict_datetime	integer : 예상 도착 시간
  	private String 	pcgRcvPhone;	//	pcg_rcv_phone	text :  호출 전화번호
    private String 	pcgRcvPhoneRegion;	//	pcg_rcv_phone_region	text :  호출 전화번호의 지역
	/**
	 * Prices are held as strings, like their text columns; this class does no arithmetic on them.
	 */
	private String 	totalPrice;		//	total_price	text : 총요금
	private String 	tipPrice;		//	tip_price	text : 탑요금
	private String 	extraPrice;	//	extra_price	text : 추가요금
	private String 	calculatedPrice;	//	calculated_price	text : 카드등록금액
	private int 	paymentType;	//	payment_type	int : 현금여부
	private int 	carSize;		//	car_size	int : 차종
	/**
	 * Not in the table list above, but still copied, parceled and logged like the other fields.
	 */
	private String 	licenseNo;
	
	/**
	 * @return the rcvSeq
	 */
	public String getRcvSeq() {
		return rcvSeq;
	}
	/**
	 * @param rcvSeq the rcvSeq to set
	 */
	public void setRcvSeq(String rcvSeq) {
		this.rcvSeq = rcvSeq;
	}
	/**
	 * @return the rcvDatetime
	 */
	public long getRcvDatetime() {
		return rcvDatetime;
	}
	/**
	 * @param rcvDatetime the rcvDatetime to set
	 */
	public void setRcvDatetime(long rcvDatetime) {
		this.rcvDatetime = rcvDatetime;
	}
	/**
	 * @return the status
	 */
	public int getStatus() {
		return status;
	}
	/**
	 * @param status the status to set
	 */
	public void setStatus(int status) {
		this.status = status;
	}
	/**
	 * @return the rcvTitle
	 */
	public String getRcvTitle() {
		return rcvTitle;
	}
	/**
	 * @param rcvTitle the rcvTitle to set
	 */
	public void setRcvTitle(String rcvTitle) {
		this.rcvTitle = rcvTitle;
	}
	/**
	 * @return the rcvLocation
	 */
	public String getRcvLocation() {
		return rcvLocation;
	}
	/**
	 * @param rcvLocation the rcvLocation to set
	 */
	public void setRcvLocation(String rcvLocation) {
		this.rcvLocation = rcvLocation;
	}
	/**
	 * @return the rcvLat
	 */
	public double getRcvLat() {
		return rcvLat;
	}
	/**
	 * @param rcvLat the rcvLat to set
	 */
	public void setRcvLat(double rcvLat) {
		this.rcvLat = rcvLat;
	}
	/**
	 * @return the rcvLng
	 */
	public double getRcvLng() {
		return rcvLng;
	}
	/**
	 * @param rcvLng the rcvLng to set
	 */
	public void setRcvLng(double rcvLng) {
		this.rcvLng = rcvLng;
	}
	/**
	 * @return the rcvLocNationalAlpha2Code
	 */
	public String getRcvLocNationalAlpha2Code() {
		return rcvLocNationalAlpha2Code;
	}
	/**
	 * @param rcvLocNationalAlpha2Code the rcvLocNationalAlpha2Code to set
	 */
	public void setRcvLocNationalAlpha2Code(String rcvLocNationalAlpha2Code) {
		this.rcvLocNationalAlpha2Code = rcvLocNationalAlpha2Code;
	}
	/**
	 * @return the rcvLocationInfo
	 */
	public String getRcvLocationInfo() {
		return rcvLocationInfo;
	}
	/**
	 * @param rcvLocationInfo the rcvLocationInfo to set
	 */
	public void setRcvLocationInfo(String rcvLocationInfo) {
		this.rcvLocationInfo = rcvLocationInfo;
	}
	/**
	 * @return the destTitle
	 */
	public String getDestTitle() {
		return destTitle;
	}
	/**
	 * @param destTitle the destTitle to set
	 */
	public void setDestTitle(String destTitle) {
		this.destTitle = destTitle;
	}
	/**
	 * @return the destLocation
	 */
	public String getDestLocation() {
		return destLocation;
	}
	/**
	 * @param destLocation the destLocation to set
	 */
	public void setDestLocation(String destLocation) {
		this.destLocation = destLocation;
	}
	/**
	 * @return the destLat
	 */
	public double getDestLat() {
		return destLat;
	}
	/**
	 * @param destLat the destLat to set
	 */
	public void setDestLat(double destLat) {
		this.destLat = destLat;
	}
	/**
	 * @return the destLng
	 */
	public double getDestLng() {
		return destLng;
	}
	/**
	 * @param destLng the destLng to set
	 */
	public void setDestLng(double destLng) {
		this.destLng = destLng;
	}
	/**
	 * @return the isResv
	 */
	public String getIsResv() {
		return isResv;
	}
	/**
	 * @param isResv the isResv to set
	 */
	public void setIsResv(String isResv) {
		this.isResv = isResv;
	}
	/**
	 * @return the preDate
	 */
	public long getPreDate() {
		return preDate;
	}
	/**
	 * @param preDate the preDate to set
	 */
	public void setPreDate(long preDate) {
		this.preDate = preDate;
	}
	/**
	 * @return the revVoucher
	 */
	public int getRevVouche() {
		return revVoucher;
	}
	/**
	 * @param revVoucher the revVoucher to set
	 */
	public void setRevVouche(int revVoucher) {
		this.revVoucher = revVoucher;
	}
	/**
	 * @return the rideDatetime
	 */
	public long getRideDatetime() {
		return rideDatetime;
	}
	/**
	 * @param rideDatetime the rideDatetime to set
	 */
	public void setRideDatetime(long rideDatetime) {
		this.rideDatetime = rideDatetime;
	}
	/**
	 * @return the landDatetime
	 */
	public long getLandDatetime() {
		return landDatetime;
	}
	/**
	 * @param landDatetime the landDatetime to set
	 */
	public void setLandDatetime(long landDatetime) {
		this.landDatetime = landDatetime;
	}
	/**
	 * @return the cancelDatetime
	 */
	public long getCancelDatetime() {
		return cancelDatetime;
	}
	/**
	 * @param cancelDatetime the cancelDatetime to set
	 */
	public void setCancelDatetime(long cancelDatetime) {
		this.cancelDatetime = cancelDatetime;
	}
	/**
	 * @return the predictDatetime
	 */
	public long getPredictDatetime() {
		return predictDatetime;
	}
	/**
	 * @param predictDatetime the predictDatetime to set
	 */
	public void setPredictDatetime(long predictDatetime) {
		this.predictDatetime = predictDatetime;
	}
	/**
	 * @return the pcgRcvPhone
	 */
	public String getPcgRcvPhone() {
		return pcgRcvPhone;
	}
	/**
	 * @param pcgRcvPhone the pcgRcvPhone to set
	 */
	public void setPcgRcvPhone(String pcgRcvPhone) {
		this.pcgRcvPhone = pcgRcvPhone;
	}
	/**
	 * @return the pcgRcvPhoneRegion
	 */
	public String getPcgRcvPhoneRegion() {
		return pcgRcvPhoneRegion;
	}
	/**
	 * @param pcgRcvPhoneRegion the pcgRcvPhoneRegion to set
	 */
	public void setPcgRcvPhoneRegion(String pcgRcvPhoneRegion) {
		this.pcgRcvPhoneRegion = pcgRcvPhoneRegion;
	}
	/**
	 * @return the totalPrice
	 */
	public String getTotalPrice() {
		return totalPrice;
	}
	/**
	 * @param totalPrice the totalPrice to set
	 */
	public void setTotalPrice(String totalPrice) {
		this.totalPrice = totalPrice;
	}
	/**
	 * @return the tipPrice
	 */
	public String getTipPrice() {
		return tipPrice;
	}
	/**
	 * @param tipPrice the tipPrice to set
	 */
	public void setTipPrice(String tipPrice) {
		this.tipPrice = tipPrice;
	}
	/**
	 * @return the extraPrice
	 */
	public String getExtraPrice() {
		return extraPrice;
	}
	/**
	 * @param extraPrice the extraPrice to set
	 */
	public void setExtraPrice(String extraPrice) {
		this.extraPrice = extraPrice;
	}
	/**
	 * @return the calculatedPrice
	 */
	public String getCalculatedPrice() {
		return calculatedPrice;
	}
	/**
	 * @param calculatedPrice the calculatedPrice to set
	 */
	public void setCalculatedPrice(String calculatedPrice) {
		this.calculatedPrice = calculatedPrice;
	}
	/**
	 * @return the paymentType
	 */
	public int getPaymentType() {
		return paymentType;
	}
	/**
	 * @param paymentType the paymentType to set
	 */
	public void setPaymentType(int paymentType) {
		this.paymentType = paymentType;
	}
	/**
	 * @return the carSize
	 */
	public int getCarSize() {
		return carSize;
	}
	/**
	 * @param carSize the carSize to set
	 */
	public void setCarSize(int carSize) {
		this.carSize = carSize;
	}
	/**
	 * @return the licenseNo
	 */
    public String getLicenseNo() {
		return licenseNo;
	}
	/**
	 * @param licenseNo the licenseNo to set
	 */
	public void setLicenseNo(String licenseNo) {
		this.licenseNo = licenseNo;
	}
	/**
	 * Builds "tag = {rcvSeq = ..., ...}" from the BaseDto log helpers. Time fields print as raw
	 * longs, not through logTime.
	 */
	public String toString(String tag) {
		StringBuffer sb = new StringBuffer(tag);
		sb.append(" = {");
		sb.append(log("rcvSeq",rcvSeq)).append(", ");
		sb.append(log("rcvDatetime",rcvDatetime)).append(", ");
		sb.append(log("status",status)).append(", ");
		sb.append(log("rcvTitle",rcvTitle)).append(", ");
		sb.append(log("rcvLocation",rcvLocation)).append(", ");
		sb.append(log("rcvLat",rcvLat)).append(", ");
		sb.append(log("rcvLng",rcvLng)).append(", ");
		sb.append(log("rcvLocNationalAlpha2Code",rcvLocNationalAlpha2Code)).append(", ");
        sb.append(log("rcvLocationInfo",rcvLocationInfo)).append(", ");
		sb.append(log("destTitle",destTitle)).append(", ");
		sb.append(log("destLocation",destLocation)).append(", ");
		sb.append(log("destLat",destLat)).append(", ");
		sb.append(log("destLng",destLng)).append(", ");
		sb.append(log("isResv",isResv)).append(", ");
		sb.append(log("preDate",preDate)).append(", ");
		sb.append(log("revVoucher",revVoucher)).append(", ");
		sb.append(log("rideDatetime",rideDatetime)).append(", ");
		sb.append(log("landDatetime",landDatetime)).append(", ");
		sb.append(log("cancelDatetime",cancelDatetime)).append(", ");
		sb.append(log("predictDatetime",predictDatetime)).append(", ");
		sb.append(log("pcgRcvPhone",pcgRcvPhone)).append(", ");
        sb.append(log("pcgRcvPhoneRegion",pcgRcvPhoneRegion)).append(", ");
		sb.append(log("totalPrice",totalPrice)).append(", ");
		sb.append(log("tipPrice",tipPrice)).append(", ");
		sb.append(log("extraPrice",extraPrice)).append(", ");
		sb.append(log("calculatedPrice",calculatedPrice)).append(", ");
		sb.append(log("paymentType",paymentType)).append(", ");
		sb.append(log("carSize",carSize)).append(", ");
		sb.append(log("licenseNo",licenseNo)).append(", ");
		sb.append("}");
		return sb.toString();
	}

	@Override
	public String toString() {
		// Uses TAG, so a plain toString reads "CallInfo = {...}".
		return toString(TAG);
	}
	
	/**
	 * Copies field by field. Strings are immutable, so sharing their references gives a full copy.
	 * A null order leaves every field at its default: null strings and zero numbers.
	 */
	public CallInfo(CallInfo order) {
		
		if (order != null) {
            this.rcvSeq = order.rcvSeq;              //	rcv_seq	text: 접수번호
            this.rcvDatetime = order.rcvDatetime;    //	rcv_datetime	integer: 접수시간
            this.status = order.status;              //	status	integer: 접수 상태 
            this.rcvTitle = order.rcvTitle;          //	rcv_title	text : 접수 장소 이름
            this.rcvLocation = order.rcvLocation;    //	rcv_location	text : 접수 장소 지번주소
            this.rcvLat = order.rcvLat;              //	rcv_lat	real : 접수 장소 위도
            this.rcvLng = order.rcvLng;              //	rcv_lng	real : 접수 장소 경도
            this.rcvLocNationalAlpha2Code = order.rcvLocNationalAlpha2Code;
            this.rcvLocationInfo = order.rcvLocationInfo;
            this.destTitle = order.destTitle;        //	dest_title	text : 목적 장소 이름
            this.destLocation = order.destLocation;  //	dest_location	text : 목적 장소 지번주소
            this.destLat = order.destLat;            //	dest_lat	real : 목적 장소 위도
            this.destLng = order.destLng;            //	dest_lng	real : 목적 장소 경도
            this.isResv = order.isResv;              //	is_resv	text : 예약 콜 여부
            this.preDate = order.preDate;            //	pre_date	integer : 예약 시간
            this.revVoucher = order.revVoucher;      //	rev_vouche	integer : 예약권 사용 여부
            this.rideDatetime = order.rideDatetime;  //	ride_datetime	integer : 승차시간
            this.landDatetime = order.landDatetime;  //	land_datetime	integer : 하차시간
            this.cancelDatetime = order.cancelDatetime;   //	cancel_datetime	integer : 취소된 시간
            this.predictDatetime = order.predictDatetime; //	predict_datetime	integer : 예상 도착 시간
            this.pcgRcvPhone = order.pcgRcvPhone;    //	pcg_rcv_phone	text :  호출 전화번호
            this.pcgRcvPhoneRegion = order.pcgRcvPhoneRegion;    //	pcg_rcv_phone_region	text :  호출 전화번호의 지역
            this.totalPrice = order.totalPrice;      //	total_price	text : 총요금
            this.tipPrice = order.tipPrice;          //	tip_price	text : 탑요금
            this.extraPrice = order.extraPrice;      //	extra_price	text : 추가요금
            this.calculatedPrice = order.calculatedPrice; //	calculated_price	text : 카드등록금액
            this.paymentType = order.paymentType;    //	payment_type	int : 현금여부
            this.carSize = order.carSize;            //	car_size	int : 차종
            this.licenseNo = order.licenseNo;
            
		}
	}
    
	/**
	 * Leaves every field at its default: null strings and zero numbers.
	 */
	public CallInfo() {
		super();
		
	}
	
	/**
	 * Used by CREATOR; the parcel must have been written by writeToParcel.
	 */
	public CallInfo(Parcel in) {
		readFromParcel(in);
	}

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Parcel data carries no field names, so this write order and each write type must match
     * readFromParcel line for line. A new field goes at the same position in both methods, and
     * into the copy constructor and toString as well.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        
        // writeString accepts null, and readString gives it back as null.
        dest.writeString(this.rcvSeq);      //	rcv_seq	text: 접수번호
        dest.writeLong(this.rcvDatetime);    //	rcv_datetime	integer: 접수시간
        dest.writeInt(this.status);              //	status	integer: 접수 상태 
        dest.writeString(this.rcvTitle);          //	rcv_title	text : 접수 장소 이름
        dest.writeString(this.rcvLocation);    //	rcv_location	text : 접수 장소 지번주소
        dest.writeDouble(this.rcvLat);              //	rcv_lat	real : 접수 장소 위도
        dest.writeDouble(this.rcvLng);              //	rcv_lng	real : 접수 장소 경도
        dest.writeString(this.rcvLocNationalAlpha2Code);
        dest.writeString(this.rcvLocationInfo);
        dest.writeString(this.destTitle);        //	dest_title	text : 목적 장소 이름
        dest.writeString(this.destLocation);  //	dest_location	text : 목적 장소 지번주소
        dest.writeDouble(this.destLat);            //	dest_lat	real : 목적 장소 위도
        dest.writeDouble(this.destLng);              //	dest_lng	real : 목적 장소 경도
        dest.writeString(this.isResv);              //	is_resv	text : 예약 콜 여부
        dest.writeLong(this.preDate);            //	pre_date	integer : 예약 시간
        dest.writeInt(this.revVoucher);      //	rev_vouche	integer : 예약권 사용 여부
        dest.writeLong(this.rideDatetime);  //	ride_datetime	integer : 승차시간
        dest.writeLong(this.landDatetime);  //	land_datetime	integer : 하차시간
        dest.writeLong(this.cancelDatetime);   //	cancel_datetime	integer : 취소된 시간
        dest.writeLong(this.predictDatetime); //	predict_datetime	integer : 예상 도착 시간
        dest.writeString(this.pcgRcvPhone);    //	pcg_rcv_phone	text :  호출 전화번호
        dest.writeString(this.pcgRcvPhoneRegion);    //	pcg_rcv_phone_region	text :  호출 전화번호의 지역
        dest.writeString(this.totalPrice);      //	total_price	text : 총요금
        dest.writeString(this.tipPrice);          //	tip_price	text : 탑요금
        dest.writeString(this.extraPrice);      //	extra_price	text : 추가요금
        dest.writeString(this.calculatedPrice); //	calculated_price	text : 카드등록금액
        dest.writeInt(this.paymentType);    //	payment_type	int : 현금여부
        dest.writeInt(this.carSize);            //	car_size	int : 차종
        dest.writeString(this.licenseNo);
        
    }
    
    /**
     * Reads in exactly the order writeToParcel writes. One extra or missing read shifts every
     * later field; for example, a readInt here in place of readLong would misread rcvDatetime and
     * everything after it.
     */
    public void readFromParcel(Parcel in) {
        this.rcvSeq = in.readString();              //	rcv_seq	text: 접수번호
        this.rcvDatetime = in.readLong();           //	rcv_datetime	integer: 접수시간
        this.status = in.readInt();              //	status	integer: 접수 상태 
        this.rcvTitle = in.readString();          //	rcv_title	text : 접수 장소 이름
        this.rcvLocation = in.readString();    //	rcv_location	text : 접수 장소 지번주소
        this.rcvLat = in.readDouble();              //	rcv_lat	real : 접수 장소 위도
        this.rcvLng = in.readDouble();              //	rcv_lng	real : 접수 장소 경도
        this.rcvLocNationalAlpha2Code = in.readString();
        this.rcvLocationInfo = in.readString();
        this.destTitle = in.readString();        //	dest_title	text : 목적 장소 이름
        this.destLocation = in.readString();  //	dest_location	text : 목적 장소 지번주소
        this.destLat = in.readDouble();            //	dest_lat	real : 목적 장소 위도
        this.destLng = in.readDouble();              //	dest_lng	real : 목적 장소 경도
        this.isResv = in.readString();              //	is_resv	text : 예약 콜 여부
        this.preDate = in.readLong();            //	pre_date	integer : 예약 시간
        this.revVoucher = in.readInt();      //	rev_vouche	integer : 예약권 사용 여부
        this.rideDatetime = in.readLong();  //	ride_datetime	integer : 승차시간
        this.landDatetime = in.readLong();  //	land_datetime	integer : 하차시간
        this.cancelDatetime = in.readLong();   //	cancel_datetime	integer : 취소된 시간
        this.predictDatetime = in.readLong(); //	predict_datetime	integer : 예상 도착 시간
        this.pcgRcvPhone = in.readString();    //	pcg_rcv_phone	text :  호출 전화번호
        this.pcgRcvPhoneRegion = in.readString();    //	pcg_rcv_phone_region	text :  호출 전화번호의 지역
        this.totalPrice = in.readString();      //	total_price	text : 총요금
        this.tipPrice = in.readString();          //	tip_price	text : 탑요금
        this.extraPrice = in.readString();      //	extra_price	text : 추가요금
        this.calculatedPrice = in.readString(); //	calculated_price	text : 카드등록금액
        this.paymentType = in.readInt();    //	payment_type	int : 현금여부
        this.carSize = in.readInt();            //	car_size	int : 차종
        this.licenseNo = in.readString();
    }
    
    /**
     * Android looks up this public static field by the name CREATOR when unmarshalling, so the
     * name must not change.
     */
    public static final Parcelable.Creator<CallInfo> CREATOR = 
        new Parcelable.Creator<CallInfo>() {
            @Override
            public CallInfo createFromParcel(Parcel in) {
                // Delegates to the Parcel constructor, which runs readFromParcel.
                return new CallInfo(in);
            }

            @Override
            public CallInfo[] newArray(int size) {
                // Only allocates the array; its entries start as null.
                return new CallInfo[size];
            }
        };
}
