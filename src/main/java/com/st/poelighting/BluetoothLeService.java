/*
 * The BLE link to the dongle that every control screen binds to. Once started (ItemsList starts
 * it), it scans for a device offering DONGLE_SERVICE, connects to the first one found and
 * discovers its services; being started, it stays up while the screens bind and unbind. The
 * screens write their commands to the dongle's RX characteristic through it, and it broadcasts
 * each notification that the dongle sends on TX, with the device's address. As Android's stack
 * takes one GATT write at a time, writes wait in a queue and each goes out when the one before it
 * ends.
 */
package com.st.poelighting;

import android.app.Service;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.ParcelUuid;
import android.util.Pair;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Queue;
import java.util.UUID;

public class BluetoothLeService extends Service {

	public static final UUID DONGLE_SERVICE = UUID.fromString(GattAttributesSubset.DONGLE_SERVICE);
	public static final UUID STDONGLE_TX_CHARACTERISTIC = UUID
			.fromString(GattAttributesSubset.STDONGLE_TX_CHARACTERISTIC);
	public static final UUID STDONGLE_RX_CHARACTERISTIC = UUID
			.fromString(GattAttributesSubset.STDONGLE_RX_CHARACTERISTIC);

	private final IBinder mBinder = new LocalBinder();
	private BluetoothLeScanner mScanner;
	/** The connection to the dongle; null while there is none. */
	private BluetoothGatt mBluetoothGatt;
	private String mLastAddress = "";
	private String mLastName = "";
	/** Characteristics and descriptors waiting to be written, with their values, in order. */
	private final Queue<Pair<Object, byte[]>> mWrites = new ArrayDeque<>();
	/** Whether a write is in flight, so that the next one waits for its end. */
	private boolean mWriting;

	public class LocalBinder extends Binder {
		BluetoothLeService getService() {
			return BluetoothLeService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (mBluetoothGatt == null) {
			mScanner = ((BluetoothManager) getSystemService(BLUETOOTH_SERVICE)).getAdapter()
					.getBluetoothLeScanner();
			// Without Bluetooth on there is no scanner; a later start tries again.
			if (mScanner != null) {
				ScanFilter filter = new ScanFilter.Builder()
						.setServiceUuid(new ParcelUuid(DONGLE_SERVICE)).build();
				mScanner.startScan(Collections.singletonList(filter),
						new ScanSettings.Builder().build(), mScanCallback);
			}
		}
		return START_STICKY;
	}

	private final ScanCallback mScanCallback = new ScanCallback() {
		@Override
		public void onScanResult(int callbackType, ScanResult result) {
			mScanner.stopScan(this);
			mBluetoothGatt = result.getDevice().connectGatt(BluetoothLeService.this, false,
					mGattCallback);
		}
	};

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				mLastAddress = gatt.getDevice().getAddress();
				mLastName = gatt.getDevice().getName();
				broadcast(new Intent("com.st.bluetooth.le.ACTION_GATT_CONNECTED"), gatt);
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				gatt.close();
				synchronized (BluetoothLeService.this) {
					mBluetoothGatt = null;
					mWrites.clear();
					mWriting = false;
				}
				broadcast(new Intent("com.st.bluetooth.le.ACTION_GATT_DISCONNECTED"), gatt);
			}
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			broadcast(new Intent("com.st.bluetooth.le.ACTION_DATA_WRITE"), gatt);
			nextWrite();
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor,
				int status) {
			nextWrite();
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic) {
			broadcast(new Intent("com.st.bluetooth.le.ACTION_DATA_AVAILABLE").putExtra(
					"com.example.bluetooth.le.EXTRA_DATA", characteristic.getValue()), gatt);
		}
	};

	private void broadcast(Intent intent, BluetoothGatt gatt) {
		sendBroadcast(intent.putExtra("ADDRESS", gatt.getDevice().getAddress()));
	}

	/** "ADDRESS" or "NAME" of the device last connected; "" when there was none. */
	public String getLastConnectedDevice(String key) {
		return "NAME".equals(key) ? mLastName : mLastAddress;
	}

	/** The discovered service of the connected device; null when there is none yet. */
	public BluetoothGattService getService(String address, UUID uuid) {
		BluetoothGatt gatt = mBluetoothGatt;
		if (gatt == null || !gatt.getDevice().getAddress().equals(address)) {
			return null;
		}
		return gatt.getService(uuid);
	}

	public void writeCharacteristic(String address, BluetoothGattCharacteristic characteristic,
			byte[] value) {
		BluetoothGatt gatt = mBluetoothGatt;
		if (gatt != null && gatt.getDevice().getAddress().equals(address)) {
			queueWrite(characteristic, value);
		}
	}

	private synchronized void queueWrite(Object target, byte[] value) {
		mWrites.add(new Pair<>(target, value));
		if (!mWriting) {
			nextWrite();
		}
	}

	/** Sends the next queued write, setting its value now; one that the stack refuses is dropped. */
	private synchronized void nextWrite() {
		Pair<Object, byte[]> write = mWrites.poll();
		mWriting = write != null;
		if (write == null) {
			return;
		}
		boolean sent;
		if (write.first instanceof BluetoothGattCharacteristic) {
			BluetoothGattCharacteristic characteristic = (BluetoothGattCharacteristic) write.first;
			characteristic.setValue(write.second);
			sent = mBluetoothGatt.writeCharacteristic(characteristic);
		} else {
			BluetoothGattDescriptor descriptor = (BluetoothGattDescriptor) write.first;
			descriptor.setValue(write.second);
			sent = mBluetoothGatt.writeDescriptor(descriptor);
		}
		if (!sent) {
			nextWrite();
		}
	}

	/** Turns notifications on or off here and, through its configuration descriptor, on the device. */
	public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic,
			boolean enabled) {
		mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
		BluetoothGattDescriptor descriptor = characteristic.getDescriptor(
				UUID.fromString(GattAttributesSubset.CLIENT_CHARACTERISTIC_CONFIG));
		if (descriptor != null) {
			queueWrite(descriptor, enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
					: BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
		}
	}

	public void disconnect(String address) {
		BluetoothGatt gatt = mBluetoothGatt;
		if (gatt != null && gatt.getDevice().getAddress().equals(address)) {
			gatt.disconnect();
		}
	}
}
