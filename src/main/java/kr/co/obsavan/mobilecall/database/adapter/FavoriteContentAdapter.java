/*
 * Reads and writes saved favorite trips through a content provider, turning cursor rows into
 * Favorite objects with nested Point and PhoneNum parts and turning Favorite objects back into
 * ContentValues. Reads either fetch a row count from a dedicated count URI or fetch every row,
 * sorted by favorite_id descending. Writes usually go through insertOrUpdateNewFavorite, which
 * looks up the favorite id first and then updates or inserts. Both converters use the column names
 * in FavoriteContent.FavoriteColumns, so a column added to one converter must be added to the
 * other. SQL errors in the read paths are printed and swallowed, so callers get 0, false, or a
 * null or partial list instead of an exception.
 */
package kr.co.obsavan.mobilecall.database.adapter;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import kr.co.obsavan.mobilecall.database.content.FavoriteContent;
import kr.co.obsavan.mobilecall.dto.Favorite;
import kr.co.obsavan.mobilecall.dto.PhoneNum;
import kr.co.obsavan.mobilecall.dto.Point;
import kr.co.obsavan.mobilecall.util.Logging;

public class FavoriteContentAdapter {

    /**
     * Both URIs use the same authority, and the provider tells them apart only by path: the count
     * URI appends get_favorite_count to the favorite content path.
     */
    private static final Uri FAVORITE_CONTENT_URI = Uri.parse("content://" + FavoriteContent.FavoriteColumns.AUTHORITY + "/" + FavoriteContent.FavoriteColumns.CONTENT_PATH);
    private static final Uri GET_FAVORITE_COUNT_URI = Uri.parse("content://" + FavoriteContent.FavoriteColumns.AUTHORITY + "/" + FavoriteContent.FavoriteColumns.GET_FAVORITE_COUNT_PATH);

    private final ContentResolver cr;

    public FavoriteContentAdapter(ContentResolver cr) {
        this.cr = cr;
    }

    public FavoriteContentAdapter(Context context) {
        this.cr = context.getContentResolver();
    }

    /**
     * Maps the row the cursor is currently on, so the caller must position it first. Each column
     * is looked up by name, so the cursor's projection must include every column read here. A null
     * cursor yields null rather than an empty Favorite.
     */
    private Favorite convertCursorToFavorite(Cursor c) {
        if (c == null)
            return null;
        Favorite fa = new Favorite();

        fa.setId(c.getString(c.getColumnIndex(FavoriteContent.FavoriteColumns.FAVORITE_ID)));

        Point sp = new Point();
        sp.setTitle(c.getString(c.getColumnIndex(FavoriteContent.FavoriteColumns.STARTING_POINT)));
        sp.setAddress(c.getString(c.getColumnIndex(FavoriteContent.FavoriteColumns.SP_ADDRESS)));
        sp.setCountryCode(c.getString(c.getColumnIndex(FavoriteContent.FavoriteColumns.SP_COUNTRY_CODE)));
        sp.setLatlng(new LatLng(c.getDouble(c.getColumnIndex(FavoriteContent.FavoriteColumns.SP_LAT)),
                c.getDouble(c.getColumnIndex(FavoriteContent.FavoriteColumns.SP_LNG))));
        fa.setStartingPoint(sp);

        Point des = new Point();
        des.setTitle(c.getString(c.getColumnIndex(FavoriteContent.FavoriteColumns.DESTINATION)));
        des.setAddress(c.getString(c.getColumnIndex(FavoriteContent.FavoriteColumns.DES_ADDRESS)));
        des.setCountryCode(c.getString(c.getColumnIndex(FavoriteContent.FavoriteColumns.DES_COUNTRY_CODE)));
        des.setLatlng(new LatLng(c.getDouble(c.getColumnIndex(FavoriteContent.FavoriteColumns.DES_LAT)),
                c.getDouble(c.getColumnIndex(FavoriteContent.FavoriteColumns.DES_LNG))));
        fa.setDestination(des);

        fa.setStopPointCount(c.getInt(c.getColumnIndex(FavoriteContent.FavoriteColumns.STOP_POINT_COUNT)));
        fa.setStopPoint1(c.getString(c.getColumnIndex(FavoriteContent.FavoriteColumns.STOP_POINT_1)));
        fa.setStopPoint2(c.getString(c.getColumnIndex(FavoriteContent.FavoriteColumns.STOP_POINT_2)));
        fa.setStopPoint3(c.getString(c.getColumnIndex(FavoriteContent.FavoriteColumns.STOP_POINT_3)));

        PhoneNum phone = new PhoneNum();
        phone.setCountryCode(c.getString(c.getColumnIndex(FavoriteContent.FavoriteColumns.COUNTRY_CODE)));
        phone.setPhoneNumber(c.getString(c.getColumnIndex(FavoriteContent.FavoriteColumns.PHONE_NUMBER)));
        fa.setPhone(phone);

        fa.setIsVoucher(c.getInt(c.getColumnIndex(FavoriteContent.FavoriteColumns.IS_VOUCHER)));

        fa.setCarType(c.getInt(c.getColumnIndex(FavoriteContent.FavoriteColumns.CAR_TYPE)));

        fa.setIsSafty(c.getInt(c.getColumnIndex(FavoriteContent.FavoriteColumns.IS_SAFTY)));

        // The safety PhoneNum is built whatever IS_SAFTY holds. Rows written with the flag at 0
        // never had these columns set by convertFavoriteToContentValues.
        PhoneNum safty_num = new PhoneNum();
        safty_num.setCountryCode(c.getString(c.getColumnIndex(FavoriteContent.FavoriteColumns.SAFTY_COUNTRY_CODE)));
        safty_num.setPhoneNumber(c.getString(c.getColumnIndex(FavoriteContent.FavoriteColumns.SAFTY_NUMBER)));

        fa.setSaftyNum(safty_num);

        fa.setNote(c.getString(c.getColumnIndex(FavoriteContent.FavoriteColumns.NOTE)));

        return fa;
    }

