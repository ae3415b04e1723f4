/*
 * Shows live electrical readings from a connected Bluetooth LE device and switches its load with a
 * single button. Binding to BluetoothLeService in onCreate supplies the last connected device's
 * address and name, and writes and reads go ahead only once that address is non-empty. A power
 * press builds a two-byte command, SendWrgbData writes it to the RX characteristic, and
 * ReadWrgbData then enables notifications on the TX characteristic once. Notified packets come
 * back as broadcasts, which the receiver (registered between onResume and onPause) decodes into
 * the voltage, current, power and energy text fields.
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

public class Load extends Activity {

	byte[] data1;
	private ImageButton powerbutton;
	private TextView tvnor;
	private SeekBar valueBar;
	private TextView lbl_brightness;
	private TextView percentage;
	private int whiteColor;
	ProgressBar mprogressBar;
	private AlertDialog.Builder builder;
	/**
	 * Each of these guards lets its toast appear at most once per activity instance, and nothing
	 * here resets them.
	 */
	private boolean popupshown = false;
	private boolean servicepopupshown = false;
	private boolean poweron = false;
	private BluetoothLeService mBluetoothLeService;
	private String BTLE_DeviceAddress;
	private String BTLE_DeviceName;
	private byte[] lampCommandBytes;
	private String lampCommandString;
	private BluetoothGattService gattService = null;
	private BluetoothGattCharacteristic gattCharac = null;
	/**
	 * Set only when the bound service reports a non-empty last device address; both send and read
	 * check it before touching the service.
	 */
	private boolean BLEDeviceConnected = false;
	private TextView current_text;
	private TextView volt_text;
	int voltage_ivalue;
	int current1, current2;
	String current_svalue;
	private AlertDialog.Builder alertBattery;
	private TextView activepower_text;
	private TextView apparentpower_text;
	private TextView reactivepower_text;
	private TextView activeenergy_text;
	private TextView apparentenergy_text;
	private TextView reactiveenergy_text;

	private ImageButton bulb_power;
	private ImageButton bulb_current;
	private ImageButton bulb_voltage;
	private ImageButton bulb;
	int power_ivalue1;
	private static int currProg = 5;
	byte[] bulb_data;
	int ibulb_level = 5;

	private TextView tx_white;
	int power_ivalue2;
	int current_ivalue1, current_ivalue2;
	int power1, power2;

	boolean powclick = true;
	boolean curclick = true;
	boolean volclick = true;
	int voltage;

	int current_flag = 1;
	int voltage_flag = 1;
	int power_flag = 1;
	private BluetoothGattCharacteristic gattCharac1 = null;
	private ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName componentName,
				IBinder service) {
			mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
			BTLE_DeviceAddress = mBluetoothLeService
					.getLastConnectedDevice("ADDRESS");
			BTLE_DeviceName = mBluetoothLeService.getLastConnectedDevice("NAME");

			if (BTLE_DeviceAddress.equals("") == false) {
				BLEDeviceConnected = true;

			}

		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			mBluetoothLeService = null;
		}
	};
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			// The address extra is compared with the bound device's address so that broadcasts for
			// any other device are dropped.
			final String address = intent.getStringExtra("ADDRESS");
			// Only this screen's device is shown; before the binding sets its address, none is.
			if (BTLE_DeviceAddress == null || !BTLE_DeviceAddress.equals(address)) {
				return;
			}

			// The filter admits six actions, but only data broadcasts are decoded; the rest pass
			// the address check and do nothing.
			if ("com.st.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {

				// The first byte gives the packet type; any type other than 3 or 4 matches neither
				// branch and updates nothing.
				data1 = intent
						.getByteArrayExtra("com.example.bluetooth.le.EXTRA_DATA");

				// packet type 3: voltage, current and power readings
				if (data1[0] == 3) {
					// Voltage is two base-100 digits, low digit first: bytes {30, 2} give 30 + 200
					// = 230 V.
					int voltage = data1[1];
					int voltage1 = data1[2];
					int voltage2 = voltage1 * 100;
					voltage = voltage + voltage2;

					// Current has three digits weighted 1, 100 and 10000, so bytes {5, 3, 1} give
					// 5 + 300 + 10000 = 10305 mA. Byte 6 is never read.
					int current = data1[3];
					int current1 = data1[4];
					int current2 = current1 * 100;
					int current3 = data1[5];
					current3 = current3 * 10000;
					current = current + current2 + current3;

					// Active power is bytes 7 and 8 in the same two-digit form, so {60, 1} gives
					// 160 W. Apparent power comes from bytes 9 and 10 and reactive power from
					// bytes 11 and 12, although reactive is computed first.
					int activepower = data1[7];
					int power1 = data1[8];
					int power2 = power1 * 100;
					activepower = activepower + power2;

					int reactivepower = data1[11];
					power1 = data1[12];
					power2 = power1 * 100;
					reactivepower = reactivepower + power2;

					int apparentpower = data1[9];
					power1 = data1[10];
					power2 = power1 * 100;
					apparentpower = apparentpower + power2;

					volt_text.setText("   " + voltage + " V");
					current_text.setText("   " + current + " mA");
					activepower_text.setText("   " + activepower + " W");
					reactivepower_text.setText("   " + reactivepower + " VAR");
					apparentpower_text.setText("   " + apparentpower + " VA");
				}

				// packet type 4: energy counters
				if (data1[0] == 4) {
					// Each energy counter is four base-100 digits, low digit first, weighted 1,
					// 100, 10000 and 1000000. Apparent energy uses bytes 6 to 9, reactive energy
					// bytes 11 to 14 and active energy bytes 1 to 4. For example, low-to-high
					// bytes {12, 34, 5, 0} give 12 + 3400 + 50000 = 53412.
					int apparentenergy = data1[9];
					int power1 = data1[8];
					int power2 = power1 * 10000;
					int power3 = data1[7];
					power3 = power3 * 100;
					int power4 = data1[6];

					apparentenergy = apparentenergy * 1000000 + power2 + power3
							+ power4;

					int reactiveenergy = data1[14];
					power1 = data1[13];
					power2 = power1 * 10000;
					power3 = data1[12];
					power3 = power3 * 100;
					power4 = data1[11];

					reactiveenergy = reactiveenergy * 1000000 + power2 + power3
							+ power4;

					int activeenergy = data1[4];
					power1 = data1[3];
					power2 = power1 * 10000;
					power3 = data1[2];
					power3 = power3 * 100;
					power4 = data1[1];

					activeenergy = activeenergy * 1000000 + power2 + power3
							+ power4;

					activeenergy_text.setText("   " + activeenergy + " Wh");

					reactiveenergy_text.setText("   " + reactiveenergy
							+ " VARh");
					apparentenergy_text.setText("   " + apparentenergy + " VAh");
				}

			}
		}
	};

	/**
	 * Becomes 1 once notification is requested on the TX characteristic, so later calls to
	 * ReadWrgbData skip the request.
	 */
	int notifySet = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_load);
		Intent gattServiceIntent = new Intent(getApplicationContext(),
				BluetoothLeService.class);
		// Binding is asynchronous. Until onServiceConnected runs, the device address is null, the
		// receiver drops every broadcast and a send only shows the connect prompt.
		bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);

		builder = new AlertDialog.Builder(this);
		alertBattery = new AlertDialog.Builder(this);

		powerbutton = findViewById(R.id.imageButton);
		percentage = findViewById(R.id.txtPercentage);

		current_text = findViewById(R.id.tvCurrent);
		activepower_text = findViewById(R.id.tvPower);

		apparentpower_text = findViewById(R.id.apparentpower);
		reactivepower_text = findViewById(R.id.reactivepower);
		activeenergy_text = findViewById(R.id.activeenergy);
		apparentenergy_text = findViewById(R.id.apparentenergy);
		reactiveenergy_text = findViewById(R.id.reactiveenergy);

		volt_text = findViewById(R.id.tvVoltage);

		// The screen always starts in the off state whatever the device is doing, so the first
		// press always sends the on command.
		poweron = false;
		powerbutton.setImageResource(R.drawable.load_off);

		powerbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (poweron == true) {
					poweron = false;
					powerbutton.setImageResource(R.drawable.load_off);
					// The off command is bytes {0, 0}; lampCommandString mirrors it as the text 00
					// and is used only for the non-empty check in SendWrgbData.
					lampCommandBytes = new byte[2];
					lampCommandString = Integer.toString(0);
					lampCommandBytes[0] = 0;
					lampCommandString += Integer.toString(0);
					lampCommandBytes[1] = 0;
					SendWrgbData();
				} else {
					poweron = true;
					powerbutton.setImageResource(R.drawable.load_on);
					whiteColor = 100;
					// The on command is bytes {1, 5}, mirrored as the text 15.
					lampCommandBytes = new byte[2];
					lampCommandString = Integer.toString(1);
					lampCommandBytes[0] = 1;
					lampCommandString += Integer.toString(5);
					lampCommandBytes[1] = 5;
					SendWrgbData();
				}
			}
		});
	}

	/**
	 * Looks up the dongle service for the stored address on every call and, on the first success,
	 * asks the service to enable notifications on its TX characteristic, after which data arrives
	 * through mGattUpdateReceiver. In this class it runs only at the end of SendWrgbData, so
	 * readings start after the first power press.
	 */
	public void ReadWrgbData() {
		if (BLEDeviceConnected == true) {
			gattService = mBluetoothLeService.getService(BTLE_DeviceAddress,
					BluetoothLeService.DONGLE_SERVICE);

			if (gattService != null) {
				gattCharac1 = gattService
						.getCharacteristic(BluetoothLeService.STDONGLE_TX_CHARACTERISTIC);
				if (notifySet == 0) {
					mBluetoothLeService.setCharacteristicNotification(
							gattCharac1, true);
					notifySet = 1;
				}

			} else {
				if (servicepopupshown == false) {
					servicepopupshown = true;

					Toast.makeText(getApplicationContext(),
							"Bluetooth connectivity lost", Toast.LENGTH_LONG)
							.show();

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

	/**
	 * Writes lampCommandBytes to the dongle's RX characteristic only if that characteristic exists
	 * and advertises plain write. A missing characteristic or write property shows a toast on
	 * every call, unlike the once-only toasts for a missing service or device. Callers must set
	 * lampCommandBytes and lampCommandString before calling.
	 */
	public void SendWrgbData() {
		if (BLEDeviceConnected == true) {
			gattService = mBluetoothLeService.getService(BTLE_DeviceAddress,
					BluetoothLeService.DONGLE_SERVICE);
			if (gattService != null) {
				gattCharac = gattService
						.getCharacteristic(BluetoothLeService.STDONGLE_RX_CHARACTERISTIC);
				int charaProp = gattCharac != null ? gattCharac.getProperties() : 0;
				if (gattCharac != null
						&& (charaProp & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0) {
					if (lampCommandString.getBytes().length > 0) {
						mBluetoothLeService.writeCharacteristic(
								BTLE_DeviceAddress, gattCharac,
								lampCommandBytes);
					}
				} else {
					Toast.makeText(getApplicationContext(),
							"Bluetooth connectivity lost",
							Toast.LENGTH_LONG).show();

				}
			} else {
				if (servicepopupshown == false) {
					servicepopupshown = true;

					Toast.makeText(getApplicationContext(),
							"Bluetooth connectivity lost", Toast.LENGTH_LONG)
							.show();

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
		// Runs whether or not the write happened, so the notification request is retried on each
		// press until the service is found.
		ReadWrgbData();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registering here and unregistering in onPause keeps the pair balanced, so readings are
		// ignored while the screen is in the background.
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

		// Pairs with the bindService call in onCreate.
		unbindService(mServiceConnection);
	}

	/**
	 * Admits six service actions, though the receiver acts only on data broadcasts.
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
