/*
 * Gives every screen the same start-up order and shared helpers. onCreate calls initActivity,
 * which sets the layout, finds the first TitleBar under the content view and listens to it, and
 * styles the status bar. It then calls the subclass's initView and initData, in that order.
 * Main-thread posts share one static Handler but are tagged with the activity, so onDestroy drops
 * only this screen's pending work. startActivityForResult with a callback picks a free request
 * code, stores the callback under it, and onActivityResult takes it out again and calls it.
 */
package base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.LayoutRes;
import androidx.appcompat.app.AppCompatActivity;

import com.gyf.immersionbar.ImmersionBar;
import com.hjq.bar.OnTitleBarListener;
import com.hjq.bar.TitleBar;

import action.ClickBindable;
import callback.OnHttpListener;
import toast.ToastUtils;

/**
 * The base of every screen: sets the layout, listens to its title bar, styles the status bar, then
 * runs {@link #initView()} and {@link #initData()}. It binds clicks to {@link #onClick(View)},
 * hosts the screen's requests, and delivers activity results to callbacks.
 */
public abstract class BaseActivity extends AppCompatActivity
        implements ClickBindable, OnTitleBarListener, OnHttpListener {

    /**
     * Shared by every instance; each post carries its activity as the token, which is what lets
     * onDestroy remove one screen's runnables and leave the others queued.
     */
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    /**
     * Callbacks waiting for a result, keyed by the request code they were started with; an entry
     * lives from startActivityForResult until its result arrives.
     */
    private final SparseArray<OnActivityCallback> activityCallbacks = new SparseArray<>();
    /**
     * The code handed out last; the next search starts just after it, so codes still waiting are
     * not reused soon.
     */
    private int lastRequestCode;
    private TitleBar titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so the window exists before the layout is set.
        initActivity();
    }

    protected void initActivity() {
        // A layout id of 0 skips the content view, the title bar and the status bar styling, but
        // initView and initData still run.
        if (getLayoutId() != 0) {
            setContentView(getLayoutId());
            // The search starts at the platform content container, which holds the screen's
            // layout, so it finds a title bar placed anywhere in that layout.
            titleBar = findTitleBar(findViewById(android.R.id.content));
            if (titleBar != null) {
                titleBar.setOnTitleBarListener(this);
            }
            // Called only after titleBar is found, because createStatusBarConfig keeps the bar
            // clear of the status bar only when titleBar is set.
            createStatusBarConfig().init();
        }
        // initView runs before initData, so data loading can rely on views found in initView.
        initView();
        initData();
    }

    /** The layout of the screen; 0 sets none. */
    @LayoutRes
    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initData();

    /** The first title bar in the view tree, or null. */
    static TitleBar findTitleBar(View view) {
        // Depth first, visiting children in index order, so the first title bar in layout order
        // wins over any deeper or later one.
        if (view instanceof TitleBar) {
            return (TitleBar) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TitleBar found = findTitleBar(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Dark status bar text over the screen, with the title bar kept clear of the status bar. */
    protected ImmersionBar createStatusBarConfig() {
        ImmersionBar bar = ImmersionBar.with(this).statusBarDarkFont(true);
        // Without a title bar only the dark font is applied; with one, the library also keeps that
        // bar clear of the status bar.
        return titleBar == null ? bar : bar.titleBar(titleBar);
    }

    public Context getContext() {
        return this;
    }

    @Override
    public void setTitle(CharSequence title) {
        // Sets both the window title and the title bar text, so either one shows the same title.
        super.setTitle(title);
        if (titleBar != null) {
            titleBar.setTitle(title);
        }
    }

    public void setTitleIcon(Drawable drawable) {
        if (titleBar != null) {
            titleBar.getTitleView().setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }
    }

    @Override
    public void onLeftClick(TitleBar titleBar) {
        // The title bar's left button behaves like the back key.
        onBackPressed();
    }

    public void hideKeyboard(View view) {
        // A null view is ignored, because its window token is needed to hide the keyboard.
        if (view == null) {
            return;
        }
        InputMethodManager manager = getSystemService(InputMethodManager.class);
        if (manager != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public boolean post(Runnable runnable) {
        return postDelayed(runnable, 0);
    }

    /** Runs on the main thread after the delay, unless this screen is destroyed first. */
    public boolean postDelayed(Runnable runnable, long delayMillis) {
        // Negative delays become 0. Example: postDelayed(r, -50) runs r as soon as the main thread
        // is free, still tagged with this activity.
        return HANDLER.postAtTime(runnable, this, SystemClock.uptimeMillis() + Math.max(0, delayMillis));
    }

    /** The intent extra under the key, of whatever type it was put as. */
    @SuppressWarnings({"unchecked", "deprecation"})
    public <T> T getExtra(String key) {
        Bundle extras = getIntent().getExtras();
        // The cast is unchecked: a caller expecting the wrong type gets a ClassCastException where
        // it assigns the result, not here.
        return extras == null ? null : (T) extras.get(key);
    }

    public String getString(String key) {
        return getIntent().getStringExtra(key);
    }

    public interface OnActivityCallback {
        void onActivityResult(int resultCode, Intent data);
    }

    @SuppressWarnings("deprecation")
    public void startActivityForResult(Intent intent, OnActivityCallback callback) {
        // Codes stay within 16 bits, the range FragmentActivity accepts. 0 and codes still waiting
        // are skipped; example: after 0xFFFF the mask gives 0, which is skipped, so the next code
        // is 1.
        do {
            lastRequestCode = (lastRequestCode + 1) & 0xFFFF;
        } while (lastRequestCode == 0 || activityCallbacks.get(lastRequestCode) != null);
        activityCallbacks.put(lastRequestCode, callback);
        // Calls the platform overload with the chosen code; the result comes back through
        // onActivityResult below.
        startActivityForResult(intent, lastRequestCode);
    }

    public void openActivity(Class<? extends Activity> clazz, OnActivityCallback callback) {
        startActivityForResult(new Intent(this, clazz), callback);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes this class did not hand out go to super, so plain startActivityForResult calls and
        // fragment results still arrive.
        OnActivityCallback callback = activityCallbacks.get(requestCode);
        if (callback == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        // The entry is removed before the callback runs, so its code is free again, and a new
        // request started from inside the callback keeps its own entry.
        activityCallbacks.remove(requestCode);
        callback.onActivityResult(resultCode, data);
    }

    @Override
    public void onHttpFail(Exception e) {
        // A null exception or a null message passes null to the toast.
        ToastUtils.show(e == null ? null : e.getMessage());
    }

    @Override
    protected void onDestroy() {
        // Removes this screen's pending posts before the activity is torn down, so none of them
        // runs against a destroyed screen.
        HANDLER.removeCallbacksAndMessages(this);
        super.onDestroy();
    }
}
