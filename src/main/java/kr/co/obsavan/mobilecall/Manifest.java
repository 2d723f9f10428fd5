/*
 * Holds the name of the app's custom C2D_MESSAGE permission as a constant.
 */
package kr.co.obsavan.mobilecall;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "kr.co.obsavan.mobilecall.permission.C2D_MESSAGE";
	}
}
