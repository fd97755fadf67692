/*
 * Drives the app through the AppHost rule from a cold launch to check four jobs reached from home:
 * naming the device on first run and the tutorial, the limits on that name, the airplane-mode
 * block, and opening the received-files folder. Each test first sets any saved name or airplane
 * state, then launches. It then taps labels and checks the top activity, the visible texts, the
 * dialog, the intents recorded in host.outside and the latest toast.
 */
package com.samsung.wifitransfer;

import android.content.Intent;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.samsung.wifitransfer.userinterface.activities.InitialScreenActivity;
import com.samsung.wifitransfer.userinterface.activities.SendActivity;
import com.samsung.wifitransfer.userinterface.activities.TutorialActivity;
import com.samsung.wifitransfer.utils.UTRConstant;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The jobs reached from the home screen: first run, tutorial, airplane mode, received files. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    /**
     * JUnit applies the rule around each test method; every screen, tap and pump below goes
     * through it.
     */
    @Rule
    public final AppHost host = new AppHost();

    @Test
    public void firstRunNamesTheDeviceAndShowsTheTutorial() {
        // No name is saved before launch, so the naming screen comes up with Build.MODEL already
        // in its field.
        host.launch();
        EditText field = host.top().findViewById(R.id.device_name_field);
        assertEquals(Build.MODEL, field.getText().toString());
        field.setText("Alice");
        host.tap("Continue");
        ((ViewPager) host.top().findViewById(R.id.tutorial_view_pager)).setCurrentItem(2);
        host.pump();
        host.tap("Finish");
        assertEquals(InitialScreenActivity.class, host.top().getClass());
        // The name typed before Continue is the one home shows, so Continue stored it.
        assertTrue(host.texts().contains("This device: Alice"));

        // Reopening the tutorial from Send: Skip goes back to SendActivity, not to home.
        host.tap("Send");
        host.tap("How does it work? See the tutorial");
        assertEquals(TutorialActivity.class, host.top().getClass());
        host.tap("Skip");
        assertEquals(SendActivity.class, host.top().getClass());
    }

    @Test
    public void theNameMustFitAHotspotNameAndNotBeEmpty() {
        ShadowBuild.setModel("Galaxy Note20 Ultra 5G");
        host.launch();
        EditText field = host.top().findViewById(R.id.device_name_field);
        // A model name too long for a hotspot name can be shortened.
        field.getText().delete(21, 22);
        assertEquals("Galaxy Note20 Ultra 5", field.getText().toString());
        // Eight characters, then one append gives nine; the second append is refused and the field
        // stays at nine.
        field.setText("éééééééé");
        field.append("é");
        field.append("é");
        assertEquals("ééééééééé", field.getText().toString());
        // An empty field disables Continue but does not overwrite the stored name, which stays at
        // the last accepted nine characters.
        field.setText("");
        assertFalse(host.top().findViewById(R.id.continue_button).isEnabled());
        assertEquals("ééééééééé", UTREngine.getDeviceName());

        // Back from the naming screen hands the user to the launcher (a CATEGORY_HOME intent is
        // the first outside intent) while home is left on top.
        host.back();
        assertEquals(Intent.CATEGORY_HOME, host.outside.get(0).getCategories().iterator().next());
        assertEquals(InitialScreenActivity.class, host.top().getClass());
    }

    @Test
    public void airplaneModeBlocksTheHomeScreenUntilItIsOff() {
        UTREngine.setDeviceName("Alice");
        AppHost.airplane(1);
        host.launch();
        assertTrue(host.texts().contains("Airplane mode"));
        // Turning airplane mode off and pumping removes the dialog, and turning it on again brings
        // it back.
        AppHost.airplane(0);
        host.pump();
        assertNull(host.dialog());
        AppHost.airplane(1);
        host.pump();
        assertNotNull(host.dialog());
        // Back on the airplane dialog finishes the app, so nothing is left on top.
        host.back();
        assertNull(host.top());
    }

    @Test
    public void receivedFilesOpenInTheFileManager() throws Exception {
        UTREngine.setDeviceName("Alice");
        host.launch();
        File folder = new File(UTRConstant.APP_FOLDER);
        File parent = folder.getParentFile();
        File saved = new File(parent.getPath() + "-saved");
        // mkdirs first makes sure the parent exists, so renaming it aside can succeed; the finally
        // block renames it back.
        folder.mkdirs();
        assertTrue(parent.renameTo(saved));
        try {
            host.tap("Open received files");
            // The folder was moved away, so the first tap must create it again before handing it
            // to the file manager.
            assertTrue(folder.isDirectory());
            assertEquals("com.sec.android.app.myfiles.VIEW", host.outside.get(0).getAction());
            assertEquals(UTRConstant.APP_FOLDER, host.outside.get(0).getStringExtra("folderPath"));
            // Replacing the parent directory with a plain file makes the folder impossible to
            // create for the second tap.
            folder.delete();
            parent.delete();
            parent.createNewFile();
            host.tap("Open received files");
        } finally {
            parent.delete();
            saved.renameTo(parent);
        }
        // Still one outside intent: the second tap sent nothing and showed the toast instead.
        assertEquals(1, host.outside.size());
        assertEquals("The folder for received files could not be created.", ShadowToast.getTextOfLatestToast());
    }
}
