/*
 * Scans for Bluetooth LE devices for six seconds, lists each named device whose name contains
 * "MI", and opens ActivityMain for the tapped entry. On each resume, until the user accepts it, a
 * confirmation dialog is shown first. Yes may lead once to a rating dialog, remembered in shared
 * preferences, and then to a Bluetooth check and a scan; no closes the screen. Scan hits arrive
 * through onLeScan and go into foundedDevicesMacs and data, which back the list adapter. While
 * scanning, the splash image rotates; when results appear it slides down, and it slides back up
 * for a rescan, with splash_in_bottom tracking where it is.
 */
package ru.garlavex.mi.miband;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ActivitySearch extends Activity implements BluetoothAdapter.LeScanCallback {
    private BluetoothAdapter        mBluetoothAdapter;
    private TextView                mTextView;
    private TextView                foundedDevices;
    private RotateAnimation         animRotate;
    private ImageView               splash;
    private ListView                lvAllDevices;
    private SimpleAdapter           sAdapter;
    private Map<String, Object>     m;
    private SharedPreferences       mSettings;
    final private String            ATTRIBUTE_NAME_TEXT     = "device_name";
    final private String            ATTRIBUTE_NAME_ID       = "device_adress";
    /**
     * One map per listed device under the two attribute keys, in the same order as
     * foundedDevicesMacs.
     */
    private ArrayList<Map<String, Object>>  data            = new ArrayList<>();
    private ArrayList<String>       foundedDevicesMacs      = new ArrayList<>();
    /**
     * Rises and is reset together with foundedDevicesMacs, so it always equals that list's size.
     */
    private int                     foundedDevicesCounter   = 0;
    /**
     * In milliseconds; the delayed runnable in scanLeDevice stops the scan after this time.
     */
    private static final long       SCAN_PERIOD             = 6000;
    private Handler                 mHandler                = new Handler();
    private boolean                 splash_in_bottom        = false;
    /**
     * Set when the first dialog is accepted; after that onResume no longer shows the dialog, for
     * example on return from the Bluetooth-enable screen or the store page.
     */
    private boolean                 everythingIsOK          = false;
    private static final String     APP_PREFERENCES         = "RATE_APP_WITH_WIDGET_PULSE_NEW_30";
    /**
     * Set to true once the rating dialog is answered either way, so that dialog is shown at most
     * once per install.
     */
    private static final String     APP_PREFERENCES_TRIGGER = "TRIGGER";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().hide();
        setContentView(R.layout.activity_search);

        foundedDevices      = findViewById(R.id.text_founded_devices);
        mTextView           = findViewById(R.id.text_search);
        mBluetoothAdapter   = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        splash              = findViewById(R.id.image_miscan);
        lvAllDevices        = findViewById(R.id.lvAllDevices);
        mSettings           = getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
        // One full turn every 1.3 s about the image's own centre, repeated without end; the same
        // instance is reused for every scan.
        animRotate          = new RotateAnimation( 0.0f, 360.0f,
                                                    Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        animRotate.setInterpolator(new LinearInterpolator());
        animRotate.setRepeatCount(Animation.INFINITE);
        animRotate.setDuration(1300);

    }

    @Override
    public void onResume() {
        super.onResume();
        showPurchaseDialog();
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Returns at once without waiting for the user's answer to the enable request. With no BLE
     * feature it only shows a toast; with a null or disabled adapter it asks to enable Bluetooth
     * with request code 1.
     */
    public void checkBt(){
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, "BLE not supported on this device!", Toast.LENGTH_SHORT).show();
        }else if(mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, 1);
        }
    }

    private void scanLeDevice(final boolean enable) {
        mTextView.setText(R.string.looking_for_miband);
        animToCenter();
        lvAllDevices.setVisibility(View.GONE);
        foundedDevices.setVisibility(View.GONE);

        // Both branches clear the results, so scanLeDevice(false) also empties the list. The old
        // adapter still refers to the cleared data list while the list view is hidden.
        foundedDevicesCounter = 0;
        foundedDevicesMacs.clear();
        data.clear();

        if ( enable ) {
            // Tapping the splash is disabled for the scan so a second scan cannot overlap; the
            // timer below sets the rescan listener again.
            splash.setOnClickListener(null);
            // After SCAN_PERIOD, stops the scan and the rotation. With at least one hit it shows
            // the list and slides the splash down; with none it shows the not-found text.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    splash.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            scanLeDevice(true);
                        }
                    });

                    mBluetoothAdapter.stopLeScan(ActivitySearch.this);
                    splash.setAnimation(null);

                    if (foundedDevicesCounter > 0) {
                        mTextView.setText(R.string.founded);
                        lvAllDevices.setVisibility(View.VISIBLE);
                        foundedDevices.setVisibility(View.VISIBLE);
                        animToBottom();
                    }else {
                        mTextView.setText(R.string.not_found);
                        foundedDevices.setVisibility(View.GONE);
                    }

                }
            }, SCAN_PERIOD);
            // Registers this activity as the callback, so results arrive in onLeScan until
            // stopLeScan is called with the same object.
            mBluetoothAdapter.startLeScan(this);
        }else {
            mBluetoothAdapter.stopLeScan(this);
            mTextView.setText(R.string.founded);
        }
    }

    /**
     * Three filters apply: skip addresses already listed, skip devices with no name, and accept
     * only names containing "MI", which is case-sensitive. The callback may come on a binder
     * thread, so the list is checked and changed on the UI thread.
     */
    @Override
    public void onLeScan(final BluetoothDevice mBLEdevice, int rssi, byte[] scanRecord) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The address check comes before the name filter, so a device without a name or
                // without "MI" is checked again on each advertisement it sends.
                if (!foundedDevicesMacs.contains(mBLEdevice.getAddress())) {
                    Log.i("Founded new MI with MAC", mBLEdevice.getAddress());
                    if ( mBLEdevice != null && mBLEdevice.getName() != null) {
                        if ( mBLEdevice.getName().contains("MI") ) {
                            Log.i("Adding to array!", mBLEdevice.getAddress());
                            addDeviceMacToArray(mBLEdevice);
                        }
                    }
                }
            }
        });
    }

    /**
     * Called on the UI thread from onLeScan. Each call builds a new SimpleAdapter over the whole
     * data list and sets the click listener again; the third device found gives a three-row
     * adapter.
     */
    public void addDeviceMacToArray(BluetoothDevice mBLEdevice) {
        foundedDevicesCounter++;
        foundedDevicesMacs.add(mBLEdevice.getAddress());

        // заполняем коллекцию
        m = new HashMap<>();
        m.put(ATTRIBUTE_NAME_TEXT, mBLEdevice.getName());
        m.put(ATTRIBUTE_NAME_ID, mBLEdevice.getAddress());
        data.add(m);
        String[] from = {ATTRIBUTE_NAME_TEXT, ATTRIBUTE_NAME_ID};
        sAdapter = new SimpleAdapter(this, data, R.layout.finded_devices_item, from, new int[]{R.id.tvDeviceName, R.id.tvDeviceMac});
        lvAllDevices.setAdapter(sAdapter);
        lvAllDevices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView textViewName = view.findViewById(R.id.tvDeviceName);
                // Any name containing the digit 2, such as "MI Band 2", gets a toast and no
                // connection.
                if (textViewName.getText().toString().contains("2")) {
                    Toast.makeText(ActivitySearch.this, R.string.cant_connect_to_second_generation, Toast.LENGTH_SHORT).show();
                } else {
                    // Stops the scan before leaving; finish() takes the search screen off the back
                    // stack, so Back from ActivityMain does not return here.
                    scanLeDevice(false);
                    Intent intent = new Intent(getApplicationContext(), ActivityMain.class);
                    // The address is read from the row's text view rather than from data.
                    intent.putExtra("address", ((TextView) view.findViewById(R.id.tvDeviceMac)).getText().toString());
                    intent.putExtra("name", textViewName.getText().toString());
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    /**
     * Shown only while everythingIsOK is false. Yes sets that flag, then either shows the one-time
     * rating dialog or checks Bluetooth and scans; no finishes the activity.
     */
    private void showPurchaseDialog() {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        everythingIsOK = true;
                        if ( !mSettings.getBoolean(APP_PREFERENCES_TRIGGER, false)) {
                            final AlertDialog.Builder builder = new AlertDialog.Builder(ActivitySearch.this);
                            // The dialog cannot be cancelled, so the user must pick an answer.
                            // Either answer sets the trigger, but only "no" goes on to check
                            // Bluetooth and scan.
                            builder.setTitle(R.string.rate_app_title).setMessage(R.string.rate_app_message)
                                    .setIcon(android.R.drawable.ic_dialog_info)
                                    .setCancelable(false)
                                    .setPositiveButton(R.string.yes,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    // apply() updates the in-memory preferences at once
                                                    // and writes to disk in the background.
                                                    mSettings.edit().putBoolean(APP_PREFERENCES_TRIGGER, true).apply();
                                                    dialog.cancel();
                                                    Intent goToMarket = new Intent(Intent.ACTION_VIEW);
                                                    goToMarket.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + "ru.garlavex.assistancetodeveloper"));
                                                    startActivity(goToMarket);
                                                }
                                            })
                                    .setNegativeButton(R.string.no,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    mSettings.edit().putBoolean(APP_PREFERENCES_TRIGGER, true).apply();
                                                    dialog.cancel();
                                                    checkBt();
                                                    scanLeDevice(true);
                                                }
                                            });
                            AlertDialog alert = builder.create();
                            alert.show();

                        }else {
                            checkBt();
                            scanLeDevice(true);
                        }
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        finish();
                        break;
                }
            }
        };
        if ( !everythingIsOK ) {
            new AlertDialog.Builder(this).setMessage(R.string.are_you_shure)
                    .setPositiveButton(R.string.yes, dialogClickListener)
                    .setNegativeButton(R.string.no, dialogClickListener).show();
        }
    }
    /**
     * Moves the splash down by animating its top padding from 0 to 700 px over 700 ms. The flag is
     * set on the first frame, so a second call during the slide does nothing.
     */
    public void animToBottom(){
        if ( !splash_in_bottom ) {
            ValueAnimator animation = ValueAnimator.ofInt(0, 700);
            animation.setDuration(700);
            animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    splash.setPadding(0, Integer.parseInt(animation.getAnimatedValue().toString()), 0, 0);
                    splash_in_bottom = true;
                }
            });
            animation.start();
        }
    }
    /**
     * Reverses animToBottom and starts the rotation only when the slide ends. If the splash is
     * already centred, the rotation starts at once.
     */
    public void animToCenter(){
        if ( splash_in_bottom ) {
            ValueAnimator animation = ValueAnimator.ofInt(700, 0);
            animation.setDuration(700);
            animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    splash.setPadding(0, Integer.parseInt(animation.getAnimatedValue().toString()), 0, 0);
                }
            });
            animation.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    splash_in_bottom = false;
                    splash.startAnimation(animRotate);
                }
            });
            animation.start();
        }else{
            splash.startAnimation(animRotate);
        }
    }

    /**
     * Keeps the top padding at 700 and grows the bottom padding from 0 to 3000 over 700 ms; it
     * does nothing unless the splash is at the bottom.
     */
    public void animGone(){
        if ( splash_in_bottom ) {
            ValueAnimator animation = ValueAnimator.ofInt(0, 3000);
            animation.setDuration(700);
            animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    splash.setPadding(0, 700, 0, Integer.parseInt(animation.getAnimatedValue().toString()));
                    splash_in_bottom = false;
                }
            });
            animation.start();
        }
    }
}
