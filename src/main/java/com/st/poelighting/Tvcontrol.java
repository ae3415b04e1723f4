/*
 * Drives three lamp channels over Bluetooth Low Energy, each from a switch and a six-step seek
 * bar. Every control edits its own pair of bytes in one shared six-byte array, as an on flag and a
 * level. After each edit it calls SendWrgbData, which writes the whole array to the RX
 * characteristic of the device the bound BluetoothLeService last connected. The device address
 * arrives asynchronously through the service connection, so any edit made before that reports that
 * no device is connected and sends nothing. GATT broadcasts are received only between onResume and
 * onPause.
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
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

public class Tvcontrol extends Activity {

  /**
   * Set after the first "Connect a BLE device first" toast, so later sends made while no device is
   * known stay silent; nothing here clears it again.
   */
  private boolean popupshown = false;
  /**
   * Set after the first toast about the missing dongle service, so that toast appears once per
   * activity instance.
   */
  private boolean servicepopupshown = false;
  private boolean poweron = false;

  private TextView tx_white ;
  private TextView tvnor;
  private TextView percentage;
  private TextView lbl_brightness;
  private AlertDialog.Builder builder;
  private AlertDialog.Builder alertBattery;
  ProgressBar mprogressBar;
  private int whiteColor;
  Switch s1;
  Switch s2;
  Switch s3;
  private String BTLE_DeviceName;
  /**
   * Null until onServiceConnected runs; SendWrgbData only uses it once BLEDeviceConnected has been
   * set, which happens after it is assigned.
   */
  private BluetoothLeService mBluetoothLeService;
  private String BTLE_DeviceAddress;
  private BluetoothGattService gattService=null;
  private BluetoothGattCharacteristic gattCharac= null;
  private SeekBar valueBar1;
  private SeekBar valueBar2;
  private SeekBar valueBar3;
  
  /**
   * Becomes true only when the service reports a non-empty last-connected address; nothing in this
   * class sets it back to false.
   */
  private boolean BLEDeviceConnected=false;
  // Pairs of (on flag, level) for switch/bar 1, 2 and 3
  private byte[] lampCommandBytes= new byte[6];
  /**
   * Holds the two digits of the pair last edited, for example "13" for flag 1 and level 3.
   * SendWrgbData only checks that it is non-empty; the bytes actually written come from
   * lampCommandBytes.
   */
  private String lampCommandString;
  int x=5;
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.socket);
    // BIND_AUTO_CREATE starts the service if needed; the binder is delivered later to
    // mServiceConnection, not during onCreate.
    Intent gattServiceIntent = new Intent(getApplicationContext(), BluetoothLeService.class);
    bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
    builder =new AlertDialog.Builder(this);
    alertBattery =new AlertDialog.Builder(this);
    valueBar1=findViewById(R.id.seekBar);
    valueBar2=findViewById(R.id.seekBar2);
    valueBar3=findViewById(R.id.seekBar3);
    s1=findViewById(R.id.switch1);
    // Switch on writes flag 1 with level 5, the top bar step, to bytes 0 and 1; switch off writes
    // 0 to both. The whole array is sent, so the other two channels are resent with their current
    // pairs.
    s1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

	@Override
	public void onCheckedChanged(CompoundButton arg0, boolean val) {
	    if (val) {
		poweron = true;
		whiteColor=100;
		lampCommandString = Integer.toString(1);
        	lampCommandBytes[0]= 1;
		lampCommandString += Integer.toString(5);
		lampCommandBytes[1]=5;
		SendWrgbData();
	    } else {
		poweron = false;
		lampCommandString = Integer.toString(0);
        	lampCommandBytes[0]= 0;
		lampCommandString += Integer.toString(0);
        	lampCommandBytes[1]=0;
		SendWrgbData();
	    }
	}
    });
    // Same as switch 1 but for bytes 2 and 3.
    s2=findViewById(R.id.switch2);
    s2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

	@Override
	public void onCheckedChanged(CompoundButton arg0, boolean val) {
	    if (val) {
		poweron = true;
		whiteColor=100;
		lampCommandString = Integer.toString(1);
        	lampCommandBytes[2]=1;
		lampCommandString += Integer.toString(5);
        	lampCommandBytes[3]=5;

		SendWrgbData();
	    } else {
		poweron = false;
		lampCommandString = Integer.toString(0);
        	lampCommandBytes[2]=0;
		lampCommandString += Integer.toString(0);
        	lampCommandBytes[3]=0;
		SendWrgbData();
	    }
	}
    });
    // Same as switch 1 but for bytes 4 and 5.
    s3=findViewById(R.id.switch3);
    s3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

	@Override
	public void onCheckedChanged(CompoundButton arg0, boolean val) { 
	    if (val) {
		poweron = true;
		whiteColor=100;
		lampCommandString = Integer.toString(1);
        	lampCommandBytes[4]=1;
		lampCommandString += Integer.toString(5);
        	lampCommandBytes[5]=5;

		SendWrgbData();
	    } else {
		poweron = false;
		lampCommandString = Integer.toString(0);
        	lampCommandBytes[4]=0;
		lampCommandString += Integer.toString(0);
        	lampCommandBytes[5]=0;

		SendWrgbData();
	    }
	}
    });
    // Sets bytes 2 and 3 to flag 1 and the chosen level. fromUser is ignored, so progress changes
    // made from code send too.
    valueBar2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
	// This bar's own last level; a move to it sends nothing.
	private int currProg=5;

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
		boolean fromUser) {
		    // Only a value different from this bar's currProg is handled.
		    if(progress!=currProg){
		      // Sets the value the bar already reports, so getProgress below returns progress.
		      seekBar.setProgress(progress);

		      // Only steps 0 to 5 have cases; any other value matches none, sends nothing and
		      // leaves currProg unchanged. Step 0 still writes flag 1, giving the pair [1,0],
		      // unlike switch off's [0,0].
		      switch(seekBar.getProgress()){

		      case 0:
	      		      lampCommandString = Integer.toString(1);
	      		      lampCommandBytes[2]=1;
	      		      lampCommandString += Integer.toString(0);
	      		      lampCommandBytes[3]=0;
	      		      currProg=0;
	      		      SendWrgbData();
	      		      break;
		      case 1: lampCommandString = Integer.toString(1);
		      lampCommandBytes[2]=1;
		      lampCommandString += Integer.toString(1);
		      lampCommandBytes[3]=1;

		      currProg=1;
		      SendWrgbData();
		      break;

		      case 2: lampCommandString = Integer.toString(1);
		      lampCommandBytes[2]=1;
		      lampCommandString += Integer.toString(2);
		      lampCommandBytes[3]=2;

		      currProg=2;
		      SendWrgbData();
		      break;

		      case 3: lampCommandString = Integer.toString(1);
		      lampCommandBytes[2]=1;
		      lampCommandString += Integer.toString(3);
		      lampCommandBytes[3]=3;
		      // Here currProg is set after the send; SendWrgbData does not read it, so the order
		      // has no effect.
		      SendWrgbData();
		      currProg = 3;
		      break;

		      case 4: lampCommandString = Integer.toString(1);
		      lampCommandBytes[2]=1;
		      lampCommandString += Integer.toString(4);
		      lampCommandBytes[3]=4;
		      currProg=4;
		      SendWrgbData();
		      break;

		      case 5: lampCommandString = Integer.toString(1);
		      lampCommandBytes[2]=1;
		      lampCommandString += Integer.toString(5);
		      lampCommandBytes[3]=5;
		      currProg=5;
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
    // Same scheme as valueBar2 but for bytes 4 and 5.
    valueBar3.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
	// This bar's own last level; a move to it sends nothing.
	private int currProg=5;

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
		boolean fromUser) {
		 if(progress!=currProg){
		      seekBar.setProgress(progress);

		      switch(seekBar.getProgress()){

		      case 0: 
			  lampCommandString = Integer.toString(1);
			  lampCommandBytes[4]=1;
			  lampCommandString += Integer.toString(0);
			  lampCommandBytes[5]=0;

			  currProg=0;
			  SendWrgbData();
			  break;
		      case 1: lampCommandString = Integer.toString(1);
		      lampCommandBytes[4]=1;
		      lampCommandString += Integer.toString(1);
		      lampCommandBytes[5]=1;

		      currProg=1;
		      SendWrgbData();
		      break;

		      case 2: lampCommandString = Integer.toString(1);
		      lampCommandBytes[4]=1;
		      lampCommandString += Integer.toString(2);
		      lampCommandBytes[5]=2;

		      currProg=2;
		      SendWrgbData();
		      break;

		      case 3: lampCommandString = Integer.toString(1);
		      lampCommandBytes[4]=1;
		      lampCommandString += Integer.toString(3);
		      lampCommandBytes[5]=3;
		      SendWrgbData();
		      currProg = 3;
		      break;

		      case 4: lampCommandString = Integer.toString(1);
		      lampCommandBytes[4]=1;
		      lampCommandString += Integer.toString(4);
		      lampCommandBytes[5]=4;
		      currProg=4;

		      SendWrgbData();
		      break;

		      case 5: lampCommandString = Integer.toString(1);
		      lampCommandBytes[4]=1;
		      lampCommandString += Integer.toString(5);
		      lampCommandBytes[5]=5;
		      currProg=5;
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
    // Same scheme for bytes 0 and 1. Example: from all zeros, switch 2 on gives [0,0,1,5,0,0];
    // this bar moved to 3 then sends [1,3,1,5,0,0].
    valueBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
	// This bar's own last level; a move to it sends nothing.
	private int currProg=5;

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
		boolean fromUser) {
		    if(progress!=currProg){
		      seekBar.setProgress(progress);

		      switch(seekBar.getProgress()){

		      case 0: 
			  lampCommandString = Integer.toString(1);
			  lampCommandBytes[0]=1;
			  lampCommandString += Integer.toString(0);
			  lampCommandBytes[1]=0;

			  currProg=0;
			  SendWrgbData();
			  break;
		      case 1: lampCommandString = Integer.toString(1);
		      lampCommandBytes[0]=1;
		      lampCommandString += Integer.toString(1);
		      lampCommandBytes[1]=1;

		      currProg=1;
		      SendWrgbData();
		      break;

		      case 2: lampCommandString = Integer.toString(1);
		      lampCommandBytes[0]=1;
		      lampCommandString += Integer.toString(2);
		      lampCommandBytes[1]=2;


		      currProg=2;
		      SendWrgbData();
		      break;

		      case 3: lampCommandString = Integer.toString(1);
		      lampCommandBytes[0]=1;
		      lampCommandString += Integer.toString(3);
		      lampCommandBytes[1]=3;
		      SendWrgbData();
		      currProg = 3;
		      break;

		      case 4: lampCommandString = Integer.toString(1);
		      lampCommandBytes[0]=1;
		      lampCommandString += Integer.toString(4);
		      lampCommandBytes[1]=4;
		      currProg=4;
		      SendWrgbData();
		      break;

		      case 5: lampCommandString = Integer.toString(1);
		      lampCommandBytes[0]=1;
		      lampCommandString += Integer.toString(5);
		      lampCommandBytes[1]=5;
		      currProg=5;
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

    poweron = false;

  }
  /**
   * Receives the local binder and reads back which device the service last connected, which
   * SendWrgbData then targets.
   */
  private final ServiceConnection mServiceConnection = new ServiceConnection() {

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder service) {
	mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
	// The service is asked by key; an empty address means it has no device to report.
	BTLE_DeviceAddress=mBluetoothLeService.getLastConnectedDevice("ADDRESS");
	BTLE_DeviceName=mBluetoothLeService.getLastConnectedDevice("NAME");
	if(!BTLE_DeviceAddress.equals(""))
	  BLEDeviceConnected=true;

    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
	// Only the service reference is dropped; the stored address and BLEDeviceConnected keep their
	// values.
	mBluetoothLeService = null;
    }
  };
  /**
   * Writes the full six-byte array only after three checks pass in turn: a device address is
   * known, that device exposes the dongle service, and its RX characteristic supports
   * PROPERTY_WRITE. Each failed check ends in a toast instead of a write.
   */
  public void SendWrgbData(){
    if(BLEDeviceConnected){
	// The service and characteristic are looked up again on every send rather than cached.
	gattService = mBluetoothLeService.getService(BTLE_DeviceAddress, BluetoothLeService.DONGLE_SERVICE);
	if(gattService!=null){
	  gattCharac = gattService.getCharacteristic(BluetoothLeService.STDONGLE_RX_CHARACTERISTIC);
	  // A missing characteristic yields properties 0, so the write-bit test below also fails for
	  // it.
	  final int charaProp = gattCharac != null ? gattCharac.getProperties() : 0;
	  // Characteristics that allow only write-without-response fail this test and are not written.
	  if (gattCharac != null && (charaProp  &  BluetoothGattCharacteristic.PROPERTY_WRITE) > 0) {
	    // Write.
	    if(lampCommandString.getBytes().length>0)
	      mBluetoothLeService.writeCharacteristic(BTLE_DeviceAddress, gattCharac, lampCommandBytes);

	  }else{
	    // Unlike the other two toasts, this one has no flag and appears on every failed send.
	    Toast.makeText(getApplicationContext(), "Bluetooth connectivity lost", Toast.LENGTH_LONG).show();
	  }
	}else if(servicepopupshown !=true){
	  servicepopupshown=true;
	  Toast.makeText(getApplicationContext(), "Bluetooth connectivity lost", Toast.LENGTH_LONG).show();
	}
    }else if(popupshown!=true){
      Toast.makeText(getApplicationContext(), "Connect a BLE device first", Toast.LENGTH_LONG).show();
      popupshown=true;
    }

  }
  @Override
protected void onResume() {
    super.onResume();
    // Registered here and removed in onPause, so broadcasts are handled only while the activity is
    // in the foreground.
    registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());

}
@Override
protected void onPause() {
    super.onPause();
    // Must pair with the register in onResume; unregistering a receiver that is not registered
    // throws IllegalArgumentException.
    unregisterReceiver(mGattUpdateReceiver);

}
@Override
  public void onDestroy(){
	    super.onDestroy();
	    // Releases the binding made in onCreate; mServiceConnection is the same object passed to
	    // bindService.
	    unbindService(mServiceConnection);

	}
/**
 * Only intents whose action exactly equals one of these six strings reach mGattUpdateReceiver.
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
/**
 * Keeps only broadcasts about the device taken from the service, by comparing the intent's
 * "ADDRESS" extra with BTLE_DeviceAddress.
 */
private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
  @Override
  public void onReceive(Context context, Intent intent) {
    // getStringExtra returns null when the extra is absent, and equals then returns false for it.
    final String device_address = intent.getStringExtra("ADDRESS");
    // Before the binding sets it, the address is null and no broadcast matches.
    if(BTLE_DeviceAddress != null && BTLE_DeviceAddress.equals(device_address)){
    }
  }
}; 
}
