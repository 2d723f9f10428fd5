/*
 * Opens the app's local SQLite database through one shared helper and defines its single table,
 * favorite. Each favorite row holds a saved trip: start and destination with addresses and
 * coordinates, up to three stop points, contact numbers and option flags. The table and a unique
 * index on favorite_id are created on first open. Any version change drops both and creates them
 * again, so every stored favorite is lost on upgrade.
 */
package kr.co.obsavan.mobilecall.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.database.sqlite.SQLiteOpenHelper;

import kr.co.obsavan.mobilecall.util.Logging;

public class ImDatabaseOpenHelper extends SQLiteOpenHelper {
	protected static final String DATABASE_NAME = "my_town_taxi.db";
	/**
	 * Raising this number makes existing installs run onUpgrade, which wipes the favorite table.
	 */
	protected static final int DATABASE_VERSION = 10;
	protected static final String INDEX_FAVORITE_ID = "idx_favorite_id";

	protected static final String SQL_CREATE_FAVORITE_TABLE = "CREATE TABLE favorite (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "favorite_id TEXT, " + "starting_point TEXT, " + "sp_address TEXT, " + "sp_country_code TEXT, "
			+ "sp_lat INTEGER DEFAULT 0, " + "sp_lng INTEGER DEFAULT 0, " + "destination TEXT, " + "des_address TEXT, " + "des_country_code TEXT, "
			+ "des_lat INTEGER DEFAULT 0, " + "des_lng INTEGER DEFAULT 0, " + "stop_point_count INTEGER DEFAULT 0, " + "stop_point_1 TEXT, "
			+ "stop_point_2 TEXT, " + "stop_point_3 TEXT, " + "country_code TEXT, " + "phone_number TEXT, " 
			+ "is_voucher INTEGER DEFAULT 0, " + "car_type INTEGER DEFAULT 0, "+ "is_safty INTEGER DEFAULT 0, "
			+ "safty_country_code TEXT, " + "safty_number TEXT, " + "note TEXT " + " );";

	/**
	 * Two rows with the same non-null favorite_id cannot coexist, and an insert of a duplicate
	 * fails. SQLite unique indexes still allow several NULL values.
	 */
	protected static final String SQL_CREATE_FAVORITE_INDEX = "CREATE UNIQUE INDEX " + INDEX_FAVORITE_ID + " ON favorite(favorite_id)";

	/**
	 * volatile makes the double-checked locking in getInstance see a fully built helper.
	 */
	private static volatile ImDatabaseOpenHelper mOpenHelper = null;

	public ImDatabaseOpenHelper(Context context, String name, int version) {

		super(context, name, null, version);
	}

	/**
	 * Only the first caller's context is used to build the helper; later calls ignore their
	 * context argument.
	 */
	public static ImDatabaseOpenHelper getInstance(Context context) {
		if (mOpenHelper == null) {
			synchronized (ImDatabaseOpenHelper.class) {
				if (mOpenHelper == null) {
					mOpenHelper = new ImDatabaseOpenHelper(context, DATABASE_NAME, DATABASE_VERSION);
				}
			}
		}
		return mOpenHelper;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Create errors are logged and thrown on, so the version is not recorded and the next open
		// tries to create the favorite table again.
		try {
			db.execSQL(SQL_CREATE_FAVORITE_TABLE);
			db.execSQL(SQL_CREATE_FAVORITE_INDEX);
		} catch (SQLiteFullException f) {
			// SQLiteFullException is caught before its parent SQLiteException, so it gets its own
			// branch; both branches log and rethrow.
			Logging.w(f);
			throw f;
		} catch (SQLiteException e) {
			Logging.w(e);
			throw e;
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The index is dropped before its table, and IF EXISTS keeps either drop from failing when
		// the object is absent.
		db.execSQL("DROP INDEX IF EXISTS " + INDEX_FAVORITE_ID);
		db.execSQL("DROP TABLE IF EXISTS favorite");
		db.execSQL(SQL_CREATE_FAVORITE_TABLE);
		db.execSQL(SQL_CREATE_FAVORITE_INDEX);
	}
}
