package com.samsung.wifitransfer;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Android's part of running the app under Robolectric, used by the start command and the tests:
 * it starts the services and activities the app asks for (Robolectric only records those requests),
 * keeps the back stack, and lets a user tap, go back and look at the screen.
 */
public class AppHost {
    private final Application mApp = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> mStack = new ArrayList<>();
    private final Map<String, Service> mServices = new HashMap<>();
    /** Intents for other apps (file managers, pickers, viewers), in the order they were sent. */
    public final List<Intent> outside = new ArrayList<>();

    /** Starts the LAUNCHER activity, as the launcher does. */
    public AppHost launch() {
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
        while (changed) {
            changed = false;
            shadowOf(mApp.getMainLooper()).idle();
            Intent intent;
            while ((intent = shadowOf(mApp).getNextStartedService()) != null) {
                startService(intent);
                changed = true;
            }
            while ((intent = shadowOf(mApp).getNextStartedActivity()) != null) {
                start(intent);
                changed = true;
            }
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
        if (pIntent.getComponent() == null
                || !pIntent.getComponent().getPackageName().equals(mApp.getPackageName())) {
            outside.add(pIntent);
            return;
        }
        String name = pIntent.getComponent().getClassName();
        Activity top = top();
        if ((pIntent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            int found = -1;
            for (int i = 0; i < mStack.size(); i++) {
                if (mStack.get(i).get().getClass().getName().equals(name)) {
                    found = i;
                }
            }
            if (found >= 0) {
                // Standard launch mode: the found instance is recreated too; singleTop keeps it.
                boolean singleTop = isSingleTop(mStack.get(found).get());
                while (mStack.size() > found + (singleTop ? 1 : 0)) {
                    destroy(mStack.remove(mStack.size() - 1));
                }
                if (singleTop) {
                    newIntent(pIntent);
                    return;
                }
                top = top();
            }
        }
        if (top != null && top.getClass().getName().equals(name) && isSingleTop(top)) {
            newIntent(pIntent);
            return;
        }
        try {
            if (top != null) {
                mStack.get(mStack.size() - 1).pause();
            }
            ActivityController<? extends Activity> controller = Robolectric
                    .buildActivity(Class.forName(name).asSubclass(Activity.class), pIntent).setup();
            if (top != null) {
                mStack.get(mStack.size() - 1).stop();
            }
            mStack.add(controller);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private boolean isSingleTop(Activity pActivity) {
        try {
            return mApp.getPackageManager().getActivityInfo(pActivity.getComponentName(), 0).launchMode
                    == android.content.pm.ActivityInfo.LAUNCH_SINGLE_TOP;
        } catch (Exception e) {
            return false;
        }
    }

    private void newIntent(Intent pIntent) {
        ActivityController<? extends Activity> controller = mStack.get(mStack.size() - 1);
        controller.pause().newIntent(pIntent).resume();
    }

    private void close(int pIndex) {
        boolean wasTop = pIndex == mStack.size() - 1;
        ActivityController<? extends Activity> controller = mStack.remove(pIndex);
        if (wasTop) {
            controller.pause();
        }
        if (wasTop && !mStack.isEmpty()) {
            mStack.get(mStack.size() - 1).restart().start().resume();
        }
        controller.stop().destroy();
    }

    private void destroy(ActivityController<? extends Activity> pController) {
        pController.get().finish();
        pController.pause().stop().destroy();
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
            if (dialog.isShowing()) {
                dialog.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
            }
        } else {
            top().onBackPressed();
        }
        pump();
    }

    /** Taps the shown view (its text or description), dialog button or menu item that says pText. */
    public void tap(String pText) {
        View view = find(pText);
        if (view != null) {
            while (!view.isClickable() && view.getParent() instanceof View) {
                view = (View) view.getParent();
            }
            view.performClick();
        } else {
            MenuItem item = menuItem(pText);
            if (item == null) {
                throw new AssertionError("nothing on the screen says " + pText + ": " + texts());
            }
            top().onOptionsItemSelected(item);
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
        for (View root : roots()) {
            for (View view : all(root)) {
                CharSequence said = view instanceof TextView ? ((TextView) view).getText()
                        : view.getContentDescription();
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
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private List<View> roots() {
        List<View> roots = new ArrayList<>();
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
            canvas.drawColor(Color.argb(128, 0, 0, 0));
            canvas.translate((decor.getWidth() - dialogView.getWidth()) / 2f,
                    (decor.getHeight() - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream(pPath)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
