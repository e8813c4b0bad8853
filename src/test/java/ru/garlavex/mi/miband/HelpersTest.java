/*
 * Checks the helper dialogs and the logging toast, hosted by a settings screen. For each dialog,
 * the test shows it, clicks OK and runs the looper, then reads the next activity the host started.
 * A second call to the same dialog builder in the same test returns null instead of a dialog.
 */
package ru.garlavex.mi.miband;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import ru.garlavex.mi.miband.utils.AlertDialogBuilder;
import ru.garlavex.mi.miband.utils.makeMyToast;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    /**
     * A fully set-up settings screen serves as the host for the dialogs and toasts.
     */
    private final Activity activity = Robolectric.buildActivity(ActivitySettings.class).setup().get();

    private static void ok(AlertDialog dialog) {
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog's button click goes through a posted message, so the looper must run before
        // the started activity is recorded.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void installDialogIsOfferedOnceAndOkOpensTheStorePage() {
        ok(AlertDialogBuilder.showInstallMIBANDCHATAPPDialog(activity));
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // OK must open the chat app's store page with ACTION_VIEW.
        assertEquals("https://play.google.com/store/apps/details?id=ru.garlavex.mi.chat", store.getDataString());
        assertNull(AlertDialogBuilder.showInstallMIBANDCHATAPPDialog(activity));
    }

    @Test
    public void configureDialogIsOfferedOnceAndOkLaunchesTheInstalledChatApp() {
        // Registers a launcher activity for the chat package so the package manager can resolve a
        // launch intent for it. Without it, OK would have no activity to start.
        ComponentName chat = new ComponentName(Config.MIBAND_CHAT_APP_PACKAGE_NAME, "ru.garlavex.mi.chat.Main");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(chat);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(chat, launcher);

        ok(AlertDialogBuilder.showConfigureMIBANDAPPDialog(activity));
        assertEquals(chat, shadowOf(activity).getNextStartedActivity().getComponent());
        assertNull(AlertDialogBuilder.showConfigureMIBANDAPPDialog(activity));
    }

    @Test
    public void logToastKeepsEveryMessageInTheLogFile() throws Exception {
        makeMyToast.make(activity, "first");
        makeMyToast.make(activity, "second");
        shadowOf(Looper.getMainLooper()).idle();
        // Each message is appended to this file on external storage, separated by newlines with
        // none after the last. The latest toast shows only the newest message.
        File log = new File(Environment.getExternalStorageDirectory(), "MiBand_log.txt");
        assertEquals("first\nsecond", new String(Files.readAllBytes(log.toPath())));
        assertEquals("second", ShadowToast.getTextOfLatestToast());
    }
}
