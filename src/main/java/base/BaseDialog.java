/*
 * A dialog that fans its one platform dismiss event out to any number of listeners, and a builder
 * that makes it. The dialog registers itself as its own dismiss listener and, on dismissal, calls
 * each added OnDismissListener with itself. The Builder collects a content view, gravity,
 * cancelability and dismiss listeners, builds the dialog on the first show, and keeps showing that
 * same instance afterwards.
 */
package base;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatDialog;

import java.util.ArrayList;
import java.util.List;

import action.ClickBindable;

/**
 * A dialog built by a {@link Builder}, telling {@link OnDismissListener}s when it goes away.
 */
public class BaseDialog extends AppCompatDialog implements DialogInterface.OnDismissListener {

    /**
     * Listeners in the order added; the same listener added twice is called twice.
     */
    private final List<OnDismissListener> dismissListeners = new ArrayList<>();

    public BaseDialog(Context context) {
        super(context);
        // The dialog is its own platform listener; a later setOnDismissListener call would replace
        // it, and the added listeners would no longer hear dismissals.
        super.setOnDismissListener(this);
    }

    public void addOnDismissListener(OnDismissListener listener) {
        dismissListeners.add(listener);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Iterates over a copy, so a listener that adds another during dismissal does not break
        // the loop.
        for (OnDismissListener listener : new ArrayList<>(dismissListeners)) {
            listener.onDismiss(this);
        }
    }

    public interface OnDismissListener {
        void onDismiss(BaseDialog dialog);
    }

    /** Told when a dialog has run its course, such as a tip that has been shown long enough. */
    public interface OnFinishListener {
        void onFinish(BaseDialog dialog);
    }

    /**
     * Builds a {@link BaseDialog} from a layout. The dialog is made on the first {@link #show()};
     * clicks bound through {@link ClickBindable} reach {@link #onClick(View)}.
     */
    @SuppressWarnings("unchecked")
    public static class Builder<B extends Builder<?>> implements ClickBindable {

        /**
         * The context both for inflating layouts and for the dialog that build makes.
         */
        private final Context context;
        /**
         * Kept here as well as on the dialog, because the dialog does not exist until the first
         * show.
         */
        private final List<OnDismissListener> dismissListeners = new ArrayList<>();
        private View contentView;
        /**
         * Null until the first show; then reused, so later setter calls (other than dismiss
         * listeners) do not reach it.
         */
        private BaseDialog dialog;
        private int gravity = Gravity.CENTER;
        /**
         * Controls both the back key and taps outside the dialog.
         */
        private boolean cancelable = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Context getContext() {
            return context;
        }

        public String getString(@StringRes int id) {
            return context.getString(id);
        }

        public B setLayoutId(@LayoutRes int id) {
            // Inflating into a throwaway FrameLayout without attaching lets the layout's root keep
            // the layout params its XML declares.
            return setContentView(LayoutInflater.from(context).inflate(id, new FrameLayout(context), false));
        }

        public B setContentView(View view) {
            contentView = view;
            // The unchecked cast returns the subclass type, so chained setters on a subclass
            // builder keep its own methods in reach.
            return (B) this;
        }

        public View getContentView() {
            return contentView;
        }

        @Override
        public <V extends View> V findViewById(@IdRes int id) {
            return contentView == null ? null : contentView.findViewById(id);
        }

        public B setGravity(int gravity) {
            this.gravity = gravity;
            return (B) this;
        }

        public B setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return (B) this;
        }

        public B addOnDismissListener(OnDismissListener listener) {
            dismissListeners.add(listener);
            // A listener added after the first show also reaches the dialog already made.
            if (dialog != null) {
                dialog.addOnDismissListener(listener);
            }
            return (B) this;
        }

        protected BaseDialog build() {
            BaseDialog dialog = new BaseDialog(context);
            // The content view is read here, so it must be set before the first show.
            dialog.setContentView(contentView);
            dialog.setCancelable(cancelable);
            // Cancelable also decides whether a tap outside dismisses.
            dialog.setCanceledOnTouchOutside(cancelable);
            Window window = dialog.getWindow();
            // getWindow can return null, in which case the gravity is not applied.
            if (window != null) {
                window.setGravity(gravity);
            }
            // Listeners gathered before building are copied onto the new dialog in order.
            for (OnDismissListener listener : dismissListeners) {
                dialog.addOnDismissListener(listener);
            }
            return dialog;
        }

        /** The dialog this builder made, or null before the first show. */
        public BaseDialog getItem() {
            return dialog;
        }

        public BaseDialog show() {
            // Builds only once, so show, dismissDialog and show again redisplay the same dialog.
            if (dialog == null) {
                dialog = build();
            }
            dialog.show();
            return dialog;
        }

        public boolean isShowing() {
            return dialog != null && dialog.isShowing();
        }

        public void dismissDialog() {
            if (dialog != null) {
                dialog.dismiss();
            }
        }

        public boolean postDelayed(Runnable runnable, long delayMillis) {
            // Runs on the content view's queue; returns false, posting nothing, when no content
            // view is set.
            return contentView != null && contentView.postDelayed(runnable, delayMillis);
        }
    }
}
