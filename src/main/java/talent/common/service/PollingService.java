/*
 * Keeps a Bluetooth device connected by binding to BLEService_ and asking its binder to connect to
 * a stored address. The ServiceConnection fills myservice and mBinder when binding completes and
 * then starts a PollingThread. onStartCommand applies the saved language and reads the address
 * extra; it binds if not yet bound, otherwise it calls reconnect itself and again through a new
 * PollingThread. The static mDeviceAddress is the state these paths share, and "00:00" there means
 * no device.
 */
package talent.common.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Log;

import java.util.Locale;

import org.androidannotations.annotations.EService;
import org.androidannotations.annotations.sharedpreferences.Pref;

import talent.common.ble.imp.BLEService;
import talent.common.ble.imp.BLEService_;
import talent.common.tools.DebugLogger;
import talent.common.tools.MyPrefs_;

@EService
public class PollingService extends Service {

	public static final String EXTRA_DEVICE_ADDRESS = "DEVICE_ADDRESS"; //$NON-NLS-1$

	public static final String ACTION = "TALENTPOLLINGSERVICE"; //$NON-NLS-1$

	BLEService.myLocalBinder mBinder;
	
	/**
	 * Static, so the address outlives this instance and is read by PollingThread when it runs, not
	 * when it is created.
	 */
	public static String mDeviceAddress;

	private BLEService myservice = null;
    @Pref MyPrefs_ prefers;

	/**
	 * 绑定服务
	 */
	private ServiceConnection sconnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			myservice = ((BLEService.myLocalBinder) service).getService();
			mBinder = ((BLEService.myLocalBinder) service);
			if (myservice != null) {
				mDeviceAddress = myservice.getDeviceAddress();
				// The address reported by BLEService starts polling only when it is not "00:00".
				if (!"00:00".equals(mDeviceAddress)) //$NON-NLS-1$
					new PollingThread().start();
			}
			Log.i("PollingService", "--绑定服务-----"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			myservice = null;
			mBinder = null;
			Log.i("PollingService", "--解绑服务-----"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String lang = prefers.language().get();
		String cou = prefers.country().get();
		Locale currentLocale = getResources().getConfiguration().locale;
		Locale locale;
		// Only Chinese keeps the country, so zh with TW gives zh_TW, while en with US gives plain
		// en.
		if (lang.equals("zh")) { //$NON-NLS-1$
			locale = new Locale(lang, cou);
		} else {
			locale = new Locale(lang);
		}
		switchLanguage(locale);

		// A restart by the system redelivers the intent. If the intent is null, the last static
		// address is kept.
		if (intent != null) {
			mDeviceAddress = intent.getStringExtra(EXTRA_DEVICE_ADDRESS);
		}
		if (myservice == null) {
			// Binding completes asynchronously, so nothing is connected yet; onServiceConnected
			// starts polling once the binder arrives.
			bindService();
			// START_REDELIVER_INTENT makes the system resend the last intent after killing the
			// service, so the address extra comes back.
			return Service.START_REDELIVER_INTENT;
		}
		if (mDeviceAddress == null) {
			if (myservice == null) {
				bindService();
				return Service.START_REDELIVER_INTENT;
			} else if (myservice != null) {

				mDeviceAddress = myservice.getDeviceAddress();
			}
		}
		reconnect(mDeviceAddress);
		new PollingThread().start();
		return Service.START_REDELIVER_INTENT;
	}
	/**
	 * Overwrites the locale in the shared Resources configuration, so later lookups through these
	 * Resources use the chosen language.
	 */
	public void switchLanguage(Locale locale){
	       Resources resources = getResources();  
	       Configuration config = resources.getConfiguration();
	       DisplayMetrics dm = resources.getDisplayMetrics();
	       config.locale = locale;
	       resources.updateConfiguration(config, dm);
	}
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	class PollingThread extends Thread {
		@Override
		public void run() {
			System.out.println("Polling..."); //$NON-NLS-1$

			reconnect(mDeviceAddress);
		}
	}

	@Override
	public void onCreate() {
		bindService();
	}

	private void bindService() {
		Intent intent = new Intent(this, BLEService_.class);
		bindService(intent, sconnection, BIND_AUTO_CREATE);
	}

	private void unbindService() {
		unbindService(sconnection);
	}

	/**
	 * Waits 500 ms, then connects only when the address is not "00:00" and the binder is present;
	 * before binding finishes it does nothing after the wait. DeviceAdress must not be null.
	 */
	private void reconnect(String DeviceAdress) {
		try {
			DebugLogger.d("Polling", DeviceAdress + "Waiting 5000 ms for a possible Service Changed indication..."); //$NON-NLS-1$ //$NON-NLS-2$
			Thread.sleep(500);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (!DeviceAdress.equals("00:00")) { //$NON-NLS-1$
			DebugLogger.d("Polling", DeviceAdress); //$NON-NLS-1$

			if (mBinder != null) {
				mBinder.connect(DeviceAdress);
			}
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the BIND_AUTO_CREATE binding made in onCreate, so BLEService_ may stop if
		// nothing else is bound to it.
		unbindService();
	}
}
