/*
 * Checks ActivitySettings against the PREFS file. Save (button1) writes every checkbox and closes
 * the screen, while Back closes without writing. The purchase path uses IabHelper, whose owned
 * items the test sets with ownPurchase. A purchase counts only if its product matches and its
 * payload equals the expected string; it is then stored and consumed.
 */
package ru.garlavex.mi.miband;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.garlavex.mi.miband.utils.IabHelper;
import ru.garlavex.mi.miband.utils.Purchase;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("PREFS", Context.MODE_PRIVATE);

    private static ActivitySettings open() {
        return Robolectric.buildActivity(ActivitySettings.class).setup().get();
    }

    private static CheckBox box(ActivitySettings settings, int id) {
        return settings.findViewById(id);
    }

    private boolean purchased() {
        return prefs.getBoolean(Config.APP_IS_PURCHASED_TAG, false);
    }

    @Test
    public void saveStoresTheTickedBoxesAndReopeningShowsThem() {
        ActivitySettings settings = open();
        box(settings, R.id.checkboxSound).performClick();
        settings.findViewById(R.id.button1).performClick();
        assertTrue(prefs.getBoolean("sound_enabled", false));
        // Only the sound box was ticked, yet Save also writes vibro_enabled as false.
        assertFalse(prefs.getBoolean("vibro_enabled", true));
        assertTrue(settings.isFinishing());

        ActivitySettings reopened = open();
        assertTrue(box(reopened, R.id.checkboxSound).isChecked());
        assertFalse(box(reopened, R.id.checkboxVibro).isChecked());
    }

    @Test
    public void backClosesWithoutSaving() {
        ActivitySettings settings = open();
        box(settings, R.id.checkboxVibro).performClick();
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
        // Back writes nothing, so the key does not exist at all.
        assertFalse(prefs.contains("vibro_enabled"));
    }

    @Test
    public void onlyAnOwnedPurchaseWithTheRightPayloadIsStoredAndConsumed() {
        // With nothing owned, the purchase flow ends unpaid and nothing is stored.
        open().findViewById(R.id.purchase).performClick();
        assertFalse(purchased());

        // An owned purchase with another payload is rejected.
        IabHelper.ownPurchase(new Purchase(Config.DONATE_PURCASE_PRODUCT_NAME, "another payload"));
        open().findViewById(R.id.purchase).performClick();
        assertFalse(purchased());

        IabHelper.ownPurchase(new Purchase(Config.DONATE_PURCASE_PRODUCT_NAME, "xcvxcvxcxcvih7i7gsd7gusdg7cus7gcus6dgcshheghwfhdgfd"));
        // Just opening the screen queries the inventory and stores the flag, with no click needed.
        open();
        assertTrue(purchased());

        // With prefs cleared, buying again finds nothing, which shows the item was consumed when
        // it was accepted.
        prefs.edit().clear().commit();
        open().findViewById(R.id.purchase).performClick();
        assertFalse("the owned item was consumed", purchased());
    }
}
