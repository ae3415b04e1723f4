/*
 * Stand-in for the BLE dongle, a device, under Robolectric's Bluetooth shadows; not the dongle's
 * own firmware. Once in range, a scan filtered on DONGLE_SERVICE finds it; on connectGatt it offers
 * DONGLE_SERVICE with RX (write) and TX (notify, with the client configuration descriptor) and
 * reports itself connected. It knows whether it is connected, keeps each command written to RX,
 * in order, and sends on TX the bytes handed to send(), once the app has enabled notifications
 * through TX's configuration descriptor. It answers nothing by itself. While hold is set, the end
 * of a write to RX is held back, as if still in flight, until release().
 */
package com.st.poelighting;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.SystemClock;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

public class BleDongle {

	public static final String ADDRESS = "02:80:E1:00:00:01";
	public static final String NAME = "PoE Dongle";

	/** Whether the app holds a connection to this device. */
	public boolean connected;
	/** Each command written to RX, in order. */
	public final List<byte[]> commands = new ArrayList<>();
	/** Whether the end of each write to RX waits for release(). */
	public boolean hold;
	private Runnable held;
	private boolean notifying;
	public final BluetoothGattCharacteristic rx = new BluetoothGattCharacteristic(
			BluetoothLeService.STDONGLE_RX_CHARACTERISTIC, BluetoothGattCharacteristic.PROPERTY_WRITE,
			BluetoothGattCharacteristic.PERMISSION_WRITE);
	public final BluetoothGattCharacteristic tx = new BluetoothGattCharacteristic(
			BluetoothLeService.STDONGLE_TX_CHARACTERISTIC, BluetoothGattCharacteristic.PROPERTY_NOTIFY,
			BluetoothGattCharacteristic.PERMISSION_READ);
	public final BluetoothGattDescriptor txConfig = new BluetoothGattDescriptor(
			UUID.fromString(GattAttributesSubset.CLIENT_CHARACTERISTIC_CONFIG),
			BluetoothGattDescriptor.PERMISSION_WRITE | BluetoothGattDescriptor.PERMISSION_READ);
	private final BluetoothGattService service = new BluetoothGattService(
			BluetoothLeService.DONGLE_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
	private BluetoothGatt gatt;
	private BluetoothGattCallback app;

	public BleDongle() {
		tx.addDescriptor(txConfig);
		service.addCharacteristic(rx);
		service.addCharacteristic(tx);
	}

	/** Advertises DONGLE_SERVICE, so that the next scan filtered on it finds this device. */
	public BleDongle inRange(Context context) {
		BluetoothDevice device = ShadowBluetoothDevice.newInstance(ADDRESS);
		shadowOf(device).setName(NAME);
		shadowOf(device).setGattConnectionInterceptor(this::onConnect);
		ScanRecord record = ReflectionHelpers.callStaticMethod(ScanRecord.class, "parseFromBytes",
				ClassParameter.from(byte[].class, advertisement()));
		ScanResult result = new ScanResult(device, record, -50, SystemClock.elapsedRealtimeNanos());
		shadowOf(context.getSystemService(BluetoothManager.class).getAdapter().getBluetoothLeScanner())
				.addScanResult(result);
		return this;
	}

	/** Flags, then the complete list of 128-bit service UUIDs, least significant byte first. */
	private static byte[] advertisement() {
		UUID uuid = BluetoothLeService.DONGLE_SERVICE;
		return ByteBuffer.allocate(21).order(ByteOrder.LITTLE_ENDIAN)
				.put(new byte[] { 2, 0x01, 0x06, 17, 0x07 })
				.putLong(uuid.getLeastSignificantBits()).putLong(uuid.getMostSignificantBits())
				.array();
	}

	private void onConnect(BluetoothGatt gatt) {
		this.gatt = gatt;
		ShadowBluetoothGatt shadow = shadowOf(gatt);
		app = shadow.getGattCallback();
		shadow.setGattCallback(new Device());
		shadow.addDiscoverableService(service);
		shadow.allowCharacteristicNotification(tx);
		shadow.notifyConnection(ADDRESS);
	}

	/** Sends value on TX as a notification, if the app has enabled them. */
	public void send(byte[] value) {
		if (notifying) {
			tx.setValue(value);
			app.onCharacteristicChanged(gatt, tx, value);
		}
	}

	/** Ends the write held back, if there is one, and holds no more. */
	public void release() {
		Runnable end = held;
		hold = false;
		held = null;
		if (end != null) {
			end.run();
		}
	}

	/** The device's side of the link: it sees each write, then the app is told as usual. */
	private class Device extends BluetoothGattCallback {
		@Override
		public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
			connected = newState == BluetoothProfile.STATE_CONNECTED;
			app.onConnectionStateChange(g, status, newState);
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
			if (c == rx) {
				commands.add(c.getValue().clone());
			}
			Runnable end = () -> app.onCharacteristicWrite(g, c, status);
			if (hold) {
				held = end;
			} else {
				end.run();
			}
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
			notifying = Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			app.onDescriptorWrite(g, d, status);
		}
	}
}
