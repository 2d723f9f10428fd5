/*
 * Serves the "favorite" table through Android's ContentProvider interface, routing each call by
 * URI to the whole table, a single row by numeric id, or a count of distinct favorite_id values.
 * The static block registers the three URI patterns and builds the projection map that table and
 * item queries use to resolve column names. Every operation gets its database from the helper
 * stored in onCreate, so onCreate must run before any other call. Writes notify the content
 * resolver only when rows changed, and query cursors register for notification on the requested
 * URI so they see those changes. An SQLiteException is passed to SQLiteExceptionHandler and turned
 * into a failure constant from Global instead of propagating.
 */
package kr.co.obsavan.mobilecall.database.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.HashMap;

import kr.co.obsavan.mobilecall.database.ImDatabaseOpenHelper;
import kr.co.obsavan.mobilecall.database.SQLiteExceptionHandler;
import kr.co.obsavan.mobilecall.database.content.FavoriteContent;
import kr.co.obsavan.mobilecall.util.Global;
import kr.co.obsavan.mobilecall.util.Logging;
import kr.co.obsavan.mobilecall.util.Util;

/**
 * @breif <pre>
 *        the provider that manages the transaction of data for the Favorite content
 *        that is used when managing data of Favorite table. 
 * </pre>
 * 
 */
public class FavoriteProvider extends ContentProvider {

	protected static final String AUTHORITY = "kr.co.obsavan.mobilecall.database.provider.favorite";

	// uri id
	protected static final int ID_FAVORITE = 0;
	/**
	 * Together with ID_FAVORITE, this code is used directly as an index into CONTENT_TYPES by
	 * getType. The two must stay 0 for the directory type and 1 for the item type, in the array's
	 * order.
	 */
	protected static final int ID_FAVORITE_ITEM = 1;

    // extra uri
    protected static final int ID_GET_FAVORITE_COUNT    = 12;

	// content types
	private static final String[] CONTENT_TYPES = {

			// favorite list
			"vnd.android.cursor.dir/vnd.kscc.mobilecall.favorite",
			// favorite item
			"vnd.android.cursor.item/vnd.kscc.mobilecall.favorite" };

	/**
	 * Any unregistered URI yields NO_MATCH (-1), which every public method turns into
	 * IllegalArgumentException. The count URI is served only by query: delete, update and insert
	 * reach their default branch and throw for it.
	 */
	private static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

	/**
	 * Filled once in the static block with identity entries, one per column name in
	 * FavoriteContent.FavoriteColumns.COLUMNS.
	 */
	private static HashMap<String, String> FAVORITE_PROJECTION_MAP;

	/**
	 * Set in onCreate and shared by every read and write. The database itself is opened per call
	 * through getReadableDatabase or getWritableDatabase.
	 */
	ImDatabaseOpenHelper mOpenHelper;

	static {

		URI_MATCHER.addURI(AUTHORITY,
				"favorite", ID_FAVORITE);
		// "#" matches only a numeric segment, so "favorite/get_favorite_count" never falls into
		// the item pattern.
		URI_MATCHER.addURI(AUTHORITY, "favorite/#",
				ID_FAVORITE_ITEM);
        URI_MATCHER.addURI(AUTHORITY, "favorite/get_favorite_count",
                ID_GET_FAVORITE_COUNT);

		FAVORITE_PROJECTION_MAP = new HashMap<String, String>();
		for (String column : FavoriteContent.FavoriteColumns.COLUMNS) {
			FAVORITE_PROJECTION_MAP.put(column, column);
		}

	}

