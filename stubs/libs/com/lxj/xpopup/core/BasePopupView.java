/*
 * Stand-in for XPopup's BasePopupView (the XPopup library is not served by a registry). The popup
 * is a full-size overlay added over the activity's content (dimmed when popupInfo.hasShadowBg);
 * the layout from getImplLayoutId() is inflated once into a container that each popup type
 * places (centre, bottom, side drawer, under an anchor view). Back and touches outside the
 * container dismiss it when popupInfo allows; the XPopupCallback hooks are called. There are no
 * animations: show and dismiss take effect at once. It is a LifecycleOwner, resumed while shown
 * and destroyed with its activity, so it can host requests and coroutines.
 */
package com.lxj.xpopup.core;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.lxj.xpopup.interfaces.XPopupCallback;

public abstract class BasePopupView extends FrameLayout implements LifecycleOwner {

    private static final int SHADOW_COLOR = 0x7F000000;

    public PopupInfo popupInfo;

    private final LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);
    private final FrameLayout contentContainer;
    private boolean created;
    private boolean showing;

    public BasePopupView(@NonNull Context context) {
        super(context);
        contentContainer = new FrameLayout(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                super.onMeasure(limit(widthMeasureSpec, BasePopupView.this.getMaxWidth()),
                        limit(heightMeasureSpec, BasePopupView.this.getMaxHeight()));
            }
        };
        // Touches on the popup itself never count as outside.
        contentContainer.setClickable(true);
        addView(contentContainer);
        Activity activity = getActivity();
        if (activity instanceof LifecycleOwner) {
            ((LifecycleOwner) activity).getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    if (showing) detach();
                    if (lifecycleRegistry.getCurrentState() != Lifecycle.State.INITIALIZED) {
                        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
                    }
                }
            });
        }
    }

    private static int limit(int measureSpec, int max) {
        if (max <= 0) return measureSpec;
        int mode = MeasureSpec.getMode(measureSpec);
        int size = mode == MeasureSpec.UNSPECIFIED ? max : Math.min(MeasureSpec.getSize(measureSpec), max);
        return MeasureSpec.makeMeasureSpec(size, mode == MeasureSpec.EXACTLY ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
    }

    /** The popup's own layout, inflated into it before onCreate. */
    protected int getImplLayoutId() {
        return 0;
    }

    /** Called once, after the layout is inflated, before the popup first shows. */
    protected void onCreate() {
    }

    /** Upper bounds of the popup's size in pixels; 0 means none. */
    protected int getMaxWidth() {
        return 0;
    }

    protected int getMaxHeight() {
        return 0;
    }

    /** A fixed width in pixels; 0 leaves it to the layout. */
    protected int getPopupWidth() {
        return 0;
    }

    /**
     * Where the popup goes: overlay is this view's place in the activity's content (all of it by
     * default) and content is the container's place inside this view (centred by default).
     */
    protected void placePopup(ViewGroup root, FrameLayout.LayoutParams overlay, FrameLayout.LayoutParams content) {
        content.gravity = Gravity.CENTER;
    }

    public BasePopupView show() {
        Activity activity = getActivity();
        if (showing || activity == null || activity.isFinishing()
                || lifecycleRegistry.getCurrentState() == Lifecycle.State.DESTROYED) {
            return this;
        }
        if (popupInfo == null) popupInfo = new PopupInfo();
        XPopupCallback callback = popupInfo.xPopupCallback;
        if (!created) {
            created = true;
            if (getImplLayoutId() != 0) {
                LayoutInflater.from(getContext()).inflate(getImplLayoutId(), contentContainer, true);
            }
            onCreate();
            lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
            if (callback != null) callback.onCreated(this);
        }
        if (callback != null) callback.beforeShow(this);
        ViewGroup root = activity.findViewById(android.R.id.content);
        FrameLayout.LayoutParams overlay = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        FrameLayout.LayoutParams content = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The popup's layout fills the space it may have when its root asks to match its parent.
        ViewGroup.LayoutParams impl = contentContainer.getChildCount() > 0 ? contentContainer.getChildAt(0).getLayoutParams() : null;
        if (impl != null && impl.width == LayoutParams.MATCH_PARENT) content.width = LayoutParams.MATCH_PARENT;
        if (impl != null && impl.height == LayoutParams.MATCH_PARENT) content.height = LayoutParams.MATCH_PARENT;
        if (getPopupWidth() > 0) content.width = getPopupWidth();
        placePopup(root, overlay, content);
        contentContainer.setLayoutParams(content);
        setBackgroundColor(popupInfo.hasShadowBg ? SHADOW_COLOR : 0);
        root.addView(this, overlay);
        showing = true;
        // Back reaches the popup before its activity: it holds the focus, as the library's popups do.
        setFocusableInTouchMode(true);
        requestFocus();
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
        if (callback != null) callback.onShow(this);
        return this;
    }

    public void dismiss() {
        dismissWith(null);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (!showing || event.getKeyCode() != KeyEvent.KEYCODE_BACK) return super.dispatchKeyEvent(event);
        if (event.getAction() == KeyEvent.ACTION_UP) {
            XPopupCallback cb = popupInfo.xPopupCallback;
            if ((cb == null || !cb.onBackPressed(this)) && popupInfo.isDismissOnBackPressed) dismiss();
        }
        return true;
    }

    /** Dismisses the popup, then runs the given action. */
    public void dismissWith(Runnable runnable) {
        if (!showing) return;
        XPopupCallback callback = popupInfo.xPopupCallback;
        if (callback != null) callback.beforeDismiss(this);
        detach();
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        if (callback != null) callback.onDismiss(this);
        if (runnable != null) runnable.run();
    }

    private void detach() {
        showing = false;
        if (getParent() instanceof ViewGroup) ((ViewGroup) getParent()).removeView(this);
    }

    /** Only touches that no view of the popup took reach here: they are outside it. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!showing) return false;
        if (popupInfo.isClickThrough) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) onTouchOutside();
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) onTouchOutside();
        return true;
    }

    private void onTouchOutside() {
        if (popupInfo.xPopupCallback != null) popupInfo.xPopupCallback.onClickOutside(this);
        if (popupInfo.isDismissOnTouchOutside) dismiss();
    }

    private Activity getActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }
}
