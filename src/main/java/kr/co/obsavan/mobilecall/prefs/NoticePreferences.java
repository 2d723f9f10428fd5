/*
 * Remembers the last notice shown in the private "notice_prefs" file: its id, a time as a long and
 * a never-again flag. Setters share one Editor and commit immediately, and unset values read as 0,
 * 0 and false.
 */
package kr.co.obsavan.mobilecall.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class NoticePreferences {

    private static final String NOTICE_ID = "noticeId";
    private static final String NOTICE_TIME = "noticeTime";
    private static final String NOTICE_NAVER_AGAIN = "naverAgain";

    private final SharedPreferences prefs;
    private final SharedPreferences.Editor editor;

    public NoticePreferences(Context context){
        prefs = context.getSharedPreferences("notice_prefs", Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    public int getNoticeId(){
        return prefs.getInt(NOTICE_ID, 0);
    }

    public void setNoticeId(int id){
        editor.putInt(NOTICE_ID, id);
        editor.commit();
    }

    /**
     * Returns 0 when no time has been stored.
     */
    public long getTime(){
        return prefs.getLong(NOTICE_TIME, 0);
    }

    public void setTime(long time){
        editor.putLong(NOTICE_TIME, time);
        editor.commit();
    }

    public boolean getNaverAgain(){
        return prefs.getBoolean(NOTICE_NAVER_AGAIN, false);
    }

    public void setNaverAgain(boolean neverAgain){
        editor.putBoolean(NOTICE_NAVER_AGAIN, neverAgain);
        editor.commit();
    }

    /**
     * Saves all three fields in one commit, so the id, time and flag from this call are written
     * together.
     */
    public void setNoticeInfo(int id, long time, boolean neverAgain){
        editor.putInt(NOTICE_ID, id);
        editor.putLong(NOTICE_TIME, time);
        editor.putBoolean(NOTICE_NAVER_AGAIN, neverAgain);
        editor.commit();
    }
}
