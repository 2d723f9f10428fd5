/*
 * Persists two integers, a receive sequence and a receive status, in a private SharedPreferences
 * file. Each setter stages its value on one shared Editor and commits at once, and both getters
 * return 0 when nothing has been stored.
 */
package kr.co.obsavan.mobilecall.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class AllocationPreferences {

    private static final String RCV_SEQ = "rcvSeq";
    private static final String RCV_STATUS = "rcvStatus";

    private final SharedPreferences prefs;
    private final SharedPreferences.Editor editor;

    public AllocationPreferences(Context context){
        prefs = context.getSharedPreferences("allocaion_prefs", Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    public int getRcvSeq(){
        return prefs.getInt(RCV_SEQ, 0);
    }

    public void setRcvStatus(int rcvStatus){
        editor.putInt(RCV_STATUS, rcvStatus);
        editor.commit();
    }

    public int getRcvStatus(){
        return prefs.getInt(RCV_STATUS, 0);
    }

    public void setRcvSeq(int rcvSeq){
        editor.putInt(RCV_SEQ, rcvSeq);
        editor.commit();
    }

    /**
     * Writes both values in a single commit, so the sequence and status from this call land in the
     * file together.
     */
    public void setAllocationInfo(int rcvSeq, int rcvStatus){
        editor.putInt(RCV_SEQ, rcvSeq);
        editor.putInt(RCV_STATUS, rcvStatus);
        editor.commit();
    }
}