    /**
     * Builds the values used by both insert and update. The starting point, destination, their
     * LatLng values and the phone are dereferenced without checks, so each must be non-null or a
     * NullPointerException is thrown.
     */
    private ContentValues convertFavoriteToContentValues(Favorite fa) {
        ContentValues v = new ContentValues();

        v.put(FavoriteContent.FavoriteColumns.FAVORITE_ID, fa.getId());

        v.put(FavoriteContent.FavoriteColumns.STARTING_POINT, fa.getStartingPoint().getTitle());
        v.put(FavoriteContent.FavoriteColumns.SP_ADDRESS, fa.getStartingPoint().getAddress());
        v.put(FavoriteContent.FavoriteColumns.SP_COUNTRY_CODE, fa.getStartingPoint().getCountryCode());
        v.put(FavoriteContent.FavoriteColumns.SP_LAT, fa.getStartingPoint().getLatlng().latitude);
        v.put(FavoriteContent.FavoriteColumns.SP_LNG, fa.getStartingPoint().getLatlng().longitude);

        v.put(FavoriteContent.FavoriteColumns.DESTINATION, fa.getDestination().getTitle());
        v.put(FavoriteContent.FavoriteColumns.DES_ADDRESS, fa.getDestination().getAddress());
        v.put(FavoriteContent.FavoriteColumns.DES_COUNTRY_CODE, fa.getDestination().getCountryCode());
        v.put(FavoriteContent.FavoriteColumns.DES_LAT, fa.getDestination().getLatlng().latitude);
        v.put(FavoriteContent.FavoriteColumns.DES_LNG, fa.getDestination().getLatlng().longitude);

        v.put(FavoriteContent.FavoriteColumns.STOP_POINT_COUNT, fa.getStopPointCount());
        v.put(FavoriteContent.FavoriteColumns.STOP_POINT_1, fa.getStopPoint1());
        v.put(FavoriteContent.FavoriteColumns.STOP_POINT_2, fa.getStopPoint2());
        v.put(FavoriteContent.FavoriteColumns.STOP_POINT_3, fa.getStopPoint3());

        v.put(FavoriteContent.FavoriteColumns.COUNTRY_CODE, fa.getPhone().getCountryCode());
        v.put(FavoriteContent.FavoriteColumns.PHONE_NUMBER, fa.getPhone().getPhoneNumber());

        v.put(FavoriteContent.FavoriteColumns.IS_VOUCHER, fa.getIsVoucher());
        v.put(FavoriteContent.FavoriteColumns.CAR_TYPE, fa.getCarType());
        v.put(FavoriteContent.FavoriteColumns.IS_SAFTY, fa.getIsSafty());
        // Safety columns are added only when the flag is positive. On an update with the flag at 0
        // they are left out of the values, so the row keeps its earlier safety number.
        if (fa.getIsSafty() > 0) {
            v.put(FavoriteContent.FavoriteColumns.SAFTY_COUNTRY_CODE, fa.getSaftyNum().getCountryCode());
            v.put(FavoriteContent.FavoriteColumns.SAFTY_NUMBER, fa.getSaftyNum().getPhoneNumber());
        }
        v.put(FavoriteContent.FavoriteColumns.NOTE, fa.getNote());

        return v;
    }

