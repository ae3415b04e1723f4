/*
 * Drives a single dimmable white light over Bluetooth LE. It binds to BluetoothLeService to learn
 * the last connected device, turns the light on at 100% when created, and sends a six-byte lamp
 * command each time the power button is tapped or the circular seek bar moves. Every send goes
 * through SendWrgbData, which writes to the dongle's RX characteristic and then calls ReadWrgbData
 * to enable TX notifications once. Replies arrive as ACTION_DATA_AVAILABLE broadcasts, which the
 * receiver, registered between onResume and onPause, turns into the power label, seek bar colours
 * and a power-button shade. poweron, level_bulb and lampCommandBytes are shared by all these
 * paths.
 */
package com.st.poelighting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.st.poelighting.circularseekbar.CircularSeekBar;

@SuppressWarnings("ALL")
public class WhiteLightControlDim extends Activity {

    private ImageView powerbutton, schedule;
    // boolean to track popup
    private boolean popupshown = false;
    /**
     * Set the first time the dongle service is missing, so the 'BLE DISCONNECTED' toast from
     * SendWrgbData and ReadWrgbData shows once rather than on every command.
     */
    private boolean servicepopupshown = false;
    /**
     * Mirrors the light's power state: the button click flips it, and status replies from the
     * device overwrite it.
     */
    private boolean poweron = false;
    private TextView percentage, offtime, ontime;
    private String BTLE_DeviceAddress, BTLE_DeviceName;
    private BluetoothGattService gattService = null;
    private BluetoothGattCharacteristic gattCharac = null;
    /**
     * Becomes true only in onServiceConnected when a stored device address is found; until then
     * SendWrgbData and ReadWrgbData touch no GATT objects.
     */
    private boolean BLEDeviceConnected = false;
    int err = 0;
    /**
     * Last brightness percent sent or chosen; it is copied into byte 4 of every lamp command,
     * including the off command, so the on and off commands both carry the current level.
     */
    int level_bulb = GlobalConstants.DEFAULT_POSITION;
    int flag1 = 9;
    private TextView responseTV;
    private BluetoothLeService mBluetoothLeService;

    private TextView response_currentTV;
    private AlertDialog.Builder builder, alertBattery;
    private int hour, minute, date, month, day;
    private int onhour, onmin, offhour, offmin;
    private Button btnChangeTime;
    Button pickOfftime, pickonTime;
    Dialog myDialog;

    /**
     * Six-byte command written to the device; turnLightOn, the seek bar and the on branch allocate
     * a fresh array, while the off branch overwrites the existing one in place.
     */
    private byte[] lampCommandBytes, schedulecommandBytes;
    /**
     * Only its length is checked before a write, and it must be non-empty; the bytes actually sent
     * come from lampCommandBytes.
     */
    private String lampCommandString;
    double year;
    int year1, year2;
    String bulb_data;
    CircularSeekBar seekBar;


    private static int currProg = 5;
    public int prog;

