package kr.co.obsavan.mobilecall.database.content;

import android.provider.BaseColumns;

/**
 * Contract for the favorite provider: its authority, paths, MIME types and column names.
 */
public class FavoriteContent {

    public static final class FavoriteColumns implements BaseColumns{

        /**
         * Position of _ID in COLUMNS, which lists it first.
         */
        public static final int INDEX_ID = 0;
        public static final String AUTHORITY = "kr.co.obsavan.mobilecall.database.provider.favorite";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.kscc.mobilecall.favorite";
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.kscc.mobilecall.favorite";
        public static final String CONTENT_PATH = "favorite";
        /**
         * UriMatcher matches "#" to any numeric segment, such as "favorite/12".
         */
        public static final String CONTENT_ITEM_PATH = CONTENT_PATH + "/#";
        /**
         * "get_favorite_count" is not numeric, so this path never matches CONTENT_ITEM_PATH.
         */
        public static final String GET_FAVORITE_COUNT_PATH = CONTENT_PATH + "/get_favorite_count";

        public static final String TABLE_NAME = "favorite";

        /*
* Columns
* STARTING_POINT : title of starting point
* SP_ADDRESS : address of starting point
* SP_COUNTRY_CODE : countryCode of starting point
* SP_LAT : latitude of starting point
* SP_LNG : longitude of starting point
* DESTINATION : title of destination
* DES_ADDRESS : address of destination
* DES_COUNTRY_CODE : countryCode of destination
* DES_LAT : latitude of destination
* DES_LNG : longitude of destination
* STOP_POINT_COUNT : count of stoppoints
* STOP_POINT_1 : title of stoppoint1
* STOP_POINT_2 : title of stoppoint2
* STOP_POINT_3 : title of stoppoint3
* COUNTRY_CODE : countryCode of phone number
* PHONE_NUMBER : phone number
* IS_SAFTY : if 1 then has saftynum. if 0 then no saftynum.
* SAFTY_COUNTRY_CODE : countryCode of safty phone number
* SAFTY_NUMBER : safty phone number
* NOTE : note
* */
        public static final String FAVORITE_ID = "favorite_id";
        public static final String STARTING_POINT = "starting_point";
        public static final String SP_ADDRESS = "sp_address";
        public static final String SP_COUNTRY_CODE = "sp_country_code";
        public static final String SP_LAT = "sp_lat";
        public static final String SP_LNG = "sp_lng";
        public static final String DESTINATION = "destination";
        public static final String DES_ADDRESS = "des_address";
        public static final String DES_COUNTRY_CODE = "des_country_code";
        public static final String DES_LAT = "des_lat";
        public static final String DES_LNG = "des_lng";
        public static final String STOP_POINT_COUNT = "stop_point_count";
        public static final String STOP_POINT_1 = "stop_point_1";
        public static final String STOP_POINT_2 = "stop_point_2";
        public static final String STOP_POINT_3 = "stop_point_3";
        public static final String COUNTRY_CODE = "country_code";
        public static final String PHONE_NUMBER = "phone_number";
        public static final String IS_VOUCHER = "is_voucher";
        public static final String CAR_TYPE = "car_type";
        public static final String IS_SAFTY = "is_safty";
        public static final String SAFTY_COUNTRY_CODE = "safty_country_code";
        public static final String SAFTY_NUMBER = "safty_number";
        public static final String NOTE = "note";

        /**
         * Default projection for list queries. It must hold every column the adapter's cursor
         * conversion reads, with _ID kept first to agree with INDEX_ID.
         */
        public static String COLUMNS[] = new String[] {_ID, FAVORITE_ID, STARTING_POINT, SP_ADDRESS, SP_COUNTRY_CODE,
                                                       SP_LAT, SP_LNG, DESTINATION, DES_ADDRESS, DES_COUNTRY_CODE,
                                                       DES_LAT, DES_LNG, STOP_POINT_COUNT, STOP_POINT_1, STOP_POINT_2, STOP_POINT_3,
                                                       COUNTRY_CODE, PHONE_NUMBER, IS_VOUCHER, CAR_TYPE, IS_SAFTY, SAFTY_COUNTRY_CODE, SAFTY_NUMBER, NOTE};
    }
}