	@Override
	public boolean onCreate() {
		Logging.d();
		mOpenHelper = ImDatabaseOpenHelper.getInstance(getContext());
		return false;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		Logging.d();
		int count = 0;
		try {
			SQLiteDatabase db = mOpenHelper.getWritableDatabase();
			// With a null database no URI matching happens at all, so 0 is returned even for an
			// unknown URI.
			if (db != null) {
				switch (URI_MATCHER.match(uri)) {

				case ID_FAVORITE:
					// The caller's selection goes straight to SQLiteDatabase.delete; a null
					// selection removes every row.
					count = db.delete("favorite", selection,
							selectionArgs);
					break;
				case ID_FAVORITE_ITEM:
					// The "#" pattern guarantees the second segment is digits. "favorite/42" gives
					// segments ["favorite", "42"] and the clause "_id = 42". A caller selection is
					// ANDed on in parentheses, and selectionArgs bind only to that selection's
					// placeholders.
					String deleteId = uri.getPathSegments().get(1);
					String deleteWhere = BaseColumns._ID + " = " + deleteId;
					if (!Util.isEmpty(selection)) {
						deleteWhere += (" and (" + selection + ")");
					}
					count = db.delete("favorite", deleteWhere,
							selectionArgs);
					break;
				default:
					// IllegalArgumentException is not an SQLiteException, so it escapes the catch
					// below and reaches the caller.
					throw new IllegalArgumentException("Unknown URI : " + uri);
				}
				// The change is signalled on the request URI, the same URI that query cursors
				// register on.
				if (count > 0) {
					getContext().getContentResolver().notifyChange(uri, null);
				}
			}
		} catch (SQLiteException e) {
			SQLiteExceptionHandler.handleSQLiteException(e);
			// The failure constant replaces the row count, so callers distinguish it from a real
			// count by comparing against Global.SQL_DELETE_FAIL.
			count = Global.SQL_DELETE_FAIL;
		}
		return count;
	}

	@Override
	public String getType(Uri uri) {
		Logging.d();
		int idx = URI_MATCHER.match(uri);
		String contentType;
		// Only codes 0 and 1 have a type. NO_MATCH (-1) and ID_GET_FAVORITE_COUNT (12, past the
		// two-entry array) both throw. For example, "favorite/7" matches 1 and returns the item
		// type.
		if (idx == UriMatcher.NO_MATCH || idx >= CONTENT_TYPES.length) {

			throw new IllegalArgumentException("Unknown URI " + uri);
		} else {
			contentType = CONTENT_TYPES[idx];
		}
		Logging.d("contentType = ", contentType);
		return contentType;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Logging.d();
		Uri resultUri = null;
		try {
			SQLiteDatabase db = mOpenHelper.getWritableDatabase();
			// Unlike delete and update, a null database is an error here. SQLException is the
			// parent of SQLiteException, not a subtype, so the catch below does not stop it.
			if (db == null) {
				throw new SQLException("Failed to insert row into " + uri);
			}
			long rowId;
			switch (URI_MATCHER.match(uri)) {
			// Only the table URI accepts inserts; an item URI or the count URI throws.
			case ID_FAVORITE:
				rowId = db.insert("favorite", null, values);
				break;
			default:
				throw new IllegalArgumentException("Unknown URI : " + uri);
			}

			// SQLiteDatabase.insert returns -1 on failure, which leaves resultUri null and sends
			// no notification. Row 5 inserted via "favorite" yields "favorite/5", a URI the item
			// pattern matches.
			if (rowId > 0) {
				resultUri = ContentUris.withAppendedId(uri, rowId);
				getContext().getContentResolver().notifyChange(resultUri, null);
			}

		} catch (SQLiteException e) {
			SQLiteExceptionHandler.handleSQLiteException(e);
			resultUri = Global.SQL_INSERT_FAIL;
		}
		return resultUri;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Logging.d();

		Cursor cursor = null;

		// There is no try block here because each helper catches SQLiteException itself.
		switch (URI_MATCHER.match(uri)) {

		case ID_FAVORITE:
			cursor = queryFavoriteTable(uri, projection, selection,
					selectionArgs, sortOrder);
			break;
		case ID_FAVORITE_ITEM:
			cursor = queryFavoriteItem(uri, projection);
			break;
        case ID_GET_FAVORITE_COUNT:

            // The count branch ignores projection and sortOrder.
            cursor = queryFavoriteCount(uri, selection, selectionArgs);

            break;
		default:
			throw new IllegalArgumentException("Unknown URI : " + uri);
		}

		return cursor;
	}

