package kr.co.obsavan.mobilecall.database;

import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.os.StatFs;

import kr.co.obsavan.mobilecall.TaxiApplication;
import kr.co.obsavan.mobilecall.util.ImToast;
import kr.co.obsavan.mobilecall.util.Logging;

/**
 * Decides whether a SQLite failure was caused by low storage. A full-database exception always
 * counts. A "no transaction is active" exception counts only when the /data partition has under
 * 8192 bytes free. Low-storage failures are logged, shown as a debug toast and swallowed; any
 * other exception is rethrown to the caller.
 */
public class SQLiteExceptionHandler {
	/**
	 * Free-space limit in bytes.
	 */
	private static final int MEM_THRESHOLD = 8192;
	private static final String ERROR_MESSAGE = "Phone storage is full! Delete some files to free space.";
	private static final String SQLITE_EXCEPTION_DETAIL_MESSAGE = "no transaction is active";

	private static boolean isLowMemory(SQLiteException e) {
		boolean isLowMemory = false;
		if (e instanceof SQLiteFullException) {
			isLowMemory = true;
			showException();
		} else if (e.getMessage().contains(SQLITE_EXCEPTION_DETAIL_MESSAGE)) {
			isLowMemory = isLowMemory();
		}
		return isLowMemory;
	}

	private static boolean isLowMemory() {
		boolean isLowMemory = false;
		StatFs stat = new StatFs("/data");
		// Casting to long before multiplying keeps the product from overflowing. For example,
		// 3,000,000 blocks of 4096 bytes is about 12.3 GB, far past the int range.
		long availBlocks =  (long) stat.getAvailableBlocks();
		long blockSize = stat.getBlockSize();
		// One free block of 4096 bytes gives 4096 < 8192 and counts as low; two such blocks give
		// exactly 8192 and do not.
		if (availBlocks * blockSize < MEM_THRESHOLD) {
			isLowMemory = true;
			showException();
		}
		return isLowMemory;
	}

	private static void showException() {
		Logging.e(ERROR_MESSAGE);
		ImToast.showDebugToast(TaxiApplication.getApplication().getApplicationContext(), ERROR_MESSAGE);
	}

	public static void handleSQLiteException(SQLiteException e) {
		boolean isLowMemory = isLowMemory(e);
		if (!isLowMemory) {
			// A non-storage exception propagates unchanged to the caller.
			throw e;
		}
		showException();
	}
}
