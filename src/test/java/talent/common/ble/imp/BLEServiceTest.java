/*
 * Runs the generated BLEService_ under Robolectric against a shadow GATT that offers one fake
 * watch service with call, message and find phone characteristics. openWatch binds, connects to
 * WATCH and registers that service for discovery. notifyConnection then drives
 * onConnectionStateChange and discovery through the real callback. Receivers run after a local
 * broadcast and an idle main looper, and assertions read the characteristic's value and the last
 * bytes the shadow GATT recorded.
 */
package talent.common.ble.imp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;

import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BLEServiceTest {

	/**
	 * The address the service connects to and saves, so pairing treats it as the saved watch.
	 */
	private static final String WATCH = "AA:BB:CC:DD:EE:01";

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Field initializers run in order, so watchService exists before characteristic adds to it
	 * below.
	 */
	private final BluetoothGattService watchService = new BluetoothGattService(
			UUID.fromString("00001520-0000-1000-8000-00805f9b34fb"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
	private final BluetoothGattCharacteristic call = characteristic(BLECommManagerUUID.CALL_CHARACTERISTIC_UUID);
	private final BluetoothGattCharacteristic message = characteristic(BLECommManagerUUID.MESSAGE_CHARACTERISTIC_UUID);
	private final BluetoothGattCharacteristic findPhone = characteristic(BLECommManagerUUID.FIND_PHONE_CHARACTERISTIC_UUID);
	private BLEService_ service;
	private BluetoothGatt gatt;

	/**
	 * Each characteristic can be written and notified, and it is added to watchService as a side
	 * effect.
	 */
	private BluetoothGattCharacteristic characteristic(UUID uuid) {
		BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid,
				BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
				BluetoothGattCharacteristic.PERMISSION_WRITE);
		watchService.addCharacteristic(characteristic);
		return characteristic;
	}

	@Before
	public void openWatch() {
		// Without this descriptor onServicesDiscovered skips its write, and
		// findPhoneNotificationVibrates fails on its first assertion.
		findPhone.addDescriptor(new BluetoothGattDescriptor(
				BLECommManagerUUID.CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID, BluetoothGattDescriptor.PERMISSION_WRITE));
		service = Robolectric.setupService(BLEService_.class);
		((BLEService.myLocalBinder) service.onBind(null)).connect(WATCH);
		// The shadow device records every connectGatt; the first is the service's.
		gatt = shadowOf(device(WATCH)).getBluetoothGatts().get(0);
		// Must come before notifyConnection, which starts discovery.
		shadowOf(gatt).addDiscoverableService(watchService);
	}

	private static BluetoothDevice device(String address) {
		return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
	}

	private void sendLocal(String action) {
		LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(action));
		// Idling runs the queued receivers before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Checking both values proves that the value was set and that a write was issued.
	 */
	private void assertWritten(BluetoothGattCharacteristic characteristic, int value) {
		assertArrayEquals(new byte[] { (byte) value }, characteristic.getValue());
		assertArrayEquals(new byte[] { (byte) value }, shadowOf(gatt).getLatestWrittenBytes());
	}

	@Test
	public void callEventsAreWrittenToTheWatch() {
		// Without a connection mConnected stays false and write sends nothing.
		shadowOf(gatt).notifyConnection(WATCH);
		sendLocal("gamestool.rsc.ACTION_CALL");
		assertWritten(call, 1);
		sendLocal("gamestool.rsc.ACTION_CALL_OFFHOOK");
		assertWritten(call, 2);
		sendLocal("gamestool.rsc.ACTION_CALL_IDLE");
		assertWritten(call, 0);
	}

	@Test
	public void messagesAreWrittenOnlyWhileConnected() {
		sendLocal("gamestool.rsc.ACTION_MESSAGE");
		assertNull(shadowOf(gatt).getLatestWrittenBytes());
		shadowOf(gatt).notifyConnection(WATCH);
		sendLocal("gamestool.rsc.ACTION_MESSAGE");
		assertWritten(message, 1);
		sendLocal("gamestool.rsc.BROADCAST_NOTIFICATION");
		assertWritten(message, 2);
	}

	@Test
	public void findPhoneNotificationVibrates() {
		shadowOf(gatt).notifyConnection(WATCH);
		// The only write after connecting is the descriptor that enables notifications.
		assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, shadowOf(gatt).getLatestWrittenBytes());
		shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, findPhone, new byte[] { 1 });
		assertTrue(shadowOf(app.getSystemService(Vibrator.class)).isVibrating());
	}

	@Test
	public void pairingIsConfirmedOnlyForTheSavedWatch() {
		BluetoothDevice other = device("AA:BB:CC:DD:EE:02");
		// Both are system broadcasts, since the pairing receiver is not local.
		app.sendBroadcast(new Intent(BluetoothDevice.ACTION_PAIRING_REQUEST).putExtra(BluetoothDevice.EXTRA_DEVICE, device(WATCH)));
		app.sendBroadcast(new Intent(BluetoothDevice.ACTION_PAIRING_REQUEST).putExtra(BluetoothDevice.EXTRA_DEVICE, other));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Boolean.TRUE, shadowOf(device(WATCH)).getPairingConfirmation());
		// No confirmation is ever set for the other device, so it stays null.
		assertNull(shadowOf(other).getPairingConfirmation());
	}

	@Test
	public void toastsFromAnyThreadShowOnTheMainLooper() throws InterruptedException {
		Thread thread = new Thread(() -> {
			service.showToast("watch found");
			service.showToast(android.R.string.ok);
		});
		thread.start();
		thread.join();
		// Nothing is shown before the main looper runs, which shows the toasts were posted.
		assertEquals(0, ShadowToast.shownToastCount());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, ShadowToast.shownToastCount());
		assertTrue(ShadowToast.showedToast("watch found"));
	}

	@Test
	public void intentBuilderStartsTheService() {
		BLEService_.intent(app).start();
		assertEquals(new ComponentName(app, BLEService_.class), shadowOf(app).getNextStartedService().getComponent());
	}
}
