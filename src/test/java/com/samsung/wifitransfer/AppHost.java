package com.samsung.wifitransfer;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.app.SystemServiceRegistry;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.IConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.IWifiManager;
import android.os.Environment;
import android.provider.Settings;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.rules.TestRule;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import com.samsung.wifitransfer.transfermodule.TransferOperation;
import com.samsung.wifitransfer.transfermodule.TransportManager;
import com.samsung.wifitransfer.userinterface.listeners.UTRBroadcastListener;
import com.samsung.wifitransfer.utils.UTRConstant;

import de.greenrobot.event.EventBus;
import wifidevice.StandInConnectivityManager;
import wifidevice.StandInWifiManager;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Android's part of running the app under Robolectric, used by the start command and the tests:
 * it starts the services and activities the app asks for (Robolectric only records those requests),
 * keeps the back stack, and lets a user tap, go back and look at the screen. A test holds it as a
 * {@code @Rule}, which puts Robolectric's own system services back after the test.
 */
public class AppHost implements TestRule {
    /**
     * Robolectric's own fetchers, put back after each test. They are captured once per JVM, before
     * any replacement.
     */
    private static Object sWifiFetcher;
    private static Object sConnectivityFetcher;
    private final Application mApp;
    /**
     * The back stack, bottom first; the last entry is the activity in front.
     */
    private final List<ActivityController<? extends Activity>> mStack = new ArrayList<>();
    /**
     * Keyed by class name, one instance per service as on Android, so a repeated start reaches the
     * same object's onStartCommand.
     */
    private final Map<String, Service> mServices = new HashMap<>();
    /** Intents for other apps (file managers, pickers, viewers), in the order they were sent. */
    public final List<Intent> outside = new ArrayList<>();
    /** The running processes with the app in front, while another app is in front; else null. */
    private List<ActivityManager.RunningAppProcessInfo> mAway;

    /**
     * A new process of the app on a phone whose Wi-Fi is the stand-in in stubs/wifidevice and whose
     * storage reports the real free space. Test classes and Start are @LazyApplication (see
     * package-info), so the application is created here, after the device is in place.
     */
    public AppHost() {
        // Order matters. Statics are reset first, because creating the application refills them.
        // The fetchers are replaced next, so any Wi-Fi or connectivity service fetched during
        // UTRApplication.onCreate is already replaced.
        newProcess();
        installWifiDevice();
        mApp = RuntimeEnvironment.getApplication();
        File storage = Environment.getExternalStorageDirectory();
        storage.mkdirs();
        setFreeSpace(storage.getUsableSpace());
        // A new phone has received no files yet.
        File[] received = new File(UTRConstant.APP_FOLDER).listFiles();
        // listFiles gives null when the folder does not exist yet.
        for (int i = 0; received != null && i < received.length; i++) {
            received[i].delete();
        }
    }

