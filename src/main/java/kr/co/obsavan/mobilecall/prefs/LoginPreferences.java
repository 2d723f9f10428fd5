/*
 * Keeps the signed-in user's account details, access token, base, notice version and a push-key
 * registration flag in the private "login_prefs" file. Every setter puts one value on the Editor
 * created in the constructor and commits synchronously, so the change is on disk when the call
 * returns. String getters return null for a key never written, and the push-key getter returns
 * false, so callers must handle those defaults.
 */
package kr.co.obsavan.mobilecall.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class LoginPreferences {

    private static final String KEY_ID = "id";
    private static final String KEY_PASSWORD = "password";
    private static final String MEMBER_NO = "memberNo";
    private static final String USER_NAME = "userName";
    private static final String PHONE_NUM = "phoneNum";
    private static final String COUNTRY_CODE = "countryCode";
    private static final String ACCESS_TOKEN = "accessToken";
    private static final String BASE_NAME = "baseName";
    private static final String BASE_CODE = "baseCode";
    private static final String NOTICE_VERSION = "noticeVersion";
    private static final String REGI_PUSHKEY = "regiPushKey";

    private final SharedPreferences prefs;
    /**
     * Created once and reused by every setter. Values staged on it stay pending until the next
     * commit, so a put without a commit would be written by whichever setter commits next.
     */
    private final SharedPreferences.Editor editor;

    public LoginPreferences(Context context){
        prefs = context.getSharedPreferences("login_prefs", Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    public String getId(){
        return prefs.getString(KEY_ID, null);
    }

    public void setId(String id){
        editor.putString(KEY_ID, id);
        editor.commit();
    }

    public String getPassword(){
        return prefs.getString(KEY_PASSWORD, null);
    }

    public void setPassword(String password){
        editor.putString(KEY_PASSWORD, password);
        editor.commit();
    }

    public String getMemberNo(){
        return prefs.getString(MEMBER_NO, null);
    }

    public void setMemnerNo(String no){
        editor.putString(MEMBER_NO, no);
        editor.commit();
    }

    public String getUserName(){
        return prefs.getString(USER_NAME, null);
    }

    public void setUserName(String name){
        editor.putString(USER_NAME, name);
        editor.commit();
    }

    public String getPhoneNum(){
        return prefs.getString(PHONE_NUM, null);
    }

    public void setPhoneNum(String phone){
        editor.putString(PHONE_NUM, phone);
        editor.commit();
    }

    public String getCountryCode(){
        return prefs.getString(COUNTRY_CODE, null);
    }

    public void setCountryCode(String code){
        editor.putString(COUNTRY_CODE, code);
        editor.commit();
    }

    public String getAccessToken(){
        return prefs.getString(ACCESS_TOKEN, null);
    }

    public void setAccessToken(String token){
        editor.putString(ACCESS_TOKEN, token);
        editor.commit();
    }

    public String getBaseName(){
        return prefs.getString(BASE_NAME, null);
    }

    public void setBaseName(String name){
        editor.putString(BASE_NAME, name);
        editor.commit();
    }

    public String getBaseCode(){
        return prefs.getString(BASE_CODE, null);
    }

    public void setBaseCode(String code){
        editor.putString(BASE_CODE, code);
        editor.commit();
    }

    /**
     * Held as a string rather than a number, so comparing two versions is a text comparison unless
     * the caller converts it.
     */
    public String getNoticeVersion(){
        return prefs.getString(NOTICE_VERSION, null);
    }

    public void setNoticeVersion(String noticeVersion){
        editor.putString(NOTICE_VERSION, noticeVersion);
        editor.commit();
    }

    /**
     * Defaults to false, so an install that never stored the flag reads as not registered.
     */
    public boolean getIsRegiPushKey(){
        return prefs.getBoolean(REGI_PUSHKEY, false);
    }

    public void setIsRegiPushKey(boolean isRegiPushKey){
        editor.putBoolean(REGI_PUSHKEY, isRegiPushKey);
        editor.commit();
    }

    /**
     * Stores nine login fields in one commit and leaves the notice version and push-key flag
     * untouched. A null argument given to putString removes that key, so its getter then returns
     * null again.
     */
    public void setLoginInfo(String id, String password, String memnerNo, String accessToken, String name,
                             String countryCode, String phoneNum, String baseCode, String baseName){
        editor.putString(KEY_ID, id);
        editor.putString(KEY_PASSWORD, password);
        editor.putString(MEMBER_NO, memnerNo);
        editor.putString(ACCESS_TOKEN, accessToken);
        editor.putString(USER_NAME, name);
        editor.putString(COUNTRY_CODE, countryCode);
        editor.putString(PHONE_NUM, phoneNum);
        editor.putString(BASE_CODE, baseCode);
        editor.putString(BASE_NAME, baseName);
        editor.commit();
    }
}
