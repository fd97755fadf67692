package com.samsung.wifitransfer;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command: runs the app in its host, Robolectric. The application from the manifest,
 * the service it starts and the LAUNCHER activity come up as on a phone; then each comma-separated
 * step of the property "steps" is what a user does: the text of a view or menu item to tap (waiting
 * up to 30 s for it to show), "Navigate up", "back", "home", "type:TEXT" into the field in front,
 * "pick:PATH;PATH" in the document picker, "notification:TEXT" to tap the app's notification, or
 * "wait:TEXT" until the app shows TEXT, on screen or in a notification (at most 10 minutes, while a
 * peer works). After each step the screen is saved as target/screen-N.png and its texts and the
 * app's notifications are printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Start {
    /**
     * Runs this class as a program; the exit code is 0 only if it passed.
     */
    public static void main(String[] pArgs) {
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Rule
    public final AppHost host = new AppHost();
    private int mOutsideShown;

    @Test
    public void run() throws Exception {
        host.launch();
        show(host, 0, "start");
        String steps = System.getProperty("steps", "");
        // An empty property means no steps, only the start screen. Steps are split on commas, so a
        // step cannot contain one.
        String[] sSteps = steps.isEmpty() ? new String[0] : steps.split(",");
        for (int i = 0; i < sSteps.length; i++) {
            String step = sSteps[i];
            // Only back and home ignore case. The plain tap text is tried last, so a text that
            // starts with a step prefix is read as that step.
            if (step.equalsIgnoreCase("back")) {
                host.back();
            } else if (step.equalsIgnoreCase("home")) {
                host.home();
            } else if (step.startsWith("notification:")) {
                String text = step.substring("notification:".length());
                // waitFor returns quietly at its deadline; the tap then acts on whatever is shown.
                waitFor(text, 30);
                host.tapNotification(text);
            } else if (step.startsWith("airplane:")) {
                AppHost.airplane(step.endsWith(":on") ? 1 : 0);
                host.pump();
            } else if (step.startsWith("type:")) {
                type(step.substring("type:".length()));
            } else if (step.startsWith("pick:")) {
                pick(step.substring("pick:".length()).split(";"));
            } else if (step.startsWith("wait:")) {
                waitFor(step.substring("wait:".length()), 600);
            } else {
                waitFor(step, 30);
                host.tap(step);
            }
            show(host, i + 1, step);
        }
    }

    /** Lets the app and its peer work until pText is on the screen, or pSeconds have passed. */
    private void waitFor(String pText, int pSeconds) throws InterruptedException {
        // 600 s gives 600000 ms, i.e. 10 minutes; the 1000L keeps the product a long.
        long deadline = System.currentTimeMillis() + pSeconds * 1000L;
        while (host.find(pText) == null
                && host.notifications().stream().noneMatch(pShown -> pShown.endsWith(": " + pText))
                && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            host.pump();
        }
    }

    /** Types into the text field in front, as the user's keyboard would. */
    private void type(String pText) {
        // The dialog's fields come before the screen's; only the first EditText among the
        // touchables is typed into, and nothing happens if there is none.
        for (View root : new View[]{host.dialog() == null ? null : host.dialog().getWindow().getDecorView(),
                host.top().getWindow().getDecorView()}) {
            ArrayList<View> fields = new ArrayList<>();
            if (root != null) {
                root.addTouchables(fields);
            }
            for (View field : fields) {
                if (field instanceof EditText) {
                    ((EditText) field).setText(pText);
                    host.pump();
                    return;
                }
            }
        }
    }

    /** The document picker is another app: once the app has opened it, it hands back the files. */
    private void pick(String[] pPaths) throws InterruptedException {
        Intent picker = null;
        // The app gets up to 60 s to open the picker; if more than one is open, the last one wins.
        long deadline = System.currentTimeMillis() + 60000;
        while (picker == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            host.pump();
            for (Intent intent : host.outside) {
                picker = Intent.ACTION_OPEN_DOCUMENT.equals(intent.getAction()) ? intent : picker;
            }
        }
        // newRawUri carries the first path; the others are added as further items.
        ClipData picked = ClipData.newRawUri(null, Uri.fromFile(new File(pPaths[0])));
        for (int i = 1; i < pPaths.length; i++) {
            picked.addItem(new ClipData.Item(Uri.fromFile(new File(pPaths[i]))));
        }
        Intent result = new Intent();
        result.setClipData(picked);
        shadowOf(host.top()).receiveResult(picker, Activity.RESULT_OK, result);
        host.pump();
    }

    private void show(AppHost pHost, int pStep, String pWhat) throws Exception {
        String file = "target/screen-" + pStep + ".png";
        System.out.println("== " + pWhat + ": " + (pHost.top() == null ? "(app closed)"
                : pHost.away() ? "(another app in front)"
                : pHost.top().getClass().getSimpleName() + ", saved " + file));
        // A screenshot is saved only when one of the app's own screens is in front.
        if (pHost.top() != null && !pHost.away()) {
            pHost.screenshot(file);
            for (String text : pHost.texts()) {
                System.out.println("   " + text);
            }
        }
        for (String notification : pHost.notifications()) {
            System.out.println("   (notification: " + notification + ")");
        }
        // The counter outlives calls, so each intent sent out is printed once.
        for (; mOutsideShown < pHost.outside.size(); mOutsideShown++) {
            System.out.println("   (sent to another app: " + pHost.outside.get(mOutsideShown) + ")");
        }
    }
}
