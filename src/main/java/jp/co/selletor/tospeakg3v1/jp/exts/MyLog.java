/*
 * Wraps android.util.Log so that each level writes only while this instance's isDebuggable flag is
 * true; otherwise it skips logging and returns 0 instead of the byte count Log returns.
 */
package jp.co.selletor.tospeakg3v1.jp.exts;

import android.util.Log;

public class MyLog {

	/**
	 * Public and false by default, so callers must set it directly to enable output.
	 */
	public boolean isDebuggable = false;

	public int v(String tag, String msg) {
		if (isDebuggable)
			return Log.v(tag, msg);
		return 0;
	}

	public int d(String tag, String msg) {
		if (isDebuggable)
			return Log.d(tag, msg);
		return 0;
	}

	public int i(String tag, String msg) {
		if (isDebuggable)
			return Log.i(tag, msg);
		return 0;
	}

	public int w(String tag, String msg) {
		if (isDebuggable)
			return Log.w(tag, msg);
		return 0;
	}

	public int e(String tag, String msg) {
		if (isDebuggable)
			return Log.e(tag, msg);
		return 0;
	}

	public int wtf(String tag, String msg) {
		if (isDebuggable)
			return Log.wtf(tag, msg);
		return 0;
	}

}
