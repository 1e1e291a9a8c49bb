package driver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.viewpager.widget.ViewPager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * Plays the part of Android's activity manager under Robolectric: it starts the activities the app
 * asks for, closes the ones that finish (handing their result back), and lets time pass on the
 * main looper so that answers from the server and delayed posts arrive. The start driver and the
 * tests use it to go from screen to screen as a person would.
 */
public final class Screens {

    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final Application application = RuntimeEnvironment.getApplication();
    private final List<Intent> outside = new ArrayList<>();

    /**
     * Starts the app's launcher activity, a few seconds after the device's start as on a phone,
     * follows what it does at once, and returns the launcher activity.
     */
    public Activity launch() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent intent = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        if (intent == null) {
            throw new IllegalStateException("The manifest has no launcher activity");
        }
        open(intent);
        Activity launcher = current();
        follow();
        return launcher;
    }

    /** Starts an activity as startActivity would, and follows what it does at once. */
    public Activity start(Intent intent) {
        open(intent);
        follow();
        return current();
    }

    /** What the app handed to other apps (a web address to a browser...), the first first. */
    public List<Intent> outside() {
        return outside;
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.peek().get();
    }

    /** Lets this much time pass, in small steps, running what the main looper gets meanwhile. */
    public void run(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            ShadowLooper looper = shadowOf(Looper.getMainLooper());
            looper.idleFor(Duration.ofMillis(20));
            frame();
            follow();
            sleep(20);
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
        follow();
    }

    /** Runs until the condition holds or the time is up; says whether it held. */
    public boolean runUntil(long millis, java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            run(20);
            if (condition.getAsBoolean()) {
                return true;
            }
        }
        return condition.getAsBoolean();
    }

    public void back() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            dialog.onBackPressed();
        } else if (current() != null) {
            // The key goes through the window first, to a popup over the activity.
            for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                current().dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
            }
        }
        run(50);
    }

    /** The views to look in, front first: the current activity's showing dialog, then the activity. */
    public List<View> roots() {
        List<View> roots = new ArrayList<>();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != null
                && activityOf(dialog.getContext()) == current()) {
            roots.add(dialog.getWindow().getDecorView());
        }
        if (current() != null) {
            roots.add(current().getWindow().getDecorView());
        }
        return roots;
    }

    /** A shown view with this id name (as in R.id) or, failing that, showing this text. */
    public View find(String idOrText) {
        int id = application.getResources().getIdentifier(idOrText, "id", application.getPackageName());
        for (View root : roots()) {
            View byId = id == 0 ? null : findShown(root, id);
            if (byId != null) {
                return byId;
            }
        }
        for (boolean exact : new boolean[] {true, false}) {
            for (View root : roots()) {
                View byText = findText(root, idOrText, exact);
                if (byText != null) {
                    return byText;
                }
            }
        }
        return null;
    }

    /**
     * What drawing a frame does for views that scroll on their own: nothing draws here, so a pager
     * moving to another page (setCurrentItem scrolls smoothly) would stop where it started.
     */
    private void frame() {
        for (View root : roots()) {
            computeScroll(root);
        }
    }

    private static void computeScroll(View view) {
        view.computeScroll();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                computeScroll(group.getChildAt(i));
            }
        }
    }

    /** Clicks the view, or the nearest clickable view holding it. */
    public void tap(String idOrText) {
        View view = find(idOrText);
        if (view == null) {
            throw new IllegalArgumentException("No shown view " + idOrText);
        }
        View target = view;
        while (!target.isClickable() && target.getParent() instanceof View) {
            if (target.getParent() instanceof AdapterView) {
                // A row of a list: the list hears the click on its item.
                AdapterView<?> list = (AdapterView<?>) target.getParent();
                int position = list.getPositionForView(target);
                list.performItemClick(target, position, list.getItemIdAtPosition(position));
                run(50);
                return;
            }
            target = (View) target.getParent();
        }
        (target.isClickable() ? target : view).performClick();
        run(50);
    }

    public void type(String idOrText, String text) {
        View view = find(idOrText);
        if (!(view instanceof TextView)) {
            throw new IllegalArgumentException("No shown text field " + idOrText);
        }
        view.requestFocus();
        ((TextView) view).setText(text);
        run(20);
    }

    /** The texts shown now, front window first, one a line. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        for (TextView view : shown(TextView.class)) {
            if (view.getText() != null && view.getText().length() > 0) {
                texts.add(view.getText().toString());
            }
        }
        return texts;
    }

    /** The shown views of this type, front window first, each before the views it holds. */
    public <T> List<T> shown(Class<T> type) {
        List<T> found = new ArrayList<>();
        for (View root : roots()) {
            collect(root, type, found);
        }
        return found;
    }

    private void open(Intent intent) {
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction()) && current() != null) {
            // The system's permission prompt: the person allows what the app asks for.
            ShadowActivity.PermissionsRequest request = shadowOf(current()).getLastRequestedPermission();
            shadowOf(application).grantPermissions(request.requestedPermissions);
            current().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[request.requestedPermissions.length]);
            return;
        }
        ComponentName component = intent.getComponent();
        if (component == null) {
            intent.setPackage(application.getPackageName());
            component = intent.resolveActivity(application.getPackageManager());
            if (component == null) {
                // Another app's (a browser's): it opens outside the app, which stays as it is.
                outside.add(intent.setPackage(null));
                System.out.println("opened outside the app: " + intent);
                return;
            }
        }
        ActivityController<? extends Activity> existing = null;
        for (ActivityController<? extends Activity> controller : stack) {
            if (controller.get().getComponentName().equals(component)) {
                existing = controller;
                break;
            }
        }
        if (existing != null && (launchMode(component) == ActivityInfo.LAUNCH_SINGLE_TASK
                || (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0)) {
            // Brought to the front with the new intent: what stood above it closes.
            if (stack.peek() == existing) {
                existing.newIntent(intent);
                return;
            }
            while (stack.peek() != existing) {
                end(stack.pop());
            }
            existing.newIntent(intent).restart().resume();
            return;
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) {
                end(stack.pop());
            }
        } else if (!stack.isEmpty()) {
            stack.peek().pause().stop();
        }
        Class<? extends Activity> type;
        try {
            type = Class.forName(component.getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        stack.push(controller);
        controller.setup();
    }

    /** Ends an activity: the shown one is paused and stopped first, one behind it only destroyed. */
    private void end(ActivityController<? extends Activity> controller) {
        Activity activity = controller.get();
        if (activity.isDestroyed()) {
            return;
        }
        Lifecycle.State state = ((LifecycleOwner) activity).getLifecycle().getCurrentState();
        if (state.isAtLeast(Lifecycle.State.RESUMED)) {
            controller.pause();
        }
        if (state.isAtLeast(Lifecycle.State.STARTED)) {
            controller.stop();
        }
        controller.destroy();
    }

    private int launchMode(ComponentName component) {
        try {
            return application.getPackageManager().getActivityInfo(component, 0).launchMode;
        } catch (PackageManager.NameNotFoundException e) {
            return ActivityInfo.LAUNCH_MULTIPLE;
        }
    }

    /** Starts what was asked for and closes what finished, until nothing changes. */
    private void follow() {
        boolean changed = true;
        while (changed) {
            changed = false;
            Intent next = shadowOf(application).getNextStartedActivity();
            if (next != null) {
                open(next);
                changed = true;
                continue;
            }
            for (ActivityController<? extends Activity> controller : new ArrayList<>(stack)) {
                if (controller.get().isFinishing() || controller.get().isDestroyed()) {
                    close(controller);
                    changed = true;
                }
            }
        }
    }

    private void close(ActivityController<? extends Activity> controller) {
        boolean top = stack.peek() == controller;
        stack.remove(controller);
        Activity closing = controller.get();
        end(controller);
        if (top && !stack.isEmpty()) {
            ActivityController<? extends Activity> below = stack.peek();
            try {
                shadowOf(below.get()).receiveResult(closing.getIntent(),
                        shadowOf(closing).getResultCode(), shadowOf(closing).getResultIntent());
            } catch (RuntimeException notForResult) {
                // It was not started for a result.
            }
            below.restart().resume();
        }
    }

    /** An activity's context under its wrappers (a dialog's theme), or null. */
    private static Activity activityOf(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    /** A page of a pager other than the one shown: pagers lay those out beside the screen. */
    private static boolean besideScreen(ViewGroup parent, View child) {
        if (!(parent instanceof ViewPager) || parent.getWidth() == 0) {
            return false;
        }
        int left = child.getLeft() - parent.getScrollX();
        return left >= parent.getWidth() || left + child.getWidth() <= 0;
    }

    private static View findShown(View view, int id) {
        if (!view.isShown()) {
            return null;
        }
        if (view.getId() == id) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                View found = besideScreen(group, child) ? null : findShown(child, id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View findText(View view, String text, boolean exact) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                View found = besideScreen(group, child) ? null : findText(child, text, exact);
                if (found != null) {
                    return found;
                }
            }
        }
        if (view instanceof TextView) {
            for (CharSequence shown : new CharSequence[] {((TextView) view).getText(), ((TextView) view).getHint()}) {
                // As dump prints it: a line break reads as a space.
                String line = shown == null ? null : shown.toString().replace('\n', ' ').trim();
                if (line != null && (exact ? line.equals(text) : line.contains(text))) {
                    return view;
                }
            }
        }
        return null;
    }

    private static <T> void collect(View view, Class<T> type, List<T> found) {
        if (!view.isShown()) {
            return;
        }
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (!besideScreen(group, group.getChildAt(i))) {
                    collect(group.getChildAt(i), type, found);
                }
            }
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
