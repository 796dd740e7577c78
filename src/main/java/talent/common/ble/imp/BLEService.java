/*
 * Keeps one BluetoothGatt to the watch, opened through connect and reached by clients via the
 * local binder. Once the GATT callback reports a connection it discovers services, turns on Find
 * Phone notifications with a descriptor write, and vibrates the phone for one second when that
 * characteristic changes. Local broadcasts for call and message events become single-byte writes
 * to the call or message characteristic, and these are dropped while no connection is up. The
 * address saved by connect also decides which pairing request is confirmed.
 */
package talent.common.ble.imp;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Vibrator;
import android.widget.Toast;

import java.util.UUID;

import org.androidannotations.annotations.EService;
import org.androidannotations.annotations.Receiver;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.sharedpreferences.Pref;

import talent.common.tools.MyPrefs_;

/**
 * Keeps the GATT connection to the watch. Phone events are written to the watch, and the watch's
 * Find Phone notification vibrates the phone.
 */
@EService
public class BLEService extends Service {

	/**
	 * Injected by AndroidAnnotations; holds the watch address that connect saves and that
	 * getDeviceAddress and onParing read.
	 */
	@Pref MyPrefs_ prefers;

	@SystemService Vibrator vibratorob;

	/**
	 * Null until the first connect; replaced when a different address is given and closed in
	 * onDestroy.
	 */
	private BluetoothGatt mBluetoothGatt;

	/**
	 * Written on the GATT callback thread and read wherever write runs, hence volatile; after a
	 * disconnect it is false, so every write becomes a no-op.
	 */
	private volatile boolean mConnected;

	private final myLocalBinder mBinder = new myLocalBinder();

	/**
	 * Handed out by onBind to clients in the same process; its connect lets them connect without
	 * first fetching the service.
	 */
	public class myLocalBinder extends Binder {

		public BLEService getService() {
			return BLEService.this;
		}

		public void connect(String address) {
			BLEService.this.connect(address);
		}
	}

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			// Any other state, disconnecting included, clears the flag.
			mConnected = newState == BluetoothProfile.STATE_CONNECTED;
			if (mConnected)
				gatt.discoverServices();
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			// findCharacteristic needs mConnected, which is already true here because discovery
			// starts only after it was set.
			BluetoothGattCharacteristic characteristic = findCharacteristic(BLECommManagerUUID.FIND_PHONE_CHARACTERISTIC_UUID);
			if (characteristic == null)
				return;
			// This only enables local delivery; the watch starts notifying once the descriptor
			// below holds ENABLE_NOTIFICATION_VALUE.
			gatt.setCharacteristicNotification(characteristic, true);
			BluetoothGattDescriptor descriptor = characteristic.getDescriptor(BLECommManagerUUID.CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID);
			if (descriptor != null) {
				descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
				gatt.writeDescriptor(descriptor);
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			// The watch asks to find the phone.
			if (BLECommManagerUUID.FIND_PHONE_CHARACTERISTIC_UUID.equals(characteristic.getUuid()))
				vibratorob.vibrate(1000);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	/**
	 * Synchronized so that two callers cannot both close and replace mBluetoothGatt. The address
	 * is saved first, even if the connection later fails.
	 */
	public synchronized void connect(String address) {
		prefers.deviceAddress().put(address);
		// PollingService connects on every start and from its thread: an open connection to the same
		// watch is reused.
		if (mBluetoothGatt != null && address.equals(mBluetoothGatt.getDevice().getAddress())) {
			// No new BluetoothGatt is made, so the device keeps a single one.
			mBluetoothGatt.connect();
			return;
		}
		// For a new address the old connection is closed first, so its callbacks stop.
		if (mBluetoothGatt != null)
			mBluetoothGatt.close();
		BluetoothManager manager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
		BluetoothDevice device = manager.getAdapter().getRemoteDevice(address);
		// autoConnect false asks for a direct connection; the outcome arrives in
		// onConnectionStateChange.
		mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
	}

	public String getDeviceAddress() {
		return prefers.deviceAddress().get();
	}

	private BluetoothGattCharacteristic findCharacteristic(UUID uuid) {
		// The field is copied once, so a concurrent connect cannot swap the object mid-search.
		BluetoothGatt gatt = mBluetoothGatt;
		if (gatt == null || !mConnected)
			return null;
		// The watch's own characteristics are not tied to a known service.
		for (BluetoothGattService service : gatt.getServices()) {
			// The first service that holds the UUID wins.
			BluetoothGattCharacteristic characteristic = service.getCharacteristic(uuid);
			if (characteristic != null)
				return characteristic;
		}
		return null;
	}

	/**
	 * The cast keeps only the low eight bits, so 1 is sent as the single byte 0x01. Nothing is
	 * sent when there is no connection or no matching characteristic.
	 */
	private void write(UUID uuid, int value) {
		BluetoothGattCharacteristic characteristic = findCharacteristic(uuid);
		if (characteristic == null)
			return;
		characteristic.setValue(new byte[] { (byte) value });
		mBluetoothGatt.writeCharacteristic(characteristic);
	}

	/**
	 * Call state is one byte on the call characteristic: 1 for this action, 2 for off hook, 0 for
	 * idle.
	 */
	@Receiver(actions = "gamestool.rsc.ACTION_CALL", local = true)
	void onCall(Intent intent) {
		write(BLECommManagerUUID.CALL_CHARACTERISTIC_UUID, 1);
	}

	@Receiver(actions = "gamestool.rsc.ACTION_CALL_OFFHOOK", local = true)
	void onCallHook(Intent intent) {
		write(BLECommManagerUUID.CALL_CHARACTERISTIC_UUID, 2);
	}

	@Receiver(actions = "gamestool.rsc.ACTION_CALL_IDLE", local = true)
	void onCallIdle(Intent intent) {
		write(BLECommManagerUUID.CALL_CHARACTERISTIC_UUID, 0);
	}

	/**
	 * Message characteristic: 1 for a message, 2 for an app notification.
	 */
	@Receiver(actions = "gamestool.rsc.ACTION_MESSAGE", local = true)
	void onMessage(Intent intent) {
		write(BLECommManagerUUID.MESSAGE_CHARACTERISTIC_UUID, 1);
	}

	@Receiver(actions = "gamestool.rsc.BROADCAST_NOTIFICATION", local = true)
	void onAppNotification(Intent intent) {
		write(BLECommManagerUUID.MESSAGE_CHARACTERISTIC_UUID, 2);
	}

	/**
	 * A system broadcast, so unlike the others it is not local.
	 */
	@Receiver(actions = BluetoothDevice.ACTION_PAIRING_REQUEST)
	void onParing(Intent intent) {
		BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
		// Only the saved watch is confirmed; other devices are left to the system.
		if (device.getAddress().equals(getDeviceAddress()))
			device.setPairingConfirmation(true);
	}

	/**
	 * AndroidAnnotations posts the body to the main thread, so any thread may call it.
	 */
	@UiThread
	public void showToast(String string) {
		Toast.makeText(this, string, Toast.LENGTH_SHORT).show();
	}

	@UiThread
	public void showToast(int messageResId) {
		Toast.makeText(this, messageResId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Closing releases the GATT client before the service goes away.
	 */
	@Override
	public void onDestroy() {
		if (mBluetoothGatt != null)
			mBluetoothGatt.close();
		super.onDestroy();
	}
}