    /** The user switches airplane mode (1 on, 0 off) in the quick settings: the system's broadcast goes out. */
    public static void airplane(int pOn) {
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON, pOn);
        // The setting is written before the broadcast, so the receiver reads the new value.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED));
    }

    /** The free space of the storage that received files go to. */
    public static void setFreeSpace(long pBytes) {
        File storage = Environment.getExternalStorageDirectory();
        // Counts are in 4096-byte blocks, truncated to whole blocks and held as ints. For example,
        // 10,000 bytes is reported as 2 blocks, 8192 bytes, and the maximum is about 8 TiB.
        ShadowStatFs.registerStats(storage, (int) (storage.getTotalSpace() / 4096), (int) (pBytes / 4096),
                (int) (pBytes / 4096));
    }

    /** One test is one process: the app's process-wide state starts empty, as in a new process. */
    private static void newProcess() {
        // A process of its own: its id is not 0, the value the app reads as "none saved".
        ShadowProcess.setPid(4242);
        Class<?>[] holders = {UTREngine.class, UTRTransferEngine.class, TransportManager.class,
                UTRBroadcastListener.class, UTRService.class, UTRApplication.class, EventBus.class};
        for (Class<?> holder : holders) {
            for (Field field : holder.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers)) {
                    // Booleans are reset to false, other primitives to 0 and references to null.
                    // Final fields are left alone because they cannot be reassigned. Clearing
                    // EventBus's statics means the next getDefault() starts a bus without the last
                    // test's subscribers.
                    ReflectionHelpers.setStaticField(field, field.getType() == boolean.class ? (Object) false
                            : field.getType().isPrimitive() ? (Object) 0 : null);
                }
            }
        }
    }

    @Override
    public Statement apply(final Statement pBase, Description pDescription) {
        return new Statement() {
            @Override
            public void evaluate() throws Throwable {
                try {
                    // The cleanup runs in finally, so a failing test still stops the servers and
                    // restores the system services.
                    pBase.evaluate();
                } finally {
                    // The process ends: its servers, sender and notification task stop, so the
                    // next test's process finds 8001 and 8002 free and the task queue empty.
                    EventBus.getDefault().post(new TransferOperation.CallStopReceiver());
                    EventBus.getDefault().post(new TransferOperation.CallStopSender());
                    EventBus.getDefault().post(new TransferOperation.CallCancelNotificationProgressBar());
                    // With Robolectric's fetchers back, a test that does not use AppHost gets
                    // Robolectric's plain Wi-Fi and connectivity services.
                    Map<String, Object> fetchers = ReflectionHelpers.getStaticField(SystemServiceRegistry.class,
                            "SYSTEM_SERVICE_FETCHERS");
                    fetchers.put(Context.WIFI_SERVICE, sWifiFetcher);
                    fetchers.put(Context.CONNECTIVITY_SERVICE, sConnectivityFetcher);
                }
            }
        };
    }

    /** Android's system services for Wi-Fi and connectivity become the stand-ins of stubs/wifidevice. */
    private static void installWifiDevice() {
        Map<String, Object> fetchers = ReflectionHelpers.getStaticField(SystemServiceRegistry.class,
                "SYSTEM_SERVICE_FETCHERS");
        // Captured only once; a later capture would find the proxies installed by an earlier
        // instance that was not used as a rule.
        if (sWifiFetcher == null) {
            sWifiFetcher = fetchers.get(Context.WIFI_SERVICE);
            sConnectivityFetcher = fetchers.get(Context.CONNECTIVITY_SERVICE);
        }
        // Robolectric skips NetworkInfo's static initializer, whose map its constructor reads.
        EnumMap<NetworkInfo.DetailedState, NetworkInfo.State> states = new EnumMap<>(NetworkInfo.DetailedState.class);
        for (NetworkInfo.DetailedState state : NetworkInfo.DetailedState.values()) {
            String name = state.name();
            // State names that also exist in State map to themselves, the listed ones to
            // CONNECTING, and the rest to DISCONNECTED. For example, AUTHENTICATING gives
            // CONNECTING and FAILED gives DISCONNECTED.
            states.put(state, name.matches("CONNECTED|SUSPENDED|DISCONNECTING") ? NetworkInfo.State.valueOf(name)
                    : name.matches("CONNECTING|AUTHENTICATING|OBTAINING_IPADDR|VERIFYING_POOR_LINK|CAPTIVE_PORTAL_CHECK")
                    ? NetworkInfo.State.CONNECTING : NetworkInfo.State.DISCONNECTED);
        }
        ReflectionHelpers.setStaticField(NetworkInfo.class, "stateMap", states);
        // Shared by both fetchers, so the two managers are built together, once per AppHost: index
        // 0 holds Wi-Fi, index 1 connectivity.
        final Object[] device = new Object[2];
        fetchers.put(Context.WIFI_SERVICE, fetcher(device, 0));
        fetchers.put(Context.CONNECTIVITY_SERVICE, fetcher(device, 1));
    }

    private static Object fetcher(final Object[] pDevice, final int pWhich) {
        try {
            Class<?> type = Class.forName("android.app.SystemServiceRegistry$ServiceFetcher");
            final Method getService = type.getDeclaredMethod("getService", Class.forName("android.app.ContextImpl"));
            getService.setAccessible(true);
            return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, new InvocationHandler() {
                @Override
                public Object invoke(Object pProxy, Method pMethod, Object[] pArgs) throws Throwable {
                    if (!pMethod.getName().equals("getService")) {
                        // supportsFetchWithoutContext answers false, so getService is always given
                        // a context.
                        return pMethod.getName().equals("supportsFetchWithoutContext") ? false : null;
                    }
                    // Built on the first request for either service, around the binders of
                    // Robolectric's own managers.
                    if (pDevice[0] == null) {
                        Context context = (Context) pArgs[0];
                        // Connectivity is built first because the Wi-Fi manager takes it as an
                        // argument.
                        Object connectivity = getService.invoke(sConnectivityFetcher, context);
                        Object wifi = getService.invoke(sWifiFetcher, context);
                        pDevice[1] = new StandInConnectivityManager(context,
                                ReflectionHelpers.<IConnectivityManager>getField(connectivity, "mService"));
                        pDevice[0] = new StandInWifiManager(context,
                                ReflectionHelpers.<IWifiManager>getField(wifi, "mService"),
                                (StandInConnectivityManager) pDevice[1]);
                    }
                    return pDevice[pWhich];
                }
            });
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the LAUNCHER activity, as the launcher does. */
    public AppHost launch() {
        // The first pump hands on what the application's onCreate started, so UTRService exists
        // before the first screen.
        pump();
        start(mApp.getPackageManager().getLaunchIntentForPackage(mApp.getPackageName()));
        pump();
        return this;
    }

    public Activity top() {
        return mStack.isEmpty() ? null : mStack.get(mStack.size() - 1).get();
    }

    @SuppressWarnings("unchecked")
    public <T extends Service> T service(Class<T> pClass) {
        return (T) mServices.get(pClass.getName());
    }

    /** Runs what is due on the main thread and hands on every start and finish the app asked for. */
    public void pump() {
        boolean changed = true;
        // Repeats until a whole pass changes nothing, because a started activity may start a
        // service or finish another activity.
        while (changed) {
            changed = false;
            // A frame's time goes by, as on a phone: the first drawing pass (where the options
            // menu is made) and other frame callbacks run.
            shadowOf(mApp.getMainLooper()).idleFor(Duration.ofMillis(16));
            Intent intent;
            while ((intent = shadowOf(mApp).getNextStartedService()) != null) {
                startService(intent);
                changed = true;
            }
            while ((intent = shadowOf(mApp).getNextStartedActivity()) != null) {
                start(intent);
                changed = true;
            }
            // Runs from the top down, so removing entry i leaves the lower indices valid.
            for (int i = mStack.size() - 1; i >= 0; i--) {
                if (mStack.get(i).get().isFinishing()) {
                    close(i);
                    changed = true;
                }
            }
        }
    }

    private void startService(Intent pIntent) {
        try {
            String name = pIntent.getComponent().getClassName();
            Service service = mServices.get(name);
            if (service == null) {
                // Created only on the first start; later starts only call onStartCommand.
                service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), pIntent)
                        .create().get();
                mServices.put(name, service);
            }
            service.onStartCommand(pIntent, 0, mServices.size());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private void start(Intent pIntent) {
        // Implicit intents and intents for other packages are recorded, not launched.
        if (pIntent.getComponent() == null
                || !pIntent.getComponent().getPackageName().equals(mApp.getPackageName())) {
            outside.add(pIntent);
            return;
        }
        String name = pIntent.getComponent().getClassName();
        Activity top = top();
        // Must be read before mAway is cleared below.
        boolean wasAway = away();
        if (wasAway) {
            // The app comes back in front with the activity it starts.
            shadowOf((ActivityManager) mApp.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(mAway);
            mAway = null;
        }
        if ((pIntent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            int found = -1;
            // The last match, the one nearest the top, wins.
            for (int i = 0; i < mStack.size(); i++) {
                if (mStack.get(i).get().getClass().getName().equals(name)) {
                    found = i;
                }
            }
            if (found >= 0) {
                // Standard launch mode: the found instance is recreated too; singleTop keeps it.
                boolean singleTop = isSingleTop(mStack.get(found).get());
                // For example, with stack A,B,C and CLEAR_TOP to B: in standard mode C and B are
                // destroyed and a new B starts over A; in singleTop mode only C goes and B gets
                // onNewIntent.
                while (mStack.size() > found + (singleTop ? 1 : 0)) {
                    destroy(mStack.remove(mStack.size() - 1));
                }
                if (singleTop) {
                    newIntent(pIntent, wasAway);
                    return;
                }
                top = top();
            }
        }
        if (top != null && top.getClass().getName().equals(name) && isSingleTop(top)) {
            newIntent(pIntent, wasAway);
            return;
        }
        try {
            // Follows the device's order: the old top is paused, the new one is set up, then the
            // old one is stopped. When the app was away, home() has already stopped it.
            if (top != null && !wasAway) {
                mStack.get(mStack.size() - 1).pause();
            }
            ActivityController<? extends Activity> controller = Robolectric
                    .buildActivity(Class.forName(name).asSubclass(Activity.class), pIntent).setup();
            if (top != null && !wasAway) {
                mStack.get(mStack.size() - 1).stop();
            }
            mStack.add(controller);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The user presses Home: the app's screen is paused and stopped, and the launcher is in front. */
    public void home() {
        // The user has looked at the screen for a moment: the app's start-up work due a second
        // after launch (it saves its process id) is done.
        shadowOf(mApp.getMainLooper()).idleFor(Duration.ofSeconds(1));
        mStack.get(mStack.size() - 1).pause().stop();
        ActivityManager manager = (ActivityManager) mApp.getSystemService(Context.ACTIVITY_SERVICE);
        // Saved so that start() can restore it when the app comes back in front.
        mAway = manager.getRunningAppProcesses();
        ActivityManager.RunningAppProcessInfo launcher = new ActivityManager.RunningAppProcessInfo(
                "com.android.launcher", 1000, new String[]{"com.android.launcher"});
        List<ActivityManager.RunningAppProcessInfo> running = new ArrayList<>(mAway);
        // Index 0 is read as the process in front, so the launcher now comes before the app.
        running.add(0, launcher);
        shadowOf(manager).setProcesses(running);
        pump();
    }

    /** The app's notifications, each as "title: text". */
    public List<String> notifications() {
        List<String> shown = new ArrayList<>();
        for (Notification notification : shownNotifications()) {
            shown.add(notification.extras.getCharSequence(Notification.EXTRA_TITLE) + ": "
                    + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        return shown;
    }

    /** The user taps the app's notification whose text is pText: the system sends its intent. */
    public void tapNotification(String pText) throws Exception {
        for (Notification notification : shownNotifications()) {
            if (pText.contentEquals(notification.extras.getCharSequence(Notification.EXTRA_TEXT))) {
                notification.contentIntent.send();
                pump();
                return;
            }
        }
        throw new AssertionError("no notification says " + pText + ": " + notifications());
    }

    private List<Notification> shownNotifications() {
        return shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
    }

    /** Another app is in front: the app's screen is not shown. */
    public boolean away() {
        return mAway != null;
    }

    private boolean isSingleTop(Activity pActivity) {
        try {
            return mApp.getPackageManager().getActivityInfo(pActivity.getComponentName(), 0).launchMode
                    == android.content.pm.ActivityInfo.LAUNCH_SINGLE_TOP;
        } catch (Exception e) {
            // An activity that cannot be looked up is treated as standard launch mode.
            return false;
        }
    }

    private void newIntent(Intent pIntent, boolean pWasAway) {
        ActivityController<? extends Activity> controller = mStack.get(mStack.size() - 1);
        if (pWasAway) {
            // From stopped it is restarted after onNewIntent; from the front it is only paused
            // first.
            controller.newIntent(pIntent).restart().start().resume();
        } else {
            controller.pause().newIntent(pIntent).resume();
        }
    }

    private void close(int pIndex) {
        // Only finishing the top activity changes what is in front; a finished activity lower down
        // is just stopped and destroyed.
        boolean wasTop = pIndex == mStack.size() - 1;
        ActivityController<? extends Activity> controller = mStack.remove(pIndex);
        if (wasTop) {
            controller.pause();
        }
        if (wasTop && !mStack.isEmpty()) {
            // The activity below is resumed before the finished one is stopped, as on a device.
            mStack.get(mStack.size() - 1).restart().start().resume();
        }
        controller.stop().destroy();
    }

    private void destroy(ActivityController<? extends Activity> pController) {
        // finish() comes first so isFinishing() is true during the destroy callbacks.
        pController.get().finish();
        pController.pause().stop().destroy();
    }

    /** The top activity is recreated, as on a rotation: its saved state goes to the new one. */
    public void recreate() {
        mStack.get(mStack.size() - 1).recreate();
        pump();
    }

    /** Hands an activity result back to the top activity, as the other app would. */
    public void result(int pResultCode, Intent pData) {
        shadowOf(top()).receiveResult(shadowOf(top()).getNextStartedActivityForResult().intent,
                pResultCode, pData);
        pump();
    }

    public void back() {
        Dialog dialog = dialog();
        if (dialog != null) {
            // As the phone does: the key reaches the dialog's key listener, then onBackPressed.
            dialog.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
            // The up event is sent only if the dialog is still showing, since the down event may
            // already have dismissed it.
            if (dialog.isShowing()) {
                dialog.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
            }
        } else {
            top().onBackPressed();
        }
        pump();
    }

    /**
     * Taps the shown view (its text or description), dialog button or menu item that says pText. As
     * on a phone, a dialog in front takes every tap, and what is not enabled takes none.
     */
    public void tap(String pText) {
        // All roots are searched first, so a text shown only behind a dialog is found but, below,
        // not tapped.
        if (find(pText) == null && menuItem(pText) == null) {
            throw new AssertionError("nothing on the screen says " + pText + ": " + texts());
        }
        View view = find(pText, roots().subList(0, 1));
        if (view != null) {
            // Climbs to the nearest clickable ancestor, such as the row that holds a TextView.
            while (!view.isClickable() && view.getParent() instanceof View) {
                view = (View) view.getParent();
            }
            if (view.isEnabled()) {
                view.performClick();
            }
        } else if (dialog() == null && menuItem(pText).isEnabled()) {
            top().onOptionsItemSelected(menuItem(pText));
        }
        pump();
    }

    /** The item of the screen's toolbar menu (shown or in its overflow) titled pText. */
    private MenuItem menuItem(String pText) {
        for (View root : roots()) {
            for (View view : all(root)) {
                if (view instanceof Toolbar) {
                    Menu menu = ((Toolbar) view).getMenu();
                    for (int i = 0; i < menu.size(); i++) {
                        if (pText.contentEquals(menu.getItem(i).getTitle())) {
                            return menu.getItem(i);
                        }
                    }
                }
            }
        }
        return null;
    }

    public View find(String pText) {
        return find(pText, roots());
    }

    private static View find(String pText, List<View> pRoots) {
        for (View root : pRoots) {
            for (View view : all(root)) {
                CharSequence said = view instanceof TextView ? ((TextView) view).getText()
                        : view.getContentDescription();
                // Matches the whole text, case-insensitively. Hidden views are skipped, and a
                // TextView matches only on its text.
                if (view.isShown() && said != null && pText.equalsIgnoreCase(said.toString())) {
                    return view;
                }
            }
        }
        return null;
    }

    private static List<View> all(View pView) {
        List<View> views = new ArrayList<>();
        views.add(pView);
        // Breadth-first over a list that grows while it is read; an index loop avoids the
        // ConcurrentModificationException a for-each would throw.
        for (int i = 0; i < views.size(); i++) {
            if (views.get(i) instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) views.get(i);
                for (int j = 0; j < group.getChildCount(); j++) {
                    views.add(group.getChildAt(j));
                }
            }
        }
        return views;
    }

    /** The dialog in front, if one is showing. */
    public Dialog dialog() {
        // Only the most recent dialog is seen, not an older one still showing beneath it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        // While another app is in front nothing is visible, so finds and taps see nothing.
        if (away()) {
            return roots;
        }
        // The dialog goes first, so while it is showing it is roots().get(0).
        if (dialog() != null) {
            roots.add(dialog().getWindow().getDecorView());
        }
        if (top() != null) {
            roots.add(top().getWindow().getDecorView());
        }
        return roots;
    }

    /** The texts shown on the screen, dialog first. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        for (View root : roots()) {
            for (View view : all(root)) {
                if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
                    texts.add(((TextView) view).getText().toString());
                }
            }
        }
        return texts;
    }

    /** Draws the screen, with a showing dialog over it, into a PNG file. */
    public void screenshot(String pPath) throws Exception {
        View decor = top().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        if (dialog() != null) {
            View dialogView = dialog().getWindow().getDecorView();
            // A half-transparent black layer dims the screen, and the dialog is drawn centred over
            // it.
            canvas.drawColor(Color.argb(128, 0, 0, 0));
            canvas.translate((decor.getWidth() - dialogView.getWidth()) / 2f,
                    (decor.getHeight() - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream(pPath)) {
            // PNG is lossless, so the quality value is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
