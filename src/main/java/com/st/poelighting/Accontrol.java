/*
 * Drives a lamp dongle over Bluetooth Low Energy from a screen with a power button and a six-step
 * slider. Each user action builds a two-byte command (power flag, level) in shared fields, and
 * then SendWrgbData writes it to the dongle's receive characteristic through the bound
 * BluetoothLeService. Binding the service in onCreate supplies the last connected device address,
 * which decides whether writes are attempted at all. A broadcast receiver is registered only while
 * the activity is resumed and takes notice only of intents whose address matches that device.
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

public class Accontrol extends Activity {

	private  String BTLE_DeviceName,BTLE_DeviceAddress;
	private BluetoothLeService mBluetoothLeService ;

	/**
	 * These two flags make the "connect first" and "connectivity lost" toasts appear at most once
	 * per activity instance, so moving the slider repeatedly does not stack messages.
	 */
	private boolean popupshown = false;
	private boolean servicepopupshown = false;
	private boolean poweron = false;

	private ImageButton powerbutton, bulb;

	// Command for the dongle: [power flag, level]
	private String lampCommandString ;
	/**
	 * These are the bytes actually sent. The matching string holds the same two digits as text,
	 * for example "13" for level 3, and is only checked for being non-empty before a write.
	 */
	private byte[] lampCommandBytes ;

	private TextView percentage,tx_white,tvnor;
	private TextView lbl_brightness;

	private int whiteColor;
	ProgressBar mprogressBar;

	private BluetoothGattService gattService = null;
	private BluetoothGattCharacteristic gattCharac = null;
	private boolean BLEDeviceConnected = false;
	/**
	 * Because this is static, the last level persists across instances of the screen. It starts at
	 * 5 to match the level that power-on sends.
	 */
	private static int currProg = 5;

	private SeekBar valueBar;

	private AlertDialog.Builder builder,alertBattery;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ac);

		// Binding is what later sets the device address and BLEDeviceConnected in
		// onServiceConnected, so SendWrgbData cannot write until that callback has run.
		Intent gattServiceIntent = new Intent(getApplicationContext(), BluetoothLeService.class);
		bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);

		builder = new AlertDialog.Builder(this);
		alertBattery = new AlertDialog.Builder(this);


		powerbutton = findViewById(R.id.ac);


		valueBar = findViewById(R.id.valuebar);
		valueBar.setEnabled(false);
		tx_white = findViewById(R.id.textView);
		lbl_brightness = findViewById(R.id.lbl_brightness);

		valueBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

				// Progress equal to the stored level is ignored, so re-reporting the same step
				// sends nothing. A jump from 1 to 4 goes straight to case 4 and sends [1,4] once.
				if (progress != currProg) {
					seekBar.setProgress(progress);
					switch (seekBar.getProgress()) {
						// Level 0 still sends power flag 1 with level 0, so the slider's OFF
						// differs from the power button's [0,0] command.
						case 0:
							lampCommandBytes = new byte[2];
							lampCommandString = Integer.toString(1);
							lampCommandBytes[0] = 1;
							lampCommandString += Integer.toString(0);
							lampCommandBytes[1] = 0;
							tx_white.setText("OFF");
							currProg = 0;
							SendWrgbData();
							break;
						case 1:

							lampCommandBytes = new byte[2];
							lampCommandString = Integer.toString(1);
							lampCommandBytes[0] = 1;
							lampCommandString += Integer.toString(1);
							lampCommandBytes[1] = 1;
							tx_white.setText("Level 1");
							currProg = 1;
							SendWrgbData();
							break;
						case 2:
							lampCommandBytes = new byte[2];
							lampCommandString = Integer.toString(1);
							lampCommandBytes[0] = 1;
							lampCommandString += Integer.toString(2);
							lampCommandBytes[1] = 2;
							tx_white.setText("Level 2");
							currProg = 2;
							SendWrgbData();

							break;
						case 3:
							lampCommandBytes = new byte[2];
							lampCommandString = Integer.toString(1);
							lampCommandBytes[0] = 1;
							lampCommandString += Integer.toString(3);
							lampCommandBytes[1] = 3;
							tx_white.setText("Level 3");
							SendWrgbData();
							currProg = 3;

							break;

						// Case 4 writes into whatever array the previous command left in
						// lampCommandBytes instead of allocating a new one.
						case 4:
							lampCommandString = Integer.toString(1);
							lampCommandBytes[0] = 1;
							lampCommandString += Integer.toString(4);
							lampCommandBytes[1] = 4;
							tx_white.setText("Level 4");
							currProg = 4;
							SendWrgbData();

							break;

						case 5:
							lampCommandBytes = new byte[2];
							lampCommandString = Integer.toString(1);
							lampCommandBytes[0] = 1;
							lampCommandString += Integer.toString(5);
							lampCommandBytes[1] = 5;
							tx_white.setText("Level 5");
							currProg = 5;
							SendWrgbData();
							break;

					}
				}

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});

		// Setting progress to 0 goes through the listener above. If the stored level differs from
		// 0, this builds and tries to send [1,0].
		valueBar.setProgress(0);

		poweron = false;
		powerbutton.setImageResource(R.drawable.ac_off);
		valueBar.setVisibility(View.VISIBLE);
		tx_white.setVisibility(View.VISIBLE);
		lbl_brightness.setVisibility(View.VISIBLE);

		// The power button sends the off or on command and disables or enables the slider.
		powerbutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Switching off sends [0,0] and locks the slider. Switching on sends [1,5] and
				// unlocks it, but leaves the slider position and currProg unchanged.
				if (poweron == true){
					poweron = false;
					powerbutton.setImageResource(R.drawable.ac_off);
					lampCommandBytes = new byte[2];
					lampCommandString = Integer.toString(0);
					lampCommandBytes[0] = 0;
					lampCommandString += Integer.toString(0);
					lampCommandBytes[1] = 0;
					SendWrgbData();
					valueBar.setEnabled(false);
				}
				else {
					poweron = true;
					powerbutton.setImageResource(R.drawable.ac_on);
					whiteColor = 100;
					lampCommandBytes = new byte[2];
					lampCommandString = Integer.toString(1);
					lampCommandBytes[0] = 1;
					lampCommandString += Integer.toString(5);
					lampCommandBytes[1] = 5;
					SendWrgbData();
					valueBar.setEnabled(true);
				}
			}
		});


	} // End onCreate
	/**
	 * The service and characteristic are looked up again on every send rather than cached, so a
	 * lost connection shows up here as a null service or a missing write property.
	 */
	public void SendWrgbData(){

		if (BLEDeviceConnected == true ) {

			gattService = mBluetoothLeService.getService(BTLE_DeviceAddress, BluetoothLeService.DONGLE_SERVICE);




			if (gattService != null ) {

				gattCharac = gattService.getCharacteristic(BluetoothLeService.STDONGLE_RX_CHARACTERISTIC);
				final int charaProp = gattCharac != null ? gattCharac.getProperties() : 0;
				// A write is attempted only if the characteristic exists and advertises
				// PROPERTY_WRITE. Otherwise the lost-connectivity toast is shown on every call,
				// without the once-only flag.
				if ((gattCharac != null) && ((charaProp & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0)) {

					if (lampCommandString.getBytes().length > 0) {
						mBluetoothLeService.writeCharacteristic(BTLE_DeviceAddress, gattCharac, lampCommandBytes);
					}
				} else {
					Toast.makeText(getApplicationContext(), "Bluetooth connectivity lost", Toast.LENGTH_LONG).show();
				}

			}
			else if (!servicepopupshown) {
				servicepopupshown = true;

				Toast.makeText(getApplicationContext(), "Bluetooth connectivity lost", Toast.LENGTH_LONG).show();

			}
		} else if ( !popupshown ){
			Toast.makeText(getApplicationContext(), "Connect a BLE device first", Toast.LENGTH_LONG).show();
			popupshown = true;
		}

	}
	//Code to manage Service lifecycle.
	private ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName componentName, IBinder service) {
			mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();

			// The service returns the last device's address and name by key. An empty address
			// means no device, and BLEDeviceConnected stays false.
			BTLE_DeviceAddress = mBluetoothLeService.getLastConnectedDevice("ADDRESS");
			BTLE_DeviceName = mBluetoothLeService.getLastConnectedDevice("NAME");
			if ( !BTLE_DeviceAddress.equals("") )
				BLEDeviceConnected = true;

		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			// Only the service reference is cleared here. BLEDeviceConnected keeps its value.
			mBluetoothLeService = null;
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// The receiver is registered in onResume and unregistered in onPause, so each unregister
		// matches an earlier register.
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

		// Unbinding pairs with the bindService call in onCreate.
		unbindService(mServiceConnection);
	}

	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			String Incoming_DeviceAddress = intent.getStringExtra("ADDRESS");

			// Before the binding sets it, the address is null and no broadcast matches.
			if ( BTLE_DeviceAddress != null && BTLE_DeviceAddress.equals(Incoming_DeviceAddress) ) {


			}

		}

	};

	/**
	 * The filter lists the service's connection, data, battery, status and write-result actions.
	 * Only intents with these action strings reach mGattUpdateReceiver.
	 */
	private static IntentFilter makeGattUpdateIntentFilter() {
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
