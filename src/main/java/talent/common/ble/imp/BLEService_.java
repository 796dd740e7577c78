/*
 * Extends BLEService with its startup wiring. On creation it fills the preference and vibrator
 * fields and registers six broadcast receivers that forward message, call, notification and
 * pairing intents to BLEService handlers, and on destruction it removes all six before the parent
 * shuts down. Five receivers listen on the app-local LocalBroadcastManager, while the pairing one
 * is registered on the Context because PAIRING_REQUEST comes from the system, which local
 * broadcasts never carry. Toasts are passed to the main thread, and a static builder produces
 * Intents aimed at this class.
 */
package talent.common.ble.imp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;

import org.androidannotations.api.builder.ServiceIntentBuilder;

import talent.common.tools.MyPrefs_;

public final class BLEService_
	extends BLEService
{
	private final IntentFilter intentFilter1_ = new IntentFilter();
	/**
	 * Each receiver ignores the Context and passes the Intent to the matching handler inherited
	 * from BLEService, so the filter paired with it decides which action reaches that handler.
	 */
	private final BroadcastReceiver onMessageReceiver_ = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			onMessage(intent);
		}
	};
	private final IntentFilter intentFilter2_ = new IntentFilter();
	private final BroadcastReceiver onCallHookReceiver_ = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			onCallHook(intent);
		}
	};
	private final IntentFilter intentFilter3_ = new IntentFilter();
	private final BroadcastReceiver onParingReceiver_ = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			onParing(intent);
		}
	};
	private final IntentFilter intentFilter4_ = new IntentFilter();
	private final BroadcastReceiver onAppNotificationReceiver_ = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			onAppNotification(intent);
		}
	};
	private final IntentFilter intentFilter5_ = new IntentFilter();
	private final BroadcastReceiver onCallIdleReceiver_ = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			onCallIdle(intent);
		}
	};
	private final IntentFilter intentFilter6_ = new IntentFilter();
	private final BroadcastReceiver onCallReceiver_ = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			onCall(intent);
		}
	};
	/**
	 * Bound to the main looper so posted toasts run on the UI thread even when showToast is called
	 * from a Bluetooth callback or worker thread.
	 */
	private Handler handler_ = new Handler(Looper.getMainLooper());

	@Override
	public void onCreate() {
		// init_ runs before super.onCreate so prefers and vibratorob are already set if
		// BLEService.onCreate uses them.
		BLEService_.this.init_();
		super.onCreate();
	}

	private void init_() {
		prefers = new MyPrefs_(this);
		vibratorob = ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE));
		intentFilter1_.addAction("gamestool.rsc.ACTION_MESSAGE");
		LocalBroadcastManager.getInstance(BLEService_.this).registerReceiver(onMessageReceiver_, intentFilter1_);
		intentFilter2_.addAction("gamestool.rsc.ACTION_CALL_OFFHOOK");
		LocalBroadcastManager.getInstance(BLEService_.this).registerReceiver(onCallHookReceiver_, intentFilter2_);
		intentFilter3_.addAction("android.bluetooth.device.action.PAIRING_REQUEST");
		// Registered on the Context rather than LocalBroadcastManager, so onDestroy must
		// unregister it the same way; Context.unregisterReceiver throws IllegalArgumentException
		// for a receiver it never registered.
		registerReceiver(onParingReceiver_, intentFilter3_);
		intentFilter4_.addAction("gamestool.rsc.BROADCAST_NOTIFICATION");
		LocalBroadcastManager.getInstance(BLEService_.this).registerReceiver(onAppNotificationReceiver_, intentFilter4_);
		intentFilter5_.addAction("gamestool.rsc.ACTION_CALL_IDLE");
		LocalBroadcastManager.getInstance(BLEService_.this).registerReceiver(onCallIdleReceiver_, intentFilter5_);
		intentFilter6_.addAction("gamestool.rsc.ACTION_CALL");
		LocalBroadcastManager.getInstance(BLEService_.this).registerReceiver(onCallReceiver_, intentFilter6_);
	}

	@Override
	public void onDestroy() {
		LocalBroadcastManager.getInstance(BLEService_.this).unregisterReceiver(onMessageReceiver_);
		LocalBroadcastManager.getInstance(BLEService_.this).unregisterReceiver(onCallHookReceiver_);
		unregisterReceiver(onParingReceiver_);
		LocalBroadcastManager.getInstance(BLEService_.this).unregisterReceiver(onAppNotificationReceiver_);
		LocalBroadcastManager.getInstance(BLEService_.this).unregisterReceiver(onCallIdleReceiver_);
		LocalBroadcastManager.getInstance(BLEService_.this).unregisterReceiver(onCallReceiver_);
		// Receivers are removed before the parent tears down, so no broadcast reaches the handlers
		// of a service that is being destroyed.
		super.onDestroy();
	}

	@Override
	public void showToast(final String string) {

		// Posting returns at once; the toast appears later on the main thread, using the string
		// captured by the final parameter.
		handler_.post(new Runnable() {
			@Override
			public void run() {
				BLEService_.super.showToast(string);
			}
		});
	}

	@Override
	public void showToast(final int messageResId) {

		handler_.post(new Runnable() {
			@Override
			public void run() {
				BLEService_.super.showToast(messageResId);
			}
		});
	}

	/**
	 * The builder targets BLEService_.class, so intents built here reach this subclass with its
	 * receivers wired, not plain BLEService.
	 */
	public static BLEService_.IntentBuilder_ intent(Context context) {
		return new BLEService_.IntentBuilder_(context);
	}

	public static class IntentBuilder_
		extends ServiceIntentBuilder<BLEService_.IntentBuilder_>
	{

		public IntentBuilder_(Context context) {
			super(context, BLEService_.class);
		}
	}
}
