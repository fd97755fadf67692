/*
 * Checks where a launch lands: with no saved name it lands on the naming screen, and with one it
 * lands on home. Home shows the saved name and opens a settings dialog that renames the device.
 */
package com.samsung.wifitransfer;

import android.widget.EditText;

import com.samsung.wifitransfer.userinterface.activities.InitialScreenActivity;
import com.samsung.wifitransfer.userinterface.activities.SelectDeviceNameActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The home screen as the start command reaches it, and the settings screen it opens. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    @Rule
    public final AppHost host = new AppHost();

    @Test
    public void firstRunOpensTheNamingScreen() {
        // Nothing is saved beforehand, which is what makes this a first run.
        host.launch();
        assertEquals(SelectDeviceNameActivity.class, host.top().getClass());
    }

    @Test
    public void homeShowsTheSavedNameThatSettingsChanges() {
        UTREngine.setDeviceName("Alice");
        host.launch();
        assertEquals(InitialScreenActivity.class, host.top().getClass());
        assertTrue(host.texts().contains("This device: Alice"));

        host.tap("Settings");
        // Tapping the current name in Settings opens the rename dialog.
        host.tap("Alice");
        EditText field = host.dialog().findViewById(R.id.device_name_field);
        // 33 characters is over the hotspot limit, so Save is disabled.
        field.setText("A name far too long for a hotspot");
        assertFalse(host.dialog().findViewById(R.id.save_button).isEnabled());
        field.setText("Bob");
        host.tap("Save");
        assertEquals("Bob", UTREngine.getDeviceName());
        // Back returns to home, which shows the new name without a relaunch.
        host.back();
        assertTrue(host.texts().contains("This device: Bob"));
    }
}
