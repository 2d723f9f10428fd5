/*
 * Holds the pieces of one order as separately settable references: three CallInfo values, two Fee
 * lists, two via lists, two SafetyNumber history lists, and taxi and driver details. Every
 * instance field starts null and is filled only through its setter. Each setter stores the given
 * reference without copying, so a list returned by a getter is the same object the caller passed
 * in, and later edits to it show through here. toString(tag) walks the fields in a fixed order and
 * builds a readable dump, skipping any field that is null.
 */
package kr.co.obsavan.mobilecall.dto;

import java.util.ArrayList;

public class OrderDetail extends BaseDto
{

    /**
     * Default prefix that toString() hands to toString(tag), so plain output starts with
     * "OrderDetail = {".
     */
    private static final String TAG = "OrderDetail";

    /**
     * The three CallInfo fields are independent; nothing in this class derives one from another or
     * checks which of them is set.
     */
    private CallInfo finishedReceiveInfo;

    private CallInfo reservationReceiveInfo;

    private CallInfo currentReceiveInfo;

    /**
     * The two Fee lists are printed one after the other with no label, so in toString output
     * current and finished fees can only be told apart by position.
     */
    private ArrayList<Fee> currentFeeInfoList;

    private ArrayList<Fee> finishedFeeInfoList;

    /**
     * viaNameList and viaList are stored separately and nothing here keeps their lengths or
     * contents in step.
     */
    private ArrayList<String> viaNameList;

    private ArrayList<StopBy> viaList;

    private ArrayList<SafetyNumber> rcvSafetyHistoryList;

    private ArrayList<SafetyNumber> reservationRcvSafetyHistoryList;

    private TaxiInfo taxiInfo;

    private DriverInfo driverInfo;

    public CallInfo getFinishedReceiveInfo()
    {

        return finishedReceiveInfo;
    }

    public void setFinishedReceiveInfo(CallInfo finishedReceiveInfo)
    {

        this.finishedReceiveInfo = finishedReceiveInfo;
    }

    public CallInfo getReservationReceiveInfo()
    {

        return reservationReceiveInfo;
    }

    public void setReservationReceiveInfo(CallInfo reservationReceiveInfo)
    {

        this.reservationReceiveInfo = reservationReceiveInfo;
    }

    public CallInfo getCurrentReceiveInfo()
    {

        return currentReceiveInfo;
    }

    public void setCurrentReceiveInfo(CallInfo currentReceiveInfo)
    {

        this.currentReceiveInfo = currentReceiveInfo;
    }

    public ArrayList<Fee> getCurrentFeeInfoList()
    {

        return currentFeeInfoList;
    }

    public void setCurrentFeeInfoList(ArrayList<Fee> currentFeeInfoList)
    {

        this.currentFeeInfoList = currentFeeInfoList;
    }

    public ArrayList<Fee> getFinishedFeeInfoList()
    {

        return finishedFeeInfoList;
    }

    public void setFinishedFeeInfoList(ArrayList<Fee> finishedFeeInfoList)
    {

        this.finishedFeeInfoList = finishedFeeInfoList;
    }

    public ArrayList<String> getViaNameList()
    {

        return viaNameList;
    }

    public void setViaNameList(ArrayList<String> viaNameList)
    {

        this.viaNameList = viaNameList;
    }

    public ArrayList<StopBy> getViaList()
    {

        return viaList;
    }

    /**
     * Stores the caller's list itself, so adding to that list afterwards also changes what
     * getViaList and toString see.
     */
    public void setViaList(ArrayList<StopBy> list)
    {

        viaList = list;
    }

    public ArrayList<SafetyNumber> getRcvSafetyHistoryList()
    {

        return rcvSafetyHistoryList;
    }

    public void setRcvSafetyHistoryList(ArrayList<SafetyNumber> rcvSafetyHistoryList)
    {

        this.rcvSafetyHistoryList = rcvSafetyHistoryList;
    }

    public ArrayList<SafetyNumber> getReservationRcvSafetyHistoryList()
    {

        return reservationRcvSafetyHistoryList;
    }

    public void setReservationRcvSafetyHistoryList(
            ArrayList<SafetyNumber> reservationRcvSafetyHistoryList)
    {

        this.reservationRcvSafetyHistoryList = reservationRcvSafetyHistoryList;
    }

    public TaxiInfo getTaxiInfo()
    {

        return taxiInfo;
    }

    public void setTaxiInfo(TaxiInfo taxiInfo)
    {

        this.taxiInfo = taxiInfo;
    }

    public DriverInfo getDriverInfo()
    {

        return driverInfo;
    }

    public void setDriverInfo(DriverInfo driverInfo)
    {

        this.driverInfo = driverInfo;
    }

    /**
     * Starts with "tag = {", then appends each non-null single-object field through the inherited
     * log helper followed by ", ", and each list element on its own new line with no separator. A
     * non-null but empty list adds nothing. For example, with only taxiInfo set and two fees in
     * currentFeeInfoList, the text is "OrderDetail = {", then two lines of fee text, then the
     * logged taxiInfo with ", ", then "}".
     */
    public String toString(String tag)
    {

        StringBuffer sb = new StringBuffer(tag);

        sb.append(" = {");

        // INFO CALL
        if (null != finishedReceiveInfo)
        {
            sb.append(
                    this.log("finishedReceiveInfo",
                            finishedReceiveInfo.toString())).append(", ");
        }

        if (null != reservationReceiveInfo)
        {
            sb.append(
                    this.log("reservationReceiveInfo",
                            reservationReceiveInfo.toString())).append(", ");
        }

        if (null != currentReceiveInfo)
        {
            sb.append(
                    this.log("currentReceiveInfo",
                            currentReceiveInfo.toString())).append(", ");
        }

        // List elements are dereferenced without a null check, so a null entry in any printed list
        // makes this method throw NullPointerException.
        if (null != currentFeeInfoList)
        {
            for (Fee fee : currentFeeInfoList)
            {
                sb.append("\n");
                sb.append(fee.toString());
            }
        }

        if (null != finishedFeeInfoList)
        {
            for (Fee fee : finishedFeeInfoList)
            {
                sb.append("\n");
                sb.append(fee.toString());
            }
        }

        if (null != viaNameList)
        {
            for (String string : viaNameList)
            {
                sb.append("\n");
                sb.append(string);
            }
        }

        if (null != viaList)
        {
            for (StopBy stop : viaList)
            {
                sb.append("\n");
                sb.append(stop.toString());
            }
        }

        if (null != rcvSafetyHistoryList)
        {
            for (SafetyNumber number : rcvSafetyHistoryList)
            {
                sb.append("\n");
                sb.append(number.toString());
            }
        }

        if (null != taxiInfo)
        {
            sb.append(this.log("taxiInfo", taxiInfo.toString())).append(", ");
        }

        if (null != driverInfo)
        {
            sb.append(this.log("driverInfo", driverInfo.toString())).append(", ");
        }

        sb.append("}");

        return sb.toString();
    }

    @Override
    public String toString()
    {

        // Delegates with TAG so logging can call the ordinary toString.
        return toString(TAG);
    }
}
