package kr.co.obsavan.mobilecall;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
