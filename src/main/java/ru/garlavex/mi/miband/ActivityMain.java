/*
 * Shows the step count, battery level and name of a connected band, and starts or stops
 * ServiceSensor for the device passed in by the launching intent. Each instance observes the
 * shared static MiBand, and update() redraws the screen whenever it notifies. Before pairing is
 * done, update() only spins the splash image. Afterwards it fills in the readings, broadcasts
 * "PairingIsDone!" to the service and refreshes the home-screen widget. A local broadcast receiver
 * takes step, battery and service-state updates from the service, and the static
 * MainServiceIsEnabled flag is shared by onResume, the button handler and that receiver.
 */
package ru.garlavex.mi.miband;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import java.util.Observable;
import java.util.Observer;

import ru.garlavex.mi.miband.BLEPrfoles.DeviceProfil;
import ru.garlavex.mi.miband.BLEPrfoles.MiBand;
import ru.garlavex.mi.miband.services.ServiceSensor;
import ru.garlavex.mi.miband.utils.Lo;

public class ActivityMain extends Activity implements Observer{

    private TextView                                mTVSteps;
    private TextView                                mTVBatteryLevel;
    private TextView                                mTVConnecting;
    private ImageView                               splash;
    private LinearLayout                            LLtextHolder;
    private boolean                                 SensorEnabled               = false;
    private TextView                                tvHandStat;
    /**
     * Static, so each onCreate overwrites it with the "address" extra; it is null when the
     * launching intent carries no such extra.
     */
    public static String                            mDeviceAddress;
    public String                                   mDeviceName;
    public static BluetoothGatt                     mGatt;
    private String                                  prevHandStat                = "";
    private BluetoothAdapter                        mBluetoothAdapter;
    public static boolean                           is_connected                = false;
    public SharedPreferences                        sp;
    /**
     * Created once per process. onCreate adds each new activity instance as an observer of this
     * same object, and onDestroy removes it.
     */
    public static MiBand                            mMiBand                     = new MiBand();
    public static DeviceProfil                      MiDevice                    = null;
    private Button                                  btnDoSmthng;
    private Button                                  btnStartService;
    /**
     * Static, so it outlives this activity instance; a recreated activity sees the value set
     * earlier and onResume does not start the service again.
     */
    public static boolean                           MainServiceIsEnabled        = false;
    private boolean                                 is_exit                     = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Lo.o("ONCREATE " + MainServiceIsEnabled);
        setContentView(R.layout.activity_main);

        // ActivitySearch supplies these as the "address" and "name" extras; either may be null if
        // the activity is started another way.
        mDeviceAddress      = getIntent().getStringExtra("address");
        mDeviceName         = getIntent().getStringExtra("name");
        mBluetoothAdapter   = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();

        sp = getSharedPreferences("PREFS_BLE", Context.MODE_PRIVATE);
        // Registers this instance on the process-wide MiBand until onDestroy.
        mMiBand.addObserver(this);
        mMiBand.mBTAddress	= mDeviceAddress;

        mTVSteps            = findViewById(R.id.text_steps);
        mTVBatteryLevel     = findViewById(R.id.text_battery_level);
        mTVConnecting       = findViewById(R.id.text_connecting);
        splash              = findViewById(R.id.image_miscan);
        tvHandStat          = findViewById(R.id.tvHandStatus);

        btnDoSmthng         = findViewById(R.id.buttonDoSomething);
        btnStartService     = findViewById(R.id.buttonStartService);

        LLtextHolder        = findViewById(R.id.textHolder);

