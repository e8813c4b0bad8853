/*
 * Runs the app under Robolectric against a fake band. A pick intent opens ActivityMain, the
 * service it asks for is created by hand, and the test waits for
 * ActivityMain.mMiBand.pairingIsDone. The tests then check the screen, the widget, the
 * notification with id 1337 and the bytes the band received. Static state shared across tests is
 * reset before each test: the MiBand instance, MainServiceIsEnabled and ServiceSensor.MiDevice.
 * Later tests cover the service button, disconnecting, the screen's lifecycle and the vibration
 * rhythms sent by broadcast.
 */
package ru.garlavex.mi.miband;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static ru.garlavex.mi.miband.BLEPrfoles.BLEProfiles.*;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.Calendar;

import ru.garlavex.mi.miband.BLEPrfoles.DeviceProfil;
import ru.garlavex.mi.miband.BLEPrfoles.MiBand;
import ru.garlavex.mi.miband.services.ServiceSensor;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetHost.class)
public class BandTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityMain main;
    private ServiceSensor service;
    private Intent started;
    /**
     * Id of the widget that connect creates; assertShows reads that widget's view.
     */
    private int widget;

    @Before
    public void freshProcess() {
        // Gives each test a fresh MiBand, so a pairingIsDone left over from an earlier test cannot
        // end connect's wait early.
        ActivityMain.mMiBand = new MiBand();
        ActivityMain.MainServiceIsEnabled = false;
        ServiceSensor.MiDevice = null;
    }

    /** Each test's service is destroyed, so no earlier test's receiver answers a later test's broadcasts. */
    @After
    public void destroyService() {
        if (service != null) {
            service.onDestroy();
        }
    }

    private static void idle() {
        // Runs the tasks pending on the main looper, where the broadcasts and callbacks these
        // tests wait for are delivered.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A band with these values (a heart-rate sensor on the 1S only) is picked as ActivitySearch does,
     * the service is started as Android would, and the pairing chain is waited for.
     */
    private FakeBand connect(String name, String address, int steps, int battery) throws Exception {
        // Only the name MI1S gets a heart-rate service here. The test that needs an MI1S without
        // one calls the other overload.
        return connect(name, address, name.equals("MI1S"), steps, battery);
    }

    private FakeBand connect(String name, String address, boolean heartRate, int steps, int battery) throws Exception {
        FakeBand band = new FakeBand(name, address, heartRate);
        band.setSteps(steps);
        band.setBattery(battery);
        // Created before the screen opens, so the update sent after pairing has a widget to draw
        // into.
        widget = shadowOf(AppWidgetManager.getInstance(app)).createWidget(Widget.class, R.layout.widget);
        Intent pick = new Intent(app, ActivityMain.class)
                .putExtra("address", band.device.getAddress()).putExtra("name", band.device.getName());
        // setup() takes the screen through create, start and resume. The service the screen starts
        // is only recorded by Robolectric, not run.
        main = Robolectric.buildActivity(ActivityMain.class, pick).setup().get();
        started = shadowOf(app).getNextStartedService();
        // Replays the recorded start intent by hand, creating the service and then delivering one
        // start command as the system would.
        service = Robolectric.buildService(ServiceSensor.class, started).create().startCommand(0, 1).get();
        // Polls every 20 ms and runs the looper each time, for at most 30 s. The assert fails the
        // test if pairingIsDone is never set.
        for (long end = System.currentTimeMillis() + 30000; !ActivityMain.mMiBand.pairingIsDone; Thread.sleep(20)) {
            assertTrue("pairing chain timed out", System.currentTimeMillis() < end);
            idle();
        }
        Thread.sleep(DeviceProfil.senderWait + 200); // the last delayed write, if any
        band.drain();
        idle();
        return band;
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Checks the same steps and battery values in three places: the main screen, the home widget
     * and the status notification 1337. It also checks that the scan image is hidden.
     */
    private void assertShows(String name, String steps, String battery) {
        assertEquals(steps, text(main.getWindow().getDecorView(), R.id.text_steps));
        assertEquals(battery, text(main.getWindow().getDecorView(), R.id.text_battery_level));
        assertEquals("Connected with: " + name, text(main.getWindow().getDecorView(), R.id.tvHandStatus));
        assertEquals(View.GONE, main.findViewById(R.id.image_miscan).getVisibility());
        View widgetView = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widget);
        assertEquals(steps, text(widgetView, R.id.tvWidgetSteps));
        assertEquals(battery, text(widgetView, R.id.tvWidgetBattery));
        Notification status = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1337);
        assertEquals("PairingIsDone!", status.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.tracker, status.getSmallIcon().getResId());
    }

    @Test
    public void mi1sChainShowsStepsBatteryNameAndPulseButton() throws Exception {
        FakeBand band = connect("MI1S", "C8:0F:10:32:A1:5E", 1234, 87);
        assertShows("MI1S", "1234", "87%");
        assertEquals(View.VISIBLE, main.findViewById(R.id.buttonDoSomething).getVisibility());
        // Bytes 0–3 carry the uid least significant byte first. The last byte is the check byte,
        // tied to the address C8:0F:10:32:A1:5E, so another address changes only that byte.
        assertArrayEquals(new byte[] {78, 97, -68, 0, 1, 32, -96, 40, 0, 116, 101, 115, 116, 0, 0, 0, 0, 0, 0, -87},
                band.get(UUID_CHAR_USER_INFO));
        // Only the year byte is compared, since the other fields move with the clock while the
        // test runs.
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) - 2000, band.get(UUID_CHAR_DATE_TIME)[0]);
    }

    @Test
    public void mi1sWithoutHeartRateServicePairsWithoutPulseButton() throws Exception {
        // The explicit overload: an MI1S with no heart-rate service must still finish pairing,
        // with the pulse button hidden.
        connect("MI1S", "C8:0F:10:32:A1:61", false, 12, 34);
        assertShows("MI1S", "12", "34%");
        assertEquals(View.GONE, main.findViewById(R.id.buttonDoSomething).getVisibility());
    }

    @Test
    public void mi1aChainShowsItsValuesWithoutPulseButton() throws Exception {
        FakeBand band = connect("MI1A", "C8:0F:10:40:00:07", 4321, 42);
        assertShows("MI1A", "4321", "42%");
        assertEquals(View.GONE, main.findViewById(R.id.buttonDoSomething).getVisibility());
        // low latency: intervals 39 and 49, latency 0, timeout 500, connection interval 0, advertising 0
        assertArrayEquals(new byte[] {39, 0, 49, 0, 0, 0, -12, 1, 0, 0, 0, 0}, band.get(UUID_CHAR_LE_PARAMS));
        // An empty value means the MI1A chain is expected to send no user info.
        assertEquals(0, band.get(UUID_CHAR_USER_INFO).length);
    }

    @Test
    public void bandNotificationShowsServiceButtonWhichStopsAndStartsTheService() throws Exception {
        FakeBand band = connect("MI1S", "C8:0F:10:32:A1:5F", 5, 50);
        View button = main.findViewById(R.id.buttonStartService);
        assertEquals(View.GONE, button.getVisibility());
        // A one-byte notification {4} from the band is the cue for the app to set
        // MainServiceIsEnabled and show the service button.
        band.sendNotification(new byte[] {4});
        band.drain();
        idle();
        assertTrue(ActivityMain.MainServiceIsEnabled);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.text_connecting).getVisibility());

        // The button toggles. The first click stops the service and relabels the button to start.
        // The second click restarts the service with the band's MAC and name in BLEMAC and
        // BLENAME.
        button.performClick();
        assertEquals(ServiceSensor.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(main.getString(R.string.start_service_new), ((TextView) button).getText().toString());
        button.performClick();
        Intent restarted = shadowOf(app).getNextStartedService();
        assertEquals("C8:0F:10:32:A1:5F", restarted.getStringExtra("BLEMAC"));
        assertEquals("MI1S", restarted.getStringExtra("BLENAME"));
        assertEquals(main.getString(R.string.stop_service_new), ((TextView) button).getText().toString());
    }

    @Test
    public void bandDisconnectClosesTheConnectionAndStops() throws Exception {
        FakeBand band = connect("MI1A", "C8:0F:10:40:00:08", 1, 10);
        assertFalse(shadowOf(service).isForegroundStopped());
        BluetoothGatt connection = ServiceSensor.mGatt;
        // A second start command must reuse the open GATT connection rather than connect again.
        service.onStartCommand(started, 0, 2);
        assertSame(connection, ServiceSensor.mGatt);
        band.disconnect();
        band.drain();
        idle();
        // After the band disconnects, the service must close its GATT connection and leave the
        // foreground.
        assertTrue(shadowOf(ServiceSensor.mGatt).isClosed());
        assertTrue(shadowOf(service).isForegroundStopped());

        // Once destroyed, the service must no longer answer a late status broadcast, so
        // notification 1337 stays absent.
        service.onDestroy();
        band.drain();
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("MessagingUpdatesFromActivity").putExtra("Status", "late"));
        idle();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(notifications).getNotification(1337));
    }

    @Test
    public void resumedScreenStopsTheServiceItStartedAndLetsGoWhenDestroyed() {
        Intent pick = new Intent(app, ActivityMain.class).putExtra("address", "C8:0F:10:40:00:09").putExtra("name", "MI1A");
        ActivityController<ActivityMain> screen = Robolectric.buildActivity(ActivityMain.class, pick).setup();
        main = screen.get();
        assertNotNull(shadowOf(app).getNextStartedService());
        main.findViewById(R.id.buttonStartService).performClick();
        assertNotNull(shadowOf(app).getNextStoppedService());

        screen.pause().stop().destroy();
        // Destroying the screen must detach it from the shared MiBand and from the service's
        // broadcasts, so a later steps update leaves the text unchanged.
        assertEquals(0, ActivityMain.mMiBand.countObservers());
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("MessagingUpdatesFromService").putExtra("steps", "77"));
        idle();
        assertNotEquals("77", text(main.getWindow().getDecorView(), R.id.text_steps));
    }

    /**
     * Clears the recorded alerts and sends the app-wide vibration broadcast with a rhythm string.
     * It returns each alert the band got as a pair of arrival time in ms and value, where 1 is on
     * and 0 is off.
     */
    private long[][] vibrate(FakeBand band, String rhythm) {
        band.alerts.clear();
        app.sendBroadcast(new Intent("ru.garlavex.mi.chat.vibro").putExtra("ru.garlavex.mi.chat.vibro", rhythm));
        idle();
        return band.alerts.toArray(new long[0][]);
    }

    @Test
    public void chatRhythmVibratesThePairedBandOnly() throws Exception {
        FakeBand band = connect("MI1S", "C8:0F:10:32:A1:60", 0, 99);

        // vib200,wait100,vib900 gives on, off, on, off. There are at least 200 ms on and 100 ms
        // off, and the 900 ms pulse ends after at least 500 ms but before 900 ms.
        long[][] a = vibrate(band, "vib200,wait100,vib900");
        assertEquals(4, a.length);
        assertArrayEquals(new long[] {1, 0, 1, 0}, new long[] {a[0][1], a[1][1], a[2][1], a[3][1]});
        assertTrue(a[1][0] - a[0][0] >= 200);
        assertTrue(a[2][0] - a[1][0] >= 100);
        assertTrue(a[3][0] - a[2][0] >= 500 && a[3][0] - a[2][0] < 900);

        // A wait of 5 still leaves at least 25 ms between the second and third writes.
        a = vibrate(band, "vib30,wait5,vib30");
        assertEquals(4, a.length);
        assertTrue(a[2][0] - a[1][0] >= 25);

        // A bad number or a rhythm without "vib" sends nothing. The missing vib is logged under
        // the tag "!!!!!!!!".
        assertEquals(0, vibrate(band, "vibx").length);
        assertEquals(0, vibrate(band, "wait100").length);
        assertTrue(ShadowLog.getLogsForTag("!!!!!!!!").stream().anyMatch(l -> l.msg.equals("NOT CONTAINS VIB: wait100")));
        // After setGettingInfo(false), even a valid rhythm sends nothing to the band.
        ActivityMain.mMiBand.setGettingInfo(false);
        assertEquals(0, vibrate(band, "vib100").length);
    }
}