    /**
     * Receives the bound BluetoothLeService after bindService in onCreate; the callbacks run on
     * the main thread, so never while onCreate is still running.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName,
                                       IBinder service) {
            mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
            // Address and name come from the service's record of the last connected device, not
            // from this screen; an empty address leaves BLEDeviceConnected false and every write
            // is skipped.
            BTLE_DeviceAddress = mBluetoothLeService.getLastConnectedDevice("ADDRESS");
            BTLE_DeviceName = mBluetoothLeService.getLastConnectedDevice("NAME");
            if (!BTLE_DeviceAddress.equals("")) {
                BLEDeviceConnected = true;
                // The command that onCreate sent before this binding went nowhere: send the
                // latest one now, which also turns the TX notifications on.
                SendWrgbData();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Android calls this only when the service's connection is lost unexpectedly, not on
            // unbindService.
            mBluetoothLeService = null;
        }
    };

    /**
     * Handles GATT broadcasts while the activity is resumed. Every ACTION_DATA_AVAILABLE payload
     * is first echoed to responseTV as characters; then, if it is a status reply starting with 9,
     * it is used to redraw the power state and brightness.
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if ("com.st.bluetooth.le.ACTION_DATA_WRITE".equals(action)) {
                final String address = intent.getStringExtra("ADDRESS");
            }

            if ("com.st.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {
                // This extra key has a different prefix from the actions and must match the key
                // the service uses when it broadcasts.
                data1 = intent.getByteArrayExtra("com.example.bluetooth.le.EXTRA_DATA");

                StringBuilder stringBuilder = new StringBuilder();
                if (data1 != null && data1.length > 0) {
                    for (int i = 0; i < data1.length; i++) {
                        // Each signed byte is widened to a char, so printable ASCII shows as
                        // itself and negative bytes become characters from U+FF80 to U+FFFF.
                        stringBuilder.append((char) data1[i]);
                        char c = (char) data1[i];
                        Log.e("response==>>", "=>" + String.valueOf(c));
                    }
                }
                responseTV.setText("Command:-"+stringBuilder.toString());

                // a status response needs command, power state and level bytes
                if (data1 == null || data1.length < 3) {
                    return;
                }

                int level;
                // Replies whose first byte is not 9 only update responseTV; nothing else changes.
                if (data1[0] == 9) {

                    // byte 1 is the power state, byte 2 the level in tens of percent
                    level = data1[2];
                    int status = data1[1];
                    // A status other than 0 or 1 leaves the UI as it was.
                    if (status == 0) {
                        poweron = false;
                        // Touch is disabled while off so dragging cannot send commands; the seek
                        // bar listener is the only path that sends level changes.
                        seekBar.setIsTouchEnabled(false);
                        response_currentTV.setText("Lights OFF");
                        powerbutton.setImageResource(R.drawable.power_button_normal);
                        int color1 = getResources().getColor(R.color.light);
                        seekBar.setCircleProgressColor(color1);
                    } else if (status == 1) {
                        poweron = true;
                        seekBar.setIsTouchEnabled(true);
                        response_currentTV.setText("Lights ON");
                        powerbutton.setImageResource(R.drawable.power_button_pressed);
                        int color = getResources().getColor(R.color.stblue);
                        int color1 = getResources().getColor(R.color.stblue1);
                        seekBar.setCircleProgressColor(color);
                        seekBar.setPointerColor(color);
                        seekBar.setPointerHaloColor(color1);
                        // This local prog shadows the field. Example: level 7 gives prog 70, which
                        // the chain below maps to applyLightness(-25), a black overlay of alpha
                        // 63.
                        int prog = level * 10;
                        percentage.setText("     " + prog + "%");

                        // Higher levels get a lighter overlay in ten-point bands. The branches are
                        // tested out of order but do not overlap, so each prog from 1 to 100 hits
                        // exactly one band. Zero, negatives and values above 100 fall to the else
                        // and get the darkest shade, -55.
                        if (prog > 0 && prog <= 10) {
                            powerbutton.setColorFilter(applyLightness(-55));
                        } else if (prog > 20 && prog <= 30) {
                            powerbutton.setColorFilter(applyLightness(-45));
                        } else if (prog > 40 && prog <= 50) {
                            powerbutton.setColorFilter(applyLightness(-35));
                        } else if (prog > 60 && prog <= 70) {
                            powerbutton.setColorFilter(applyLightness(-25));
                        } else if (prog > 80 && prog <= 90) {
                            powerbutton.setColorFilter(applyLightness(-10));
                        } else if (prog > 10 && prog <= 20) {
                            powerbutton.setColorFilter(applyLightness(-50));
                        } else if (prog > 30 && prog <= 40) {
                            powerbutton.setColorFilter(applyLightness(-40));
                        } else if (prog > 50 && prog <= 60) {
                            powerbutton.setColorFilter(applyLightness(-30));
                        } else if (prog > 70 && prog <= 80) {
                            powerbutton.setColorFilter(applyLightness(-20));
                        } else if (prog > 90 && prog <= 100) {
                            // Example: prog 100 gives applyLightness(-2), darkness 2*255/100 = 5,
                            // almost no tint.
                            powerbutton.setColorFilter(applyLightness(-2));
                        } else {
                            powerbutton.setColorFilter(applyLightness(-55));
                        }
                    }
                }
            }
        }
    };
    /**
     * One-shot flag: ReadWrgbData enables TX notifications only while it is 0, then sets it to 1
     * for the rest of the activity's life.
     */
    int notifySet = 0;
    private BluetoothGattCharacteristic gattCharac1 = null;
    /**
     * Most recent notification payload, kept after onReceive returns.
     */
    byte[] data1;

    /**
     * Non-cancellable dialog whose only button closes every activity in the task through
     * finishAffinity.
     */
    private void showForceCloseAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Bluetooth Disconnected");
        builder.setMessage("Kindly Close the App and Restart Again !");
        builder.setPositiveButton("Close App", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finishAffinity();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_white_light_control);

        //To hide back button in actionbar
        getActionBar().setDisplayHomeAsUpEnabled(false);
        getActionBar().setTitle(Html.fromHtml("<font color='#ffffff'>PoE Lighting </font>"));

