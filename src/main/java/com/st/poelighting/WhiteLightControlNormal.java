/*
 * An Android screen that switches one lamp on and off over Bluetooth LE through a bound
 * BluetoothLeService. Binding starts in onCreate, and the connection callback loads the last
 * connected device's address and name from the service. Each power button press flips the on/off
 * state, builds a two-byte command and calls SendWrgbData, which writes it to the dongle's RX
 * characteristic when that characteristic allows writes. The broadcast receiver is registered in
 * onResume and removed in onPause, and the service is unbound in onDestroy. Tapping the dim label
 * opens WhiteLightControlDim.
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
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

public class WhiteLightControlNormal extends Activity {
	
	private TextView tx_white;
	private SeekBar valueBar;
	private int whiteColor;
	private static int currProg=5;
	private TextView tvdim;

	private AlertDialog.Builder builder;
	private AlertDialog.Builder alertBattery;

	private ImageButton bulb;
	private ImageButton powerbutton;
	private TextView lbl_brightness;
	/**
	 * Neither flag is ever reset in this class, so each of these two toasts appears at most once
	 * per activity instance.
	 */
	private boolean popupshown = false;
	private boolean servicepopupshown = false;
	private boolean poweron = false;
	
	private BluetoothLeService mBluetoothLeService;
	private String BTLE_DeviceAddress;
	private String BTLE_DeviceName;
 	private BluetoothGattService gattService = null;
	private BluetoothGattCharacteristic gattCharac = null; 

	/**
	 * Set to true only in onServiceConnected, and never set back to false in this class.
	 */
	private boolean BLEDeviceConnected=false; // not connected
	

	// Code to manage Service lifecycle.
	private ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName componentName,
				IBinder service) {
			mBluetoothLeService = ((BluetoothLeService.LocalBinder) service)
					.getService();
			BTLE_DeviceAddress = mBluetoothLeService.getLastConnectedDevice("ADDRESS");
			BTLE_DeviceName = mBluetoothLeService.getLastConnectedDevice("NAME");
			// An empty address leaves the flag false, so a later button press only shows the
			// one-time connect toast.
			if(!BTLE_DeviceAddress.equals(""))
			{
				BLEDeviceConnected = true;
			}
		}
		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			mBluetoothLeService = null;
		}
	};

	// Receives events fired by the Service; no action is taken on them.
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String deviceAddr = intent.getStringExtra("ADDRESS");
			// Before the service binds, BTLE_DeviceAddress is still null and no broadcast matches.
			if (BTLE_DeviceAddress != null && BTLE_DeviceAddress.equals(deviceAddr)) {
			}
		}
	};

	/**
	 * Built fresh on every power press and null until the first one. SendWrgbData writes the bytes
	 * and only checks that the string is non-empty.
	 */
	private byte[] lampCommandBytes;
	private String lampCommandString;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_white_light_control_normal);

		Intent gattServiceIntent = new Intent(getApplicationContext(), BluetoothLeService.class);
		// Binding is asynchronous, so a press before onServiceConnected runs sees
		// BLEDeviceConnected false and gets only the connect toast.
		bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);


		tvdim = findViewById(R.id.tVDim);

		tvdim.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			//Open the dim control screen
				Intent i = new Intent(WhiteLightControlNormal.this, WhiteLightControlDim.class);
				startActivity(i);
				
				
			}
		});


		builder = new AlertDialog.Builder(this);
		alertBattery = new AlertDialog.Builder(this);

		
		//grab power button from xml
		powerbutton=findViewById(R.id.whitepower_button);
		lbl_brightness=findViewById(R.id.lbl_brightness);
		
		// The screen starts in the on state without sending any command to the lamp.
		poweron = true;
		//Set power button to ON
		powerbutton.setImageResource(R.drawable.power_button_pressed);
		
		powerbutton.setOnClickListener(new View.OnClickListener() {
		
				@Override
				public void onClick(View v) {
					
					//if lamp is currently ON
					if (poweron) {
						poweron = false;
						powerbutton.setImageResource(R.drawable.power_button_normal);
				
				        // Off command: bytes {0, 0}, string "00".
				        lampCommandBytes = new byte[2];

					    lampCommandString = Integer.toString(0);
				        lampCommandBytes[0] = 0;
					    lampCommandString += Integer.toString(0);
					    lampCommandBytes[1] = 0;

			    		SendWrgbData();
						
					}
					else //if lamp is currently OFF
					{
						poweron = true;
						powerbutton.setImageResource(R.drawable.power_button_pressed);
						
				         // whiteColor is stored but is not part of the command built below.
				         whiteColor = 100;
				        
				        lampCommandBytes = new byte[2];

				        // On command: bytes {1, 5}, string "15".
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
	 * Checks run in order: connection flag, then GATT service lookup by address, then
	 * characteristic presence and its PROPERTY_WRITE bit. For example, properties with the write
	 * bit set give a nonzero AND, so the write goes ahead. If any check fails, a toast is shown
	 * instead of writing.
	 */
	public void SendWrgbData(){
		if(BLEDeviceConnected)
		{

			gattService = mBluetoothLeService.getService(BTLE_DeviceAddress, BluetoothLeService.DONGLE_SERVICE);
			if(gattService != null)
			{
				gattCharac = gattService.getCharacteristic(BluetoothLeService.STDONGLE_RX_CHARACTERISTIC);
				final int properties = (gattCharac != null) ? gattCharac.getProperties() : 0;
				// A missing characteristic, or one without write permission, shows this toast on
				// every press, because it is not gated by a flag.
				if ((gattCharac != null) && ((properties & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0)){
					// After any press the string is "00" or "15", so its length is 2 and this
					// check passes.
					if(lampCommandString.getBytes().length > 0)       		
					{
						mBluetoothLeService.writeCharacteristic(BTLE_DeviceAddress, gattCharac, lampCommandBytes);
					}
				}
				else
				{
					Toast.makeText(getApplicationContext(), "Bluetooth connectivity lost", Toast.LENGTH_LONG).show();
				}
			}
			else if(servicepopupshown==false)
			{
				servicepopupshown=true;
				Toast.makeText(getApplicationContext(), "Bluetooth connectivity lost", Toast.LENGTH_LONG).show();
			}
		}
		else if(popupshown==false)
		{
			Toast.makeText(getApplicationContext(), "Connect a BLE device first", Toast.LENGTH_LONG).show();
			popupshown=true;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered here and unregistered in onPause, so broadcasts are received only while the
		// screen is in the foreground.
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
	     // Matches the bindService call in onCreate.
	     unbindService(mServiceConnection);
	}

	/**
	 * The receiver is delivered only these six actions, whatever other broadcasts the service
	 * sends.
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
