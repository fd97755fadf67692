package com.samsung.wifitransfer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command: runs the app in its host, Robolectric. The application from the manifest,
 * the service it starts and the LAUNCHER activity come up as on a phone; then each comma-separated
 * step of the property "steps" is what a user does (the text of a view or menu item to tap,
 * "Navigate up", or "back"). After each step the screen is saved as target/screen-N.png and its
 * texts are printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Start {
    public static void main(String[] pArgs) {
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Rule
    public final AppHost host = new AppHost();

    @Test
    public void run() throws Exception {
        host.launch();
        show(host, 0, "start");
        String steps = System.getProperty("steps", "");
        String[] sSteps = steps.isEmpty() ? new String[0] : steps.split(",");
        for (int i = 0; i < sSteps.length; i++) {
            if (sSteps[i].equalsIgnoreCase("back")) {
                host.back();
            } else {
                host.tap(sSteps[i]);
            }
            show(host, i + 1, sSteps[i]);
        }
    }

    private static void show(AppHost pHost, int pStep, String pWhat) throws Exception {
        String file = "target/screen-" + pStep + ".png";
        System.out.println("== " + pWhat + ": " + (pHost.top() == null ? "(app closed)"
                : pHost.top().getClass().getSimpleName() + ", saved " + file));
        if (pHost.top() != null) {
            pHost.screenshot(file);
            for (String text : pHost.texts()) {
                System.out.println("   " + text);
            }
        }
        for (android.content.Intent intent : pHost.outside) {
            System.out.println("   (sent to another app: " + intent + ")");
        }
        pHost.outside.clear();
    }
}
