/*
 * Drives three lamps over Bluetooth LE through a bound BluetoothLeService. onCreate binds to the
 * service, and the connection callback records the last connected device. It marks the device
 * connected only when that device's address is non-empty. Three switches and three seek bars each
 * write an on flag and a level into their own pair of slots in one shared 6-byte command array,
 * then call SendWrgbData. SendWrgbData finds the dongle service and its RX characteristic and
 * writes the whole array, so every send carries the current state of all three lamps.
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
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

public class temp extends Activity
{
    private ImageButton test;
    private BluetoothLeService mBluetoothLeService;
    /**
     * Set once the "Connect a BLE device first" toast has shown, so that toast appears at most
     * once per activity instance.
     */
    private boolean popupshown=false;
    /**
     * Set once the toast for a missing dongle service has shown, so that case also toasts only
     * once per instance.
     */
    private boolean servicepopupshown=false;
    private boolean poweron=false;
    private BluetoothGattService gattService=null;
   	private BluetoothGattCharacteristic gattCharac=null;
   	/**
   	 * Becomes true only when the service connection reports a non-empty last-connected address;
   	 * while it is false SendWrgbData sends nothing.
   	 */
   	private boolean BLEDeviceConnected=false;
   	private String BTLE_DeviceName;
    private String BTLE_DeviceAddress;
   	// Two bytes per lamp: on flag followed by brightness level
   	private byte[] lampCommandBytes=new byte[6];
   	private int whiteColor;
   	/**
   	 * Two-digit text mirror of the last pair written, e.g. "15" for on at level 5. SendWrgbData
   	 * only checks that it is non-empty; the bytes array is what is actually written.
   	 */
   	private String lampCommandString;
    private TextView percentage, tvnor, tx_white, lbl_brightness;
    private AlertDialog.Builder builder;
    private AlertDialog.Builder alertBattery;
    private SeekBar valueBar3, valueBar2,valueBar1;
    int x = 5;
    /**
     * Value the button copies into tvnor: the first bar sets it to 9 and the third bar to 20, and
     * it starts at 1.
     */
    int displayValue =1;
    /**
     * Toggled by the button so that tvnor is updated only on every second click.
     */
    boolean onclick;
    Switch s1,s2,s3;
    ProgressBar mprogressBar;

    private ServiceConnection mServiceConnection = new ServiceConnection(){
		@Override
		public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
			// The cast assumes the binder handed back is the service's LocalBinder, which holds
			// only when the service runs in this process.
			mBluetoothLeService = ((BluetoothLeService.LocalBinder) iBinder)
					.getService();
			BTLE_DeviceAddress=mBluetoothLeService.getLastConnectedDevice("ADDRESS");
	      	BTLE_DeviceName=mBluetoothLeService.getLastConnectedDevice("NAME");
	      	// An empty address means no device was recorded, so the flag stays false and every
	      	// send falls through to the "connect first" toast.
	      	if(!BTLE_DeviceAddress.equals("")){
	      		BLEDeviceConnected=true;
	      	}
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			mBluetoothLeService = null;
		}
	};
	
	
	 /**
	  * A receiver registered with this filter is delivered only intents carrying one of these six
	  * action strings.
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
	
  
	    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver(){   	
	    @Override
	        public void onReceive(Context context, Intent intent) {
	   	   	final String sourceDeviceAddress=intent.getStringExtra("ADDRESS");
	   	   	// Broadcasts carry the sending device's address, and only those from the device this
	   	   	// screen drives pass this check; the null test keeps a broadcast that arrives before
	   	   	// the service connects from throwing.
	   	   	if(BTLE_DeviceAddress != null && BTLE_DeviceAddress.equals(sourceDeviceAddress)){
	   	   		
	   	   	}   	   	
	    }
	};
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.temp);
        // BIND_AUTO_CREATE starts the service if needed. The connection arrives asynchronously, so
        // any switch or bar change made before onServiceConnected runs finds BLEDeviceConnected
        // false and only toasts.
        final Intent intent=new Intent(getApplicationContext() , BluetoothLeService.class);
		bindService(intent, mServiceConnection, BIND_AUTO_CREATE);
        tvnor=findViewById(R.id.h1);
        builder = new AlertDialog.Builder(this);
        alertBattery = new AlertDialog.Builder(this);
        valueBar1 = findViewById(R.id.seekBar);
        valueBar2 = findViewById(R.id.seekBar2);
        valueBar3 = findViewById(R.id.seekBar3);
        s1 = findViewById(R.id.switch1);
        test=findViewById(R.id.button_x);
        // Switch 1 owns bytes 0–1: on writes flag 1 with level 5, and off writes 0 and 0. The
        // other pairs keep their last values. For example, with lamp 2 at level 3 and lamp 3
        // untouched, turning this switch on sends {1,5,1,3,0,0}.
        s1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				if(b){		
					poweron=true;
					whiteColor=100;
					lampCommandString = Integer.toString(1);
					lampCommandBytes[0]=1;
					lampCommandString += Integer.toString(5); 
					lampCommandBytes[1]=5;
					SendWrgbData();
				}else{
					poweron=false;
					lampCommandString = Integer.toString(0);
					lampCommandBytes[0]=0;
					lampCommandString += Integer.toString(0); 
					lampCommandBytes[1]=0;
					SendWrgbData();
				}
				
			}			
		});
        s2 = findViewById(R.id.switch2);
        // Switch 2 owns bytes 2–3, with the same on {1,5} and off {0,0} values as switch 1.
        s2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				if(b){			
					poweron=true;
					whiteColor=100;
					lampCommandString = Integer.toString(1);
					lampCommandBytes[2]=1;
					lampCommandString += Integer.toString(5); 
					lampCommandBytes[3]=5;
					SendWrgbData();
				}else{
					poweron=false;
					lampCommandString = Integer.toString(0);
					lampCommandBytes[2]=0;
					lampCommandString += Integer.toString(0); 
					lampCommandBytes[3]=0;
					SendWrgbData();
				}
				
			}			
		});
        s3 = findViewById(R.id.switch3);
        // Switch 3 owns bytes 4–5, with the same on {1,5} and off {0,0} values.
        s3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				if(b){			
					poweron=true;
					whiteColor=100;
					lampCommandString = Integer.toString(1);
					lampCommandBytes[4]=1;
					lampCommandString += Integer.toString(5); 
					lampCommandBytes[5]=5;
					SendWrgbData();
				}else{
					poweron=false;
					lampCommandString = Integer.toString(0);
					lampCommandBytes[4]=0;
					lampCommandString += Integer.toString(0);
					lampCommandBytes[5]=0;
					SendWrgbData();
				}				
			}			
		});
        
        
        // The second bar drives lamp 2 through bytes 2–3. Each case writes flag 1 and a level
        // equal to the progress, so level 0 sends {1,0} where switch 2 off sends {0,0}. The
        // switches never update currProg, so after switch 2 turns the lamp off, moving the bar
        // back to the level it last sent returns early and sends nothing.
        valueBar2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
            // This bar's own last level sent; a move to it returns early and sends nothing.
            private int currProg = 5;

            @Override
            public void onProgressChanged(SeekBar seekBar, int newVal, boolean b) {
                if(newVal == currProg){
                    return;
                }else{
                    // Setting the progress to the value just reported leaves it unchanged, so i
                    // equals newVal. A progress outside 0–5 matches no case and sends nothing.
                    seekBar.setProgress(newVal);
                int i = seekBar.getProgress();
                switch (i)
                {

                    case 5:
                    	lampCommandString = Integer.toString(1);
    					lampCommandBytes[2]=1;
                        lampCommandString += Integer.toString(5); 
                        lampCommandBytes[3]=5;
                        currProg = 5;
                        SendWrgbData();
                        break;
                    case 4:
                    	lampCommandString = Integer.toString(1);
    					lampCommandBytes[2]=1;
                        lampCommandString += Integer.toString(4); 
                        lampCommandBytes[3]=4;
                        currProg = 4;
                        SendWrgbData();
                        break;
                    case 3:
                    	lampCommandString = Integer.toString(1);
    					lampCommandBytes[2]=1;
                        lampCommandString += Integer.toString(3); 
                        lampCommandBytes[3]=3;
                        SendWrgbData();
                        currProg = 3;
                        break;
                    case 2:
                    	lampCommandString = Integer.toString(1);
    					lampCommandBytes[2]=1;
                        lampCommandString += Integer.toString(2); 
                        lampCommandBytes[3]=2;
                        currProg = 2;
                        SendWrgbData();
                        break;
                    case 1:
                    	lampCommandString = Integer.toString(1);
    					lampCommandBytes[2]=1;
                        lampCommandString += Integer.toString(1); 
                        lampCommandBytes[3]=1;
                        currProg = 1;
                        SendWrgbData();
                        break;
                    case 0:
                    	lampCommandString = Integer.toString(1);
    					lampCommandBytes[2]=1;
                        lampCommandString += Integer.toString(0); 
                        lampCommandBytes[3]=0;
                        currProg = 0;
                        SendWrgbData();
                        break;
                }}
                
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        
        // The third bar drives lamp 3 through bytes 4–5 with the same flag-1-plus-level pattern,
        // and it also sets displayValue to 20.
        valueBar3.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
            // This bar's own last level sent; a move to it returns early and sends nothing.
            private int currProg = 5;

            @Override
            public void onProgressChanged(SeekBar seekBar, int newVal, boolean b) {
            if(newVal == currProg){
                return;
            }else{
            	seekBar.setProgress(newVal);
            	displayValue=20;
            int i = seekBar.getProgress();
            switch (i)
            {

                case 5:
                	lampCommandString = Integer.toString(1);
					lampCommandBytes[4]=1;
                    lampCommandString += Integer.toString(5); 
                    lampCommandBytes[5]=5;
                    currProg = 5;
                    SendWrgbData();
                    break;
                case 4:
                	lampCommandString = Integer.toString(1);
					lampCommandBytes[4]=1;
                    lampCommandString += Integer.toString(4); 
                    lampCommandBytes[5]=4;
                    currProg = 4;
                    SendWrgbData();
                    break;
                case 3:
                	lampCommandString = Integer.toString(1);
					lampCommandBytes[4]=1;
                    lampCommandString += Integer.toString(3); 
                    lampCommandBytes[5]=3;
                    SendWrgbData();
                    currProg = 3;
                    break;
                case 2:
                	lampCommandString = Integer.toString(1);
					lampCommandBytes[4]=1;
                    lampCommandString += Integer.toString(2); 
                    lampCommandBytes[5]=2;
                    currProg = 2;
                    SendWrgbData();
                    break;
                case 1:
                	lampCommandString = Integer.toString(1);
					lampCommandBytes[4]=1;
                    lampCommandString += Integer.toString(1); 
                    lampCommandBytes[5]=1;
                    currProg = 1;
                    SendWrgbData();
                    break;
                case 0:
                	lampCommandString = Integer.toString(1);
					lampCommandBytes[4]=1;
                    lampCommandString += Integer.toString(0); 
                    lampCommandBytes[5]=0;
                    currProg = 0;
                    SendWrgbData();
                    break;

            }}

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        
        // The first bar drives lamp 1 through bytes 0–1 with the same pattern, and it sets
        // displayValue to 9.
        valueBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
            // This bar's own last level sent; a move to it returns early and sends nothing.
            private int currProg = 5;

            @Override
            public void onProgressChanged(SeekBar seekBar, int newVal, boolean b) {
            if(newVal == currProg){
                return;
            }else{
            	seekBar.setProgress(newVal);
            	displayValue=9;
            int i = seekBar.getProgress();
            switch (i)
            {

                case 5:
                	lampCommandString = Integer.toString(1);
					lampCommandBytes[0]=1;
                    lampCommandString += Integer.toString(5); 
                    lampCommandBytes[1]=5;
                    currProg = 5;
                    SendWrgbData();
                    break;
                case 4:
                	lampCommandString = Integer.toString(1);
					lampCommandBytes[0]=1;
                    lampCommandString += Integer.toString(4); 
                    lampCommandBytes[1]=4;
                    currProg = 4;
                    SendWrgbData();
                    break;
                case 3:
                	lampCommandString = Integer.toString(1);
					lampCommandBytes[0]=1;
                    lampCommandString += Integer.toString(3); 
                    lampCommandBytes[1]=3;
                    SendWrgbData();
                    currProg = 3;
                    break;
                case 2:
                	lampCommandString = Integer.toString(1);
					lampCommandBytes[0]=1;
                    lampCommandString += Integer.toString(2); 
                    lampCommandBytes[1]=2;
                    currProg = 2;
                    SendWrgbData();
                    break;
                case 1:
                	lampCommandString = Integer.toString(1);
					lampCommandBytes[0]=1;
                    lampCommandString += Integer.toString(1); 
                    lampCommandBytes[1]=1;
                    currProg = 1;
                    SendWrgbData();
                    break;
                case 0:
                	lampCommandString = Integer.toString(1);
					lampCommandBytes[0]=1;
                    lampCommandString += Integer.toString(0); 
                    lampCommandBytes[1]=0;
                    currProg = 0;
                    SendWrgbData();
                    break;

            }}

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        
        
        poweron=false;
        // onclick starts false, so the first click only sets it. The second click writes
        // displayValue into tvnor and clears it. For example, after moving the first bar, two
        // clicks show "9".
        test.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) 
            {
                if(onclick)
                {
                	tvnor.setText(""+displayValue);
                    onclick=false;
                }
                else if(!onclick)
                {
                    onclick=true;
                }
            }
        });

    }
    
    /**
     * Walks connection flag, then service, then characteristic, and writes only when all three
     * checks pass; each failed check ends in a toast instead. The write always carries all six
     * command bytes, whichever control called it.
     */
    public void SendWrgbData(){
		if(BLEDeviceConnected){
			// The service is looked up again on every send through the bound service and the
			// stored device address.
			gattService=mBluetoothLeService.getService(BTLE_DeviceAddress, BluetoothLeService.DONGLE_SERVICE);
			if(gattService!=null){
				gattCharac=gattService.getCharacteristic(BluetoothLeService.STDONGLE_RX_CHARACTERISTIC)	;
				// The characteristic must exist and advertise the write property. When it does
				// not, this toast repeats on every call, unlike the two one-time toasts.
				if ((gattCharac != null) && ((gattCharac.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0)) {
					// After any switch or bar handler has run, lampCommandString holds two digits,
					// so this test passes. The string itself is never sent.
					if (lampCommandString.getBytes().length > 0) {

						mBluetoothLeService.writeCharacteristic(BTLE_DeviceAddress, gattCharac, lampCommandBytes);
					
					}
				}else{
					
					Toast.makeText(getApplicationContext(), "Bluetooth connectivity lost", Toast.LENGTH_LONG).show();
				}
			}else{
				if(!servicepopupshown){
						servicepopupshown=true;
					Toast.makeText(getApplicationContext(), "Bluetooth connectivity lost", Toast.LENGTH_LONG).show();
				}
			}
		}else{
			if(!popupshown){
				Toast.makeText(getApplicationContext(), "Connect a BLE device first", Toast.LENGTH_LONG).show();
				popupshown=true;
			}
		}	    	
		
    }

	 @Override
	    protected void onResume() {
	        super.onResume();
	        // Registering here and unregistering in onPause keeps the receiver active only while
	        // the activity is in the foreground. unregisterReceiver throws if the receiver is not
	        // registered, so the two calls must stay paired.
	        registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
	    }

	    @Override
	    protected void onPause() {
	        super.onPause();
	        unregisterReceiver(mGattUpdateReceiver);
	    }
	    
	    @Override
	    public void onDestroy(){
	    	super.onDestroy();
	    	// Releases the binding made in onCreate. After this, the service may stop if nothing
	    	// else is bound to it.
	    	unbindService(mServiceConnection);
	    	
	    }
}
