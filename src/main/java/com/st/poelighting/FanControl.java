/*
 * Drives a fan over Bluetooth LE through a circular slider and a power button, each turning user
 * input into a two-byte command written to the dongle's receive characteristic. onCreate binds
 * BluetoothLeService, and once the binding arrives onServiceConnected records the last connected
 * device; only then can SendWrgbData write anything. Both input handlers fill lampCommandBytes and
 * lampCommandString before calling SendWrgbData, which reads those fields, so they must be set
 * before each call. The broadcast receiver is registered only while the activity is between
 * onResume and onPause.
 */
package com.st.poelighting;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.st.poelighting.circularseekbar.CircularSeekBar;

public class FanControl extends Activity {
	private ImageButton bulb, powerbutton;
	private AlertDialog.Builder alertBattery;
	private AlertDialog.Builder builder;
	private TextView percentage;
	ProgressBar mprogressBar;
	private byte[] lampCommandBytes;
	private String lampCommandString;
	private SeekBar valueBar;
	private TextView tx_white;
	private TextView tvnor;
	private TextView lbl_brightness;
	private String BTLE_DeviceName;
	private String BTLE_DeviceAddress;
	private BluetoothLeService mBluetoothLeService;
	/**
	 * popupshown and servicepopupshown each limit their toast to at most one showing per activity
	 * instance.
	 */
	private boolean popupshown = false;
	private boolean servicepopupshown = false;
	/**
	 * Tracks the power button's state; it starts false, matching the off icon set in onCreate.
	 */
	private boolean poweron = false;
	private BluetoothGattService gattService = null;
	private BluetoothGattCharacteristic gattCharac = null;
	/**
	 * Holds the last fan level sent from the slider, 0 to 5; being static, it survives across
	 * instances of this activity.
	 */
	private static int currProg = 5;
	private boolean BLEDeviceConnected = false;
	private int whiteColor;
	int ibulb_level = 5;

