/*
 * Stores one phone number and its country code in the private "saftynum_prefs" file, committing
 * each change at once through a shared Editor. Both getters return null until a value is saved.
 */
package kr.co.obsavan.mobilecall.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class SaftyNumPreferences {

    private static final String PHONE_NUM = "phoneNum";
    private static final String COUNTRY_CODE = "countryCode";

    private final SharedPreferences prefs;
    private final SharedPreferences.Editor editor;

    public SaftyNumPreferences(Context context){
        prefs = context.getSharedPreferences("saftynum_prefs", Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    public String getPhoneNum(){
        return prefs.getString(PHONE_NUM, null);
    }

    public void setPhoneNum(String num){
        editor.putString(PHONE_NUM, num);
        editor.commit();
    }

    public String getCountryCode(){
        return prefs.getString(COUNTRY_CODE, null);
    }

    public void setCountryCode(String code){
        editor.putString(COUNTRY_CODE, code);
        editor.commit();
    }

    /**
     * The second argument is written under the country-code key, so setSaftyNumInfo and
     * setCountryCode update the same entry.
     */
    public void setSaftyNumInfo(String num, String countryNum){
        editor.putString(PHONE_NUM, num);
        editor.putString(COUNTRY_CODE, countryNum);
        editor.commit();
    }
}