	private Cursor queryFavoriteTable(Uri uri, String[] projection,
			String selection, String[] selectionArgs, String sortOrder) {
		Logging.d();
		Cursor cursor = null;
		try {
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("favorite");
			qb.setProjectionMap(FAVORITE_PROJECTION_MAP);

			SQLiteDatabase db = mOpenHelper.getReadableDatabase();
			if (db != null) {
				// A null projection selects every column in the projection map.
				cursor = qb.query(db, projection, selection, selectionArgs,
						null, null, sortOrder);
				if (cursor != null) {
					cursor.setNotificationUri(getContext()
							.getContentResolver(), uri);
				}
			}
		} catch (SQLiteException e) {
			SQLiteExceptionHandler.handleSQLiteException(e);
			// The failure cursor is returned in place of a real result, so callers test for
			// Global.SQL_QUERY_FAIL as well as null.
			cursor = Global.SQL_QUERY_FAIL;
		}
		return cursor;
	}

	private Cursor queryFavoriteItem(Uri uri, String[] projection) {
		Logging.d();
		Cursor cursor = null;
		try {
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables("favorite");
			qb.setProjectionMap(FAVORITE_PROJECTION_MAP);
			// The item id comes from the URI, e.g. "favorite/42" restricts to "_id = 42". Item
			// queries take no caller selection, arguments or sort order.
			qb.appendWhere(BaseColumns._ID + " = "
					+ uri.getPathSegments().get(1));

			SQLiteDatabase db = mOpenHelper.getReadableDatabase();
			if (db != null) {
				cursor = qb.query(db, projection, null, null, null, null, null);
				if (cursor != null) {
					cursor.setNotificationUri(getContext()
							.getContentResolver(), uri);
				}
			}
		} catch (SQLiteException e) {
			SQLiteExceptionHandler.handleSQLiteException(e);
			cursor = Global.SQL_QUERY_FAIL;
		}
		return cursor;
	}
    /**
     * Builds raw SQL, so the projection map plays no part. The result is one row with one column
     * holding the number of distinct non-null favorite_id values: rows with favorite_id 3, 3 and 8
     * give 2. A non-empty selection becomes the WHERE clause, and selectionArgs bind to its
     * placeholders.
     */
    private Cursor queryFavoriteCount(Uri uri, String selection,
            String[] selectionArgs) {

        Logging.d();

        Cursor cursor = null;

        SQLiteDatabase db = null;

        try {

            // If the helper is null, db stays null and the method returns a null cursor.
            if (mOpenHelper != null) {
                db = mOpenHelper.getReadableDatabase();
            }

            StringBuffer sql = new StringBuffer();
            sql.append(" SELECT COUNT( DISTINCT(favorite_id)) ");
            sql.append(" FROM favorite ");
            if (!Util.isEmpty(selection)) {
                sql.append(" WHERE " + selection + " ");
            }

            if (db != null) {
                cursor = db.rawQuery(sql.toString(), selectionArgs);
                if (cursor != null) {
                    cursor.setNotificationUri(getContext().getContentResolver(), uri);
                }
            }

        } catch (SQLiteException e) {
            SQLiteExceptionHandler.handleSQLiteException(e);
            cursor = Global.SQL_QUERY_FAIL;
        }

        return cursor;
    }

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		Logging.d();
		int count = 0;
		try {
			SQLiteDatabase db = mOpenHelper.getWritableDatabase();
			if (db != null) {
				switch (URI_MATCHER.match(uri)) {

				case ID_FAVORITE:
					// A null selection updates every row in the table.
					count = db.update("favorite", values,
							selection, selectionArgs);
					break;
				case ID_FAVORITE_ITEM:
					// Same id scheme as delete: the matched numeric segment becomes "_id = n",
					// with any caller selection ANDed on in parentheses.
					String updateId = uri.getPathSegments().get(1);
					String updateWhere = BaseColumns._ID + " = " + updateId;
					if (!Util.isEmpty(selection)) {
						updateWhere += (" AND (" + selection + ")");
					}
					count = db.update("favorite", values,
							updateWhere, selectionArgs);
					break;
				default:
					throw new IllegalArgumentException("Unknown URI : " + uri);
				}
				// As in delete, observers are notified only when at least one row changed.
				if (count > 0) {
					getContext().getContentResolver().notifyChange(uri, null);
				}
			}

		} catch (SQLiteException e) {
			SQLiteExceptionHandler.handleSQLiteException(e);
			count = Global.SQL_UPDATE_FAIL;
		}
		return count;
	}
}