	private ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName componentName,
				IBinder service) {
			// Address and name of the last connected device come from the service; a non-empty
			// address is the only thing that enables sending, so before this callback runs every
			// send just shows a toast.
			mBluetoothLeService = ((BluetoothLeService.LocalBinder) service)
					.getService();
			BTLE_DeviceAddress = mBluetoothLeService
					.getLastConnectedDevice("ADDRESS");
			BTLE_DeviceName = mBluetoothLeService
					.getLastConnectedDevice("NAME");
			if (BTLE_DeviceAddress.equals("") == false) {
				BLEDeviceConnected = true;
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			mBluetoothLeService = null;
		}
	};

	// Receives GATT updates but does not act on them.
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String receivedDeviceAddress = intent
					.getStringExtra("ADDRESS");
			// Before the binding sets it, the address is null and no broadcast matches.
			if (BTLE_DeviceAddress != null && BTLE_DeviceAddress.equals(receivedDeviceAddress)) {
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fan);

		bindService(new Intent(
				getApplicationContext(), BluetoothLeService.class),
				mServiceConnection, BIND_AUTO_CREATE);

		builder = new AlertDialog.Builder(this);
		alertBattery = new AlertDialog.Builder(this);
		powerbutton = findViewById(R.id.fan);
		lbl_brightness = findViewById(R.id.lbl_brightness);
		percentage = findViewById(R.id.txtPercentage);
		// The slider starts at 50 percent.
		final CircularSeekBar seekBar = findViewById(R.id.csbLightIntensity);
		seekBar.setProgress(50);
		seekBar.setOnSeekBarChangeListener(new CircleSeekBarListener() {

			@Override
			public void onProgressChanged(CircularSeekBar circularSeekBar, int newProgress,
					boolean fromUser) {
				circularSeekBar.setProgress(newProgress);

				int progress = circularSeekBar.getProgress();
				percentage.setText(progress + "%");

				// Map the percentage to a fan speed level 0..5
				if (progress > 0 && progress <= 20) {
					ibulb_level = 1;
				} else if (progress > 20 && progress <= 40) {
					ibulb_level = 2;
				} else if (progress > 40 && progress <= 60) {
					ibulb_level = 3;
				} else if (progress > 60 && progress <= 80) {
					ibulb_level = 4;
				} else if (progress > 80 && progress < 110) {
					ibulb_level = 5;
				} else {
					ibulb_level = 0;
				}

				// Skips the send when the level equals the last level sent; each branch below
				// updates currProg.
				if (ibulb_level != currProg) {
					// Every branch builds the same two-byte frame, START_COMMAND (0x01) followed
					// by the level; for example, progress 45 falls in the 40 to 60 band, giving
					// level 3 and bytes {0x01, 0x03}. lampCommandString mirrors the bytes as text,
					// and only its length is checked before sending.
					switch (ibulb_level) {
					case 1:
						lampCommandBytes = new byte[2];
						lampCommandString = Integer
								.toString(GlobalConstants.START_COMMAND);
						lampCommandBytes[0] = GlobalConstants.START_COMMAND;
						lampCommandString += Integer.toString(1);
						lampCommandBytes[1] = 1;
						currProg = 1;
						SendWrgbData();
						break;
					case 2:
						lampCommandBytes = new byte[2];
						lampCommandString = Integer
								.toString(GlobalConstants.START_COMMAND);
						lampCommandBytes[0] = GlobalConstants.START_COMMAND;
						lampCommandString += Integer.toString(2);
						lampCommandBytes[1] = 2;
						currProg = 2;
						SendWrgbData();
						break;
					case 3:
						lampCommandBytes = new byte[2];
						lampCommandString = Integer
								.toString(GlobalConstants.START_COMMAND);
						lampCommandBytes[0] = GlobalConstants.START_COMMAND;
						lampCommandString += Integer.toString(3);
						lampCommandBytes[1] = 3;
						SendWrgbData();
						currProg = 3;
						break;
					case 4:
						lampCommandBytes = new byte[2];
						lampCommandString = Integer
								.toString(GlobalConstants.START_COMMAND);
						lampCommandBytes[0] = GlobalConstants.START_COMMAND;
						lampCommandString += Integer.toString(4);
						lampCommandBytes[1] = 4;
						currProg = 4;
						SendWrgbData();
						break;
					case 5:
						lampCommandBytes = new byte[2];
						lampCommandString = Integer
								.toString(GlobalConstants.START_COMMAND);
						lampCommandBytes[0] = GlobalConstants.START_COMMAND;
						lampCommandString += Integer.toString(5);
						lampCommandBytes[1] = 5;
						currProg = 5;
						SendWrgbData();
						break;
					case 0:
						lampCommandBytes = new byte[2];
						lampCommandString = Integer
								.toString(GlobalConstants.START_COMMAND);
						lampCommandBytes[0] = GlobalConstants.START_COMMAND;
						lampCommandString += Integer.toString(0);
						lampCommandBytes[1] = 0;
						currProg = 0;
						SendWrgbData();
						break;
					default:
						break;

					}
				}
			}
		});

		poweron = false;
		powerbutton.setImageResource(R.drawable.fan_off);
		lbl_brightness.setVisibility(View.VISIBLE);

		powerbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Turning off sends {0, 0}, with no START_COMMAND byte; turning on sends
				// START_COMMAND plus whiteColor / 20, that is 100 / 20 = 5, giving {0x01, 0x05},
				// the same frame as slider level 5. The slider's currProg is not changed here.
				if (poweron == true) {
					poweron = false;
					powerbutton.setImageResource(R.drawable.fan_off);
					lampCommandBytes = new byte[2];
					lampCommandString = Integer.toString(0);
					lampCommandBytes[0] = 0;
					lampCommandString += Integer.toString(0);
					lampCommandBytes[1] = 0;
					SendWrgbData();

				} else {
					poweron = true;
					powerbutton.setImageResource(R.drawable.fan_on);
					whiteColor = 100;
					lampCommandBytes = new byte[2];
					lampCommandString = Integer
							.toString(GlobalConstants.START_COMMAND);
					lampCommandBytes[0] = GlobalConstants.START_COMMAND;
					lampCommandString += Integer.toString(whiteColor / 20);
					lampCommandBytes[1] = (byte) (whiteColor / 20);
					SendWrgbData();

				}
			}
		});

	}

	/**
	 * Writes lampCommandBytes to STDONGLE_RX_CHARACTERISTIC of DONGLE_SERVICE on the stored device
	 * address. It checks in order that a device was recorded, that the service exists, and that
	 * the characteristic exists and supports PROPERTY_WRITE; each failed check shows a toast
	 * instead of writing.
	 */
	public void SendWrgbData() {
		if (BLEDeviceConnected == true) {
			gattService = mBluetoothLeService.getService(BTLE_DeviceAddress,
					BluetoothLeService.DONGLE_SERVICE);
			if (gattService != null) {
				gattCharac = gattService
						.getCharacteristic(BluetoothLeService.STDONGLE_RX_CHARACTERISTIC);
				// A missing characteristic yields 0 properties, so the write check below fails
				// without a null dereference.
				int charaProp = gattCharac != null ? gattCharac.getProperties() : 0;
				if ((gattCharac != null)
						&& ((charaProp & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0)) {
					// The text form gates the write, but the raw bytes are what is sent.
					if (lampCommandString.getBytes().length > 0) {
						mBluetoothLeService.writeCharacteristic(
								BTLE_DeviceAddress, gattCharac, lampCommandBytes);
					}
				} else {
					// This toast has no once-only flag, so it appears on every attempt while the
					// characteristic is unusable.
					Toast.makeText(getApplicationContext(),
							"Bluetooth connectivity lost",
							Toast.LENGTH_LONG).show();
				}
			} else {
				if (servicepopupshown == false) {
					servicepopupshown = true;
					Toast.makeText(getApplicationContext(),
							"Bluetooth connectivity lost",
							Toast.LENGTH_LONG).show();
				}
			}
		} else {
			if (popupshown == false) {
				Toast.makeText(getApplicationContext(),
						"Connect a BLE device first", Toast.LENGTH_LONG)
						.show();
				popupshown = true;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered here and removed in onPause, so the receiver is active only while the
		// activity is in the foreground; the two calls must stay paired.
		registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(mGattUpdateReceiver);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the binding made in onCreate.
		unbindService(mServiceConnection);
	}

	private static IntentFilter makeGattUpdateIntentFilter() {
		// These action strings are the broadcasts the receiver accepts; an action not listed here
		// is never delivered to it.
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.st.bluetooth.le.ACTION_GATT_CONNECTED");
		intentFilter.addAction("com.st.bluetooth.le.ACTION_GATT_DISCONNECTED");
		intentFilter.addAction("com.st.bluetooth.le.ACTION_DATA_AVAILABLE");
		intentFilter.addAction("com.st.bluetooth.le.ACTION_BATTERY_STATE");
		intentFilter.addAction("com.st.bluetooth.le.ACTION_DEVICE_STATUS");
		intentFilter.addAction("com.st.bluetooth.le.ACTION_DATA_WRITE");
		return intentFilter;
	}
}