        Intent gattServiceIntent = new Intent(getApplicationContext(), BluetoothLeService.class);
        // Binding is asynchronous: mBluetoothLeService stays null until onServiceConnected runs,
        // and BIND_AUTO_CREATE starts the service if it is not already running.
        bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);

        builder = new AlertDialog.Builder(WhiteLightControlDim.this);
        alertBattery = new AlertDialog.Builder(WhiteLightControlDim.this);

        // All view lookups must finish before turnLightOn, which touches seekBar,
        // response_currentTV and powerbutton.
        powerbutton = findViewById(R.id.whitepower_button);

        powerbutton.setImageResource(R.drawable.bulb_crop1);

        percentage = findViewById(R.id.txtPercentage);

        // response Textview
        responseTV = findViewById(R.id.responseTV);
        response_currentTV = findViewById(R.id.response_currentTV);

        seekBar = findViewById(R.id.csbLightIntensity);
        // The bar starts at 100 to match level_bulb's initial value, and touch stays off until
        // turnLightOn enables it.
        seekBar.setProgress(GlobalConstants.DEFAULT_POSITION);
        percentage.setText("100%");
        seekBar.setIsTouchEnabled(false);

        int color = getResources().getColor(R.color.stblue);
        int color1 = getResources().getColor(R.color.stblue1);
        int color2 = getResources().getColor(R.color.black);
        seekBar.setCircleColor(color2);
        seekBar.setPointerColor(color);
        seekBar.setPointerHaloColor(color1);

        // Each progress change sends a full on command carrying the new level, so dragging issues
        // one write per change event.
        seekBar.setOnSeekBarChangeListener(new CircleSeekBarListener() {

            @Override
            public void onProgressChanged(CircularSeekBar seekBar, int progress, boolean fromUser) {


                // The field keeps the raw progress; the local prog declared below shadows it for
                // the rest of this method.
                prog = progress;

                response_currentTV.setText("Lights ON");
                powerbutton.setImageResource(R.drawable.power_button_pressed);

                // The value read back after setting the progress is the one shown and sent.
                seekBar.setProgress(progress);
                int prog = seekBar.getProgress();
                int color = getResources().getColor(R.color.stblue);
                int color1 = getResources().getColor(R.color.stblue1);

                seekBar.setCircleProgressColor(color);
                seekBar.setPointerColor(color);
                seekBar.setPointerHaloColor(color1);

                percentage.setText(prog + "%");

                level_bulb = prog;

                lampCommandBytes = new byte[6];
                lampCommandString = Integer.toString(1);
                lampCommandBytes[0] = GlobalConstants.START_COMMAND;
                lampCommandString = lampCommandString + Integer.toString(0);
                lampCommandBytes[1] = GlobalConstants.DATA_FROM_APP;
                lampCommandBytes[2] = GlobalConstants.COMMAND_ON;
                lampCommandBytes[3] = GlobalConstants.BRIGHTNESS_MSB;
                // The byte cast keeps 0 to 127 unchanged, so a percent from the bar fits in one
                // byte.
                lampCommandBytes[4] = (byte) level_bulb;
                lampCommandBytes[5] = (byte) GlobalConstants.END_COMMAND;

                lampCommandString = lampCommandString + Integer.toString(0);
                powerbutton.setImageResource(R.drawable.power_button_pressed);
                response_currentTV.setText("Lights ON");
                // Unlike status replies, local drags always apply the -55 shade whatever the
                // level.
                powerbutton.setColorFilter(applyLightness(-55));
                SendWrgbData();

            }
        });

        //----------- Set Lights ON initially

        turnLightOn();
        // These repeat what turnLightOn already set; the initial on command uses level_bulb's
        // starting value of 100.
        poweron = true;
        response_currentTV.setText("Lights ON");
        powerbutton.setImageResource(R.drawable.power_button_pressed);
        percentage.setVisibility(View.VISIBLE);

        //-------------------------

        powerbutton.setOnClickListener(new View.OnClickListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View v) {

                // Tapping flips poweron and sends the matching command at once, without waiting
                // for a status reply.
                if (poweron) {

                    poweron = false;
                    seekBar.setIsTouchEnabled(false);
                    response_currentTV.setText("Lights OFF");
                    powerbutton.setImageResource(R.drawable.power_button_normal);

                    int color1 = getResources().getColor(R.color.light);
                    seekBar.setCircleProgressColor(color1);
                    lampCommandString = Integer.toString(0);
                    // Writes into the array that turnLightOn allocated in onCreate. Compared with
                    // the on command, only byte 2 differs: COMMAND_OFF here versus COMMAND_ON.
                    lampCommandBytes[0] = GlobalConstants.START_COMMAND;
                    lampCommandString = lampCommandString + Integer.toString(0);
                    lampCommandBytes[1] = GlobalConstants.DATA_FROM_APP;
                    lampCommandBytes[2] = GlobalConstants.COMMAND_OFF;
                    lampCommandBytes[3] = GlobalConstants.BRIGHTNESS_MSB;
                    lampCommandBytes[4] = (byte) level_bulb;
                    lampCommandBytes[5] = (byte) GlobalConstants.END_COMMAND;
                    SendWrgbData();


                } else {

                    poweron = true;
                    seekBar.setIsTouchEnabled(true);
                    response_currentTV.setText("Lights ON");
                    powerbutton.setImageResource(R.drawable.power_button_pressed);
                    int color = getResources().getColor(R.color.stblue);
                    int color1 = getResources().getColor(R.color.stblue1);
                    seekBar.setCircleProgressColor(color);
                    seekBar.setPointerColor(color);
                    seekBar.setPointerHaloColor(color1);

                    // The on branch rebuilds the same six bytes as turnLightOn; keep the two in
                    // step if the command layout changes.
                    lampCommandBytes = new byte[6];
                    lampCommandString = Integer.toString(1);
                    lampCommandBytes[0] = GlobalConstants.START_COMMAND;
                    lampCommandBytes[1] = GlobalConstants.DATA_FROM_APP;
                    lampCommandBytes[2] = GlobalConstants.COMMAND_ON;
                    lampCommandBytes[3] = GlobalConstants.BRIGHTNESS_MSB;
                    lampCommandBytes[4] = (byte) level_bulb;
                    lampCommandBytes[5] = (byte) GlobalConstants.END_COMMAND;
                    lampCommandString = lampCommandString + Integer.toString(5);
                    SendWrgbData();


                }
            }
        });

    }

    /**
     * Gives the UI its on look, enables touch, builds the on command at level_bulb and sends it;
     * onCreate relies on it to allocate lampCommandBytes first.
     */
    private void turnLightOn() {

        poweron = true;
        seekBar.setIsTouchEnabled(true);
        response_currentTV.setText("Lights ON");
        powerbutton.setImageResource(R.drawable.power_button_pressed);
        int color = getResources().getColor(R.color.stblue);
        int color1 = getResources().getColor(R.color.stblue1);
        seekBar.setCircleProgressColor(color);
        seekBar.setPointerColor(color);
        seekBar.setPointerHaloColor(color1);

        lampCommandBytes = new byte[6];
        lampCommandString = Integer.toString(1);
        lampCommandBytes[0] = GlobalConstants.START_COMMAND;
        lampCommandBytes[1] = GlobalConstants.DATA_FROM_APP;
        lampCommandBytes[2] = GlobalConstants.COMMAND_ON;
        lampCommandBytes[3] = GlobalConstants.BRIGHTNESS_MSB;
        lampCommandBytes[4] = (byte) level_bulb;
        lampCommandBytes[5] = (byte) GlobalConstants.END_COMMAND;

        lampCommandString = lampCommandString + Integer.toString(5);
        SendWrgbData();

    }

    /**
     * Looks up the dongle service again on each call, then subscribes to its TX characteristic
     * once. The notify-property check only decides whether to report lost connectivity; replies
     * reach the activity through mGattUpdateReceiver, not through this method.
     */
    public void ReadWrgbData() {
        if (BLEDeviceConnected) {
            gattService = mBluetoothLeService.getService(BTLE_DeviceAddress, BluetoothLeService.DONGLE_SERVICE);
            if (gattService != null) {
                gattCharac1 = gattService.getCharacteristic(BluetoothLeService.STDONGLE_TX_CHARACTERISTIC);
                if (notifySet == 0) {
                    mBluetoothLeService.setCharacteristicNotification(gattCharac1, true);
                    notifySet = 1;
                }
                // A missing characteristic yields a property mask of 0, which fails the notify
                // test below and takes the lost-connectivity branch.
                final int charaProp = gattCharac1 != null ? gattCharac1.getProperties() : 0;
                if ((gattCharac1 != null) && ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0)) {

                } else {
                    Toast.makeText(getApplicationContext(), "Bluetooth connectivity lost", Toast.LENGTH_LONG).show();
                    responseTV.setText("BLE DISCONNECTED");
                }
            } else {
                // Unlike a missing characteristic, a missing service is reported only once per
                // activity instance.
                if (!servicepopupshown) {
                    servicepopupshown = true;
                    responseTV.setText("BLE DISCONNECTED");
                    Toast.makeText(getApplicationContext(), "Bluetooth connectivity lost", Toast.LENGTH_LONG).show();
                }
            }
        } else {
            if (!popupshown) {
                popupshown = true;
            }
        }
    }


    /**
     * Writes lampCommandBytes to the RX characteristic of the last connected device when the
     * service and a writable characteristic are found. It then always calls ReadWrgbData, so
     * notifications are enabled after the first send.
     */
    public void SendWrgbData() {
        if (BLEDeviceConnected) {
            gattService = mBluetoothLeService.getService(BTLE_DeviceAddress, BluetoothLeService.DONGLE_SERVICE);
            if ((gattService != null)) {
                gattCharac = gattService.getCharacteristic(BluetoothLeService.STDONGLE_RX_CHARACTERISTIC);
                final int charaProp = gattCharac != null ? gattCharac.getProperties() : 0;
                // The characteristic must advertise PROPERTY_WRITE, since write-without-response
                // alone does not pass this test; the toast in the else branch repeats on every
                // attempt.
                if ((gattCharac != null) && ((charaProp & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0)) {
                    if (lampCommandString.getBytes().length > 0) {
                        mBluetoothLeService.writeCharacteristic(BTLE_DeviceAddress, gattCharac, lampCommandBytes);
                        Log.e("connection", "==>writeCharactersss");

                    }
                } else {
                    responseTV.setText("BLE DISCONNECTED");
                    Toast.makeText(getApplicationContext(), "Bluetooth connectivity lost", Toast.LENGTH_LONG).show();
                }
            } else {
                if (!servicepopupshown) {
                    servicepopupshown = true;
                    responseTV.setText("BLE DISCONNECTED");
                    Toast.makeText(getApplicationContext(), "Bluetooth connectivity lost", Toast.LENGTH_LONG).show();

                }
            }
        } else {
            if (!popupshown) {
                popupshown = true;
            }
        }

        // Runs even when no write happened, including the not-connected case.
        ReadWrgbData();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Paired with unregisterReceiver in onPause, so replies that arrive while the screen is
        // paused are not shown and the receiver is never registered twice.
        registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mGattUpdateReceiver);
    }

    /**
     * The empty body ignores Back; leaving the screen goes through the disconnect menu, which ends
     * the task.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches bindService in onCreate; the service may keep running if other clients are still
        // bound.
        unbindService(mServiceConnection);
    }

    /**
     * Lists every action the service may broadcast; onReceive acts on DATA_AVAILABLE and
     * DATA_WRITE only, so the others arrive and are ignored.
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
     * Maps a percent from -100 to 100 onto an overlay alpha of 0 to 255. Positive values paint
     * translucent white over the image; other values paint black only over its opaque pixels
     * through SRC_ATOP. Examples: -25 gives 25*255/100 = 63; 20 gives alpha 51 white; 0 gives
     * alpha 0 and no visible change.
     */
    public static PorterDuffColorFilter applyLightness(int lightness) {

        if (lightness > 0) {
            int lightmode = lightness * 255 / 100;

            return new PorterDuffColorFilter(Color.argb(lightmode, 255, 255, 255), PorterDuff.Mode.SRC_OVER);
        } else {
            int darkness = -lightness * 255 / 100;
            return new PorterDuffColorFilter(Color.argb(darkness, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.dim_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Only the disconnect item is handled here; other items get the default handling.
        if (id == R.id.action_disconnected) {
            showAlert();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Confirming disconnects the last device through the service, closes every activity in the
     * task, then starts the launcher activity again.
     */
    private void showAlert() {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setTitle("Alert");
        builder1.setMessage("Do you want to disconnect the BLE connection ?");
        builder1.setCancelable(true);

        builder1.setPositiveButton(
                "Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        mBluetoothLeService.disconnect(BTLE_DeviceAddress);
                        finishAffinity();
                        // Asks for a fresh launcher activity after the old ones have been told to
                        // finish.
                        relaunchApp();
                    }
                });

        builder1.setNegativeButton(
                "No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert11 = builder1.create();
        alert11.show();
    }

    private void relaunchApp() {
        // Any exception from looking up or starting the launch intent is ignored, so a failed
        // relaunch leaves the app closed.
        try {
            Intent i = getPackageManager()
                    .getLaunchIntentForPackage("com.st.poelighting");
            startActivity(i);
        } catch (Exception ignored) {
        }
    }


}
