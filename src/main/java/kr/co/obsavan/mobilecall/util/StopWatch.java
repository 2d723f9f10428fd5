package kr.co.obsavan.mobilecall.util;

import android.os.SystemClock;

/**
 * Measures elapsed time in milliseconds for the address debounce. A start after a stop or reset
 * times from zero; while stopped, the last measured time is kept.
 */
public class StopWatch {

	private long mStartTime = 0;
	private long mStopTime = 0;
	private boolean mIsRunning = false;

	public void start() {
		mStartTime = SystemClock.uptimeMillis();
		mIsRunning = true;
	}

	public void stop() {
		mStopTime = SystemClock.uptimeMillis();
		mIsRunning = false;
	}

	public void reset() {
		mStartTime = 0;
		mStopTime = 0;
		mIsRunning = false;
	}

	public boolean getIsRunning() {
		return mIsRunning;
	}

	public long getElapsedTime() {
		if (mIsRunning) {
			return SystemClock.uptimeMillis() - mStartTime;
		}
		return mStopTime - mStartTime;
	}
}
