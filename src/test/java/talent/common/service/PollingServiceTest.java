/*
 * Starts PollingService_ under Robolectric with a real BLEService_ set as the target of its bind,
 * then checks the effects through shadow Bluetooth devices, the shared preferences and the
 * resources configuration. Connections happen on the polling thread, so the tests poll for them.
 */
package talent.common.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import talent.common.ble.imp.BLEService_;
import talent.common.tools.MyPrefs_;

@RunWith(RobolectricTestRunner.class)
public class PollingServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Uses the same preference file as the services, so values put here are seen by them.
	 */
	private final MyPrefs_ prefs = new MyPrefs_(app);

	@Before
	public void bindBLEService() {
		BLEService_ ble = Robolectric.setupService(BLEService_.class);
		// Any bindService for a BLEService_ intent receives this binder.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, BLEService_.class),
				new ComponentName(app, BLEService_.class), ble.onBind(null));
	}

	private ServiceController<PollingService_> start() {
		// After create and a start command, idling runs the work that was posted to the main
		// thread.
		ServiceController<PollingService_> polling = Robolectric.buildService(PollingService_.class).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		return polling;
	}

	private static List<BluetoothGatt> gatts(String address) {
		return shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)).getBluetoothGatts();
	}

	/**
	 * Polls at most 100 times 50 ms, about five seconds; on timeout it returns quietly and the
	 * next assertion fails.
	 */
	private static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++)
			Thread.sleep(50);
	}

	@Test
	public void reconnectsTheSavedWatchThenANewOne() throws InterruptedException {
		prefs.deviceAddress().put("AA:BB:CC:DD:EE:01");
		ServiceController<PollingService_> polling = start();
		await(() -> !gatts("AA:BB:CC:DD:EE:01").isEmpty());
		assertEquals(1, gatts("AA:BB:CC:DD:EE:01").size());

		// An address passed as an extra replaces the saved one at once.
		polling.withIntent(new Intent().putExtra(PollingService.EXTRA_DEVICE_ADDRESS, "AA:BB:CC:DD:EE:02")).startCommand(0, 2);
		assertEquals("AA:BB:CC:DD:EE:02", prefs.deviceAddress().get());
		// The polling thread connects again and reuses the open connection.
		await(() -> shadowOf(gatts("AA:BB:CC:DD:EE:02").get(0)).isConnected());
		assertEquals(1, gatts("AA:BB:CC:DD:EE:02").size());

		// An extra equal to the no-watch default leaves the saved address unchanged.
		polling.withIntent(new Intent().putExtra(PollingService.EXTRA_DEVICE_ADDRESS, "00:00")).startCommand(0, 3);
		assertEquals("AA:BB:CC:DD:EE:02", prefs.deviceAddress().get());
	}

	@Test
	public void savedLanguageSetsTheLocale() {
		prefs.language().put("zh");
		prefs.country().put("TW");
		ServiceController<PollingService_> polling = start();
		assertEquals(new Locale("zh", "TW"), polling.get().getResources().getConfiguration().locale);

		prefs.language().put("fr");
		prefs.country().put("CA");
		// A later start command applies the stored language again without recreating the service.
		polling.startCommand(0, 2);
		assertEquals(new Locale("fr"), polling.get().getResources().getConfiguration().locale);
	}
}