        // Paired with the unregister in onDestroy; LocalBroadcastManager delivers only broadcasts
        // sent inside this process.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("MessagingUpdatesFromService"));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item, including settings, still falls through to the superclass call, whose result
        // is returned.
        if (item.getItemId() == R.id.action_settings) {
            Intent intent = new Intent(this, ActivitySettings.class);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Starts the sensor service on a resume while the flag is false, and sets the flag, so the
     * button then labelled stop does stop it. The flag is also flipped by onClickStartService and
     * by the service's "serviceEnabled" broadcast.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(!MainServiceIsEnabled) {
            Intent i = new Intent(ActivityMain.this, ServiceSensor.class);
            i.putExtra("BLEMAC", mDeviceAddress);
            i.putExtra("BLENAME", mDeviceName);
            startService(i);
            btnStartService.setText(R.string.stop_service_new);
            MainServiceIsEnabled = true;
        }
    }

    @Override
    protected void onDestroy() {
        // Without this, the process-wide MiBand would keep a reference to the destroyed activity
        // and keep calling update() on its stale views.
        mMiBand.deleteObserver(this);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    @Override
    public void update(Observable observable, Object data) {
        // View changes must happen on the UI thread; runOnUiThread runs the block at once when
        // already there, or posts it otherwise.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!mMiBand.pairingIsDone) {
                    // A new endless 500 ms rotation about the image centre is started on every
                    // notification until pairing is done.
                    RotateAnimation anim = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
                    anim.setInterpolator(new LinearInterpolator());
                    anim.setRepeatCount(Animation.INFINITE);
                    anim.setDuration(500);
                    splash.startAnimation(anim);
                    mTVConnecting.setText(R.string.getting_connection_data);
                } else {
                    // The pulse button is shown only when the band reports heart rate; otherwise
                    // it is hidden, and the text set there is never seen.
                    if (mMiBand.isHRavalible) {
                        btnDoSmthng.setText(R.string.go_get_pulse);
                        btnDoSmthng.setVisibility(View.VISIBLE);
                    }else{
                        btnDoSmthng.setText("Enable sensor");
                        btnDoSmthng.setVisibility(View.GONE);
                    }
                    splash.setAnimation(null);
                    splash.setVisibility(View.GONE);
                    mTVConnecting.setVisibility(View.GONE);

                    LLtextHolder.setVisibility(View.VISIBLE);

                    mTVSteps.setText(String.valueOf(mMiBand.mSteps));
                    mTVBatteryLevel.setText(String.valueOf(mMiBand.mBattery)+"%");

                    tvHandStat.setVisibility(View.VISIBLE);
                    tvHandStat.setText(getString(R.string.connected_with_name) + ": " + mMiBand.mName);

                    // This broadcast and the widget refresh below repeat on every notification
                    // after pairing, not only the first one.
                    Intent intentStart = new Intent("MessagingUpdatesFromActivity");
                    intentStart.putExtra("Status", "PairingIsDone!");
                    LocalBroadcastManager.getInstance(ActivityMain.this).sendBroadcast(intentStart);

                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(ActivityMain.this);
                    RemoteViews remoteViews = new RemoteViews(ActivityMain.this.getPackageName(), R.layout.widget);
                    ComponentName thisWidget = new ComponentName(ActivityMain.this, Widget.class);
                    remoteViews.setTextViewText(R.id.tvWidgetSteps, "" + mMiBand.mSteps);
                    remoteViews.setTextViewText(R.id.tvWidgetBattery, mMiBand.mBattery + "%");
                    // Updating by ComponentName pushes the same RemoteViews to every placed
                    // instance of the Widget provider.
                    appWidgetManager.updateAppWidget(thisWidget, remoteViews);
                }
            }
        });
    }

    /**
     * The flag is flipped after the intent is sent in either branch, so the button text and the
     * flag stay in step with the last action taken.
     */
    public void onClickStartService(View v) {
        if( MainServiceIsEnabled ) {
            stopService(new Intent(ActivityMain.this, ServiceSensor.class));
            btnStartService.setText(R.string.start_service_new);
        }else {
            Intent i = new Intent(ActivityMain.this, ServiceSensor.class);
            i.putExtra("BLEMAC", mDeviceAddress);
            i.putExtra("BLENAME", mDeviceName);
            startService(i);
            btnStartService.setText(R.string.stop_service_new);
        }

        MainServiceIsEnabled = !MainServiceIsEnabled;
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each extra is handled on its own, so one broadcast may update steps, battery,
            // service state or any mix of them. The battery key is spelled "baterry" and must
            // match the sender's key exactly.
            if(intent.getStringExtra("steps") != null) {
                mTVSteps.setText(intent.getStringExtra("steps"));
            }
            if(intent.getStringExtra("baterry") != null) {
                mTVBatteryLevel.setText(intent.getStringExtra("baterry"));
            }
            if (intent.hasExtra("serviceEnabled")) {
                // The default false is used only if the extra exists under a non-boolean type,
                // since hasExtra has already passed.
                MainServiceIsEnabled = intent.getBooleanExtra("serviceEnabled", false);
                // A false value only updates the flag; the views are left as they are.
                if(MainServiceIsEnabled) {
                    btnStartService.setVisibility(View.VISIBLE);
                    splash.setAnimation(null);
                    splash.setVisibility(View.GONE);
                    mTVConnecting.setVisibility(View.GONE);
                }
            }
        }
    };
}
