package talent.common.tools;

import android.util.Log;

import obronix.common.simple.BuildConfig;

/**
 * Debug log that is written only in debug builds.
 */
public class DebugLogger {

	public static void d(String tag, String text) {
		if (BuildConfig.DEBUG) {
			Log.d(tag, text);
		}
	}
}
