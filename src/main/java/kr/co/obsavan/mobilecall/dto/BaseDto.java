/*
 * Gives DTO subclasses overloads that render one field as "name = value" in a new StringBuffer for
 * building toString output; CallInfo, for example, appends each result followed by ", ". The
 * compiler picks the overload from the argument's declared type, so a long field always uses the
 * long version. logTime renders a millisecond timestamp as a date instead of a raw number.
 */
package kr.co.obsavan.mobilecall.dto;

import android.graphics.Bitmap;

import java.text.SimpleDateFormat;
import java.util.Arrays;

/**
 * <pre>
 * The '<b>BaseDto</b>' is the base java bean for dto classes. 
 * The *Dto class are the collection of data in a general object unit. 
 * It has respective data and methods to get or set the data.
 * The log methods format a field as "name = value" for toString output.
 * </pre>
 * 
 */
public class BaseDto {

	protected StringBuffer log(String fieldName, int fieldValue) {
		return new StringBuffer(fieldName).append(" = ").append(fieldValue);
	}

	protected StringBuffer log(String fieldName, long fieldValue) {
		return new StringBuffer(fieldName).append(" = ").append(fieldValue);
	}

	protected StringBuffer log(String fieldName, float fieldValue) {
		return new StringBuffer(fieldName).append(" = ").append(fieldValue);
	}
	
	protected StringBuffer log(String fieldName, double fieldValue) {
		return new StringBuffer(fieldName).append(" = ").append(fieldValue);
	}

    protected StringBuffer log(String fieldName, boolean fieldValue) {
        return new StringBuffer(fieldName).append(" = ").append(fieldValue);
    }

	/**
	 * A null String appends "null", as StringBuffer.append does for null.
	 */
	protected StringBuffer log(String fieldName, String fieldValue) {
		return new StringBuffer(fieldName).append(" = ").append(fieldValue);
	}

	/**
	 * Prints dimensions rather than pixel data, so a 640 by 480 bitmap gives "name = 640 x 480". A
	 * null bitmap throws NullPointerException here, unlike the other overloads.
	 */
	protected StringBuffer log(String fieldName, Bitmap fieldValue) {
		return new StringBuffer(fieldName).append(" = ")
				.append(fieldValue.getWidth()).append(" x ")
				.append(fieldValue.getHeight());
	}
	
	/**
	 * Any other reference type, including arrays without their own overload, ends here and prints
	 * its toString() or "null".
	 */
	protected StringBuffer log(String fieldName, Object fieldValue) {
		return new StringBuffer(fieldName).append(" = ")
				.append(fieldValue);
	}
	// ==================
	// Array data type
	// =================

	protected StringBuffer log(String fieldName, int[] fieldValue) {
		// Arrays.toString gives "[1, 2, 3]" for three elements, "[]" when empty and "null" for a
		// null array.
		return new StringBuffer(fieldName).append(" = ").append(
				Arrays.toString(fieldValue));
	}

	protected StringBuffer log(String fieldName, long[] fieldValue) {
		return new StringBuffer(fieldName).append(" = ").append(
				Arrays.toString(fieldValue));
	}

	protected StringBuffer log(String fieldName, float[] fieldValue) {
		return new StringBuffer(fieldName).append(" = ").append(
				Arrays.toString(fieldValue));
	}

	protected StringBuffer log(String fieldName, double[] fieldValue) {
		return new StringBuffer(fieldName).append(" = ").append(
				Arrays.toString(fieldValue));
	}

    protected StringBuffer log(String fieldName, boolean[] fieldValue) {
        return new StringBuffer(fieldName).append(" = ").append(
                Arrays.toString(fieldValue));
    }

	protected StringBuffer log(String fieldName, String[] fieldValue) {
		return new StringBuffer(fieldName).append(" = ").append(
				Arrays.toString(fieldValue));
	}

	protected StringBuffer logTime(String fieldName, long fieldValue) {

		StringBuffer sb = new StringBuffer(fieldName);
		sb.append(" = ");

		// Zero and positive values are formatted as epoch milliseconds in the default time zone,
		// with the offset appended. Any negative value prints "name = null". A new formatter is
		// built on each call.
		if (fieldValue >= 0) {
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss.SSSZ");
			return sb.append(formatter.format(fieldValue));
		}

		return sb.append("null");
	}
}