    /**
     * Queries the count path with no projection and reads column 0 of the first row as the count.
     * A null cursor, an empty result or any exception leaves the result at 0.
     */
    public int getFavoriteSize() {
        Logging.d("getFavoriteSize()");
        int cnt = 0;
        Cursor cursor = null;
        try {
            cursor = cr.query(GET_FAVORITE_COUNT_URI, null, null, null, null);
            if (cursor != null) {
                // The return value of moveToFirst is ignored; the isAfterLast check below is what
                // guards against an empty cursor.
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    cnt = cursor.getInt(0);
                }
            }
        }catch(Exception e) {
            e.printStackTrace();
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return cnt;
    }

    /**
     * Returns null when the provider gives no cursor and an empty list when there are no rows. If
     * an SQLException is thrown mid-iteration, the rows converted so far are still returned.
     */
    public List<Favorite> getFavoriteList() {
        Logging.d();
        List<Favorite> favoriteList = null;

        Cursor cursor = null;
        try {
            cursor = cr.query(FAVORITE_CONTENT_URI, FavoriteContent.FavoriteColumns.COLUMNS, null, null, "favorite_id desc");
            if (cursor == null) {
                return favoriteList;
            }
            favoriteList = new ArrayList<Favorite>();
            // A new cursor starts before the first row, so moveToNext visits each row exactly
            // once, starting with the first.
            while (cursor.moveToNext()) {
                Favorite fa = convertCursorToFavorite(cursor);
                favoriteList.add(fa);
            }
        } catch (SQLException sqle) {
            sqle.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return favoriteList;
    }

    /**
     * An empty or null id returns false without querying. Otherwise a row counts as present when
     * the first match has a positive _ID value.
     */
    private boolean hasFavoriteInFavoriteDB(String favoriteId) {
        Logging.d("favoriteId = ", favoriteId);
        if (TextUtils.isEmpty(favoriteId)) {
            Logging.d("noticeId is null.");
            return false;
        }
        int numFavorite = 0;
        Cursor cursor = null;
        try {
            cursor = cr.query(FAVORITE_CONTENT_URI, null, FavoriteContent.FavoriteColumns.FAVORITE_ID + " = ?", new String[]{favoriteId}, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    Logging.i();
                    // This reads the _ID of the first match, not a count of matches. For example,
                    // one matching row with _ID 5 gives 5, so the method returns true.
                    numFavorite = cursor.getInt(cursor.getColumnIndex(FavoriteContent.FavoriteColumns._ID));
                }
            }
        } catch (SQLException sqle) {
            sqle.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (numFavorite > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * An existing id is updated, and the result is true only if at least one row changed; an
     * unknown id is inserted. A favorite with an empty id fails the lookup, and insertFavorite
     * then rejects it, so the result is false. The lookup and the write are separate provider
     * calls, not one atomic step.
     */
    public boolean insertOrUpdateNewFavorite(Favorite fa) {
        Logging.d();
        if (fa == null) {
            return false;
        }
        String favoriteId = fa.getId();
        boolean isFavoriteExist = hasFavoriteInFavoriteDB(favoriteId);
        if (isFavoriteExist) {
            int affectedRows = updateFavorite(fa);
            if (affectedRows > 0) {
                return true;
            }
        } else {
            return insertFavorite(fa);
        }
        return false;
    }

    /**
     * Deletes every row with this favorite id and returns how many were removed. An empty id
     * returns 0 without calling the provider. Exceptions from the delete are not caught here.
     */
    public int deleteFavorite(String favoriteId) {
        Logging.d("favorite id = ", favoriteId);
        int deletedRow = 0;
        if (TextUtils.isEmpty(favoriteId)) {
            Logging.d("favorite id is null.");
            return deletedRow;
        }

        deletedRow = cr.delete(FAVORITE_CONTENT_URI, FavoriteContent.FavoriteColumns.FAVORITE_ID + " = ?", new String[]{favoriteId});

        return deletedRow;
    }

    /**
     * Success means the provider returned a non-null Uri for the new row.
     */
    public boolean insertFavorite(Favorite favorite) {
        if (favorite == null || TextUtils.isEmpty(favorite.getId())) {
            return false;
        }

        Uri favoriteContentUri = cr.insert(FAVORITE_CONTENT_URI, convertFavoriteToContentValues(favorite));

        if (favoriteContentUri != null) {
            return true;
        }
        return false;
    }

    /**
     * Updates every row whose favorite id matches and returns the provider's count of changed
     * rows. A null favorite or an empty id returns 0 without a call.
     */
    public int updateFavorite(Favorite favorite) {
        if (favorite == null || TextUtils.isEmpty(favorite.getId())) {
            return 0;
        }
        return cr.update(FAVORITE_CONTENT_URI, convertFavoriteToContentValues(favorite), FavoriteContent.FavoriteColumns.FAVORITE_ID + " = ?", new String[]{favorite.getId()});
    }

}
