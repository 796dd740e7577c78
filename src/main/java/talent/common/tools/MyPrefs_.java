package talent.common.tools;

import android.content.Context;

import java.util.Locale;

import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefField;

/**
 * The app's preferences, in the form AndroidAnnotations generates. Language and country default
 * to the phone's own, the watch address to "00:00", meaning no watch is set.
 */
public final class MyPrefs_
	extends SharedPreferencesHelper
{

	public MyPrefs_(Context context) {
		super(context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE));
	}

	public StringPrefField language() {
		return stringField("language", Locale.getDefault().getLanguage());
	}

	public StringPrefField country() {
		return stringField("country", Locale.getDefault().getCountry());
	}

	public StringPrefField deviceAddress() {
		return stringField("deviceAddress", "00:00");
	}
}
