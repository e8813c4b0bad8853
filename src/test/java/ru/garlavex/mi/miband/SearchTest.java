/*
 * Walks ActivitySearch through its flow. A confirm dialog comes first, then a rate prompt whose
 * answer is stored in shared preferences, then a Bluetooth LE scan with the activity as callback.
 * After the looper is advanced six seconds, the screen lists the Mi bands found. Picking one
 * starts ActivityMain with the band's address and name, except for a second-generation band, which
 * is refused with a toast.
 */
package ru.garlavex.mi.miband;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    private final ActivityController<ActivitySearch> controller = Robolectric.buildActivity(ActivitySearch.class);
    /**
     * The screen is built as the test object is created, so its confirm dialog is already showing
     * when each test starts.
     */
    private final ActivitySearch activity = controller.setup().get();

    /**
     * Clicks one button of the newest alert dialog and runs the looper so the click takes effect.
     * Returns that dialog so tests can compare identity.
     */
    private static AlertDialog answer(int which) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /**
     * Either answer to the rate prompt sets this flag; once it is set, the prompt is skipped.
     */
    private boolean rated() {
        return activity.getSharedPreferences("RATE_APP_WITH_WIDGET_PULSE_NEW_30", Context.MODE_PRIVATE)
                .getBoolean("TRIGGER", false);
    }

    private boolean scanning() {
        // The screen counts as scanning while it is registered as an LE scan callback with the
        // default adapter.
        return shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().contains(activity);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private ListView list() {
        return activity.findViewById(R.id.lvAllDevices);
    }

    /** Confirms, skips the rate prompt with No, and scans while the given bands advertise. */
    private void scanWith(FakeBand... bands) {
        answer(DialogInterface.BUTTON_POSITIVE);
        answer(DialogInterface.BUTTON_NEGATIVE);
        for (FakeBand band : bands) {
            band.advertise();
        }
        // Advances the looper six seconds so the scan's timed stop runs and the result is shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
    }

    @Test
    public void startShowsConfirmDialogAndNoClosesTheScreen() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.are_you_shure), shadowOf(dialog).getMessage().toString());
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void yesGoesOnAndLaterResumesSkipTheDialog() {
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.rate_app_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // After a pause and resume, only the two dialogs seen so far exist, so the confirm is not
        // asked again.
        controller.pause().resume();
        assertNotSame(confirm, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(2, ShadowAlertDialog.getShownDialogs().size());
    }

    @Test
    public void ratePromptYesOpensStoreOnceThenYesScansAtOnce() {
        answer(DialogInterface.BUTTON_POSITIVE);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(rated());
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=ru.garlavex.assistancetodeveloper", store.getDataString());
        // Yes opens the store page instead of scanning.
        assertFalse(scanning());

        // A second screen sees the stored flag, so after its confirm no rate prompt appears and
        // scanning starts at once.
        SearchTest later = new SearchTest();
        AlertDialog confirm = later.answer(DialogInterface.BUTTON_POSITIVE);
        assertSame(confirm, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(later.scanning());
    }

    @Test
    public void ratePromptNoStoresTriggerAndScans() {
        answer(DialogInterface.BUTTON_POSITIVE);
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(rated());
        assertTrue(scanning());
        assertEquals(activity.getString(R.string.looking_for_miband), text(R.id.text_search));
    }

    @Test
    public void scanListsEachMiBandOnceAndDropsOthers() {
        FakeBand band = new FakeBand("MI1S", "C8:0F:10:00:00:01", true);
        FakeBand other = new FakeBand("Headset", "C8:0F:10:00:00:02", false);
        FakeBand nameless = new FakeBand("MI", "C8:0F:10:00:00:03", false);
        // The same band advertising twice appears once. The non-band device and the device with no
        // name are left out.
        shadowOf(nameless.device).setName(null);
        scanWith(band, band, other, nameless);

        assertFalse(scanning());
        assertEquals(activity.getString(R.string.founded), text(R.id.text_search));
        assertEquals(View.VISIBLE, list().getVisibility());
        assertEquals(1, list().getAdapter().getCount());
        assertTrue(list().getAdapter().getItem(0).toString().contains("C8:0F:10:00:00:01"));
    }

    @Test
    public void emptyScanSaysNotFoundAndTappingTheImageScansAgain() {
        scanWith();
        assertEquals(activity.getString(R.string.not_found), text(R.id.text_search));
        assertFalse(scanning());
        // Tapping the scan image after an empty result starts a new scan.
        activity.findViewById(R.id.image_miscan).performClick();
        assertTrue(scanning());
    }

    private View pick(int position) {
        ListView list = list();
        // ListView creates its child rows only after measure and layout, so getChildAt would
        // return null without these calls.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        View item = list.getChildAt(position);
        list.performItemClick(item, position, position);
        return item;
    }

    @Test
    public void pickingABandOpensMainWithItsAddressAndName() {
        scanWith(new FakeBand("MI1A", "C8:0F:10:00:00:0A", false));
        pick(0);
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityMain.class.getName(), main.getComponent().getClassName());
        assertEquals("C8:0F:10:00:00:0A", main.getStringExtra("address"));
        assertEquals("MI1A", main.getStringExtra("name"));
        // The search screen finishes after handing the band over.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void secondGenerationBandIsRefused() {
        // MI2 is still listed, but picking it shows a toast, starts nothing and keeps the screen
        // open.
        scanWith(new FakeBand("MI2", "C8:0F:10:00:00:0B", false));
        pick(0);
        assertEquals(activity.getString(R.string.cant_connect_to_second_generation), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }
}
