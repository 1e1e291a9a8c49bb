package toast;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.StringRes;

import style.BaseStyle;

/**
 * Stand-in for the toast library: shows Android toasts, from any thread, drawn with the style the
 * application gives. The application calls {@link #init(Application, BaseStyle)} once before the
 * first toast.
 */
public final class ToastUtils {

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private static Application application;
    private static BaseStyle style;

    private ToastUtils() {}

    public static void init(Application app, BaseStyle toastStyle) {
        application = app;
        style = toastStyle;
    }

    public static void show(@StringRes int id) {
        show(context().getString(id));
    }

    /** An empty text shows nothing. */
    public static void show(CharSequence text) {
        Application app = context();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        Runnable toast = () -> {
            Toast shown = Toast.makeText(app, text, Toast.LENGTH_SHORT);
            if (style != null) {
                shown.setView(style.createView(app, text));
            }
            shown.show();
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            toast.run();
        } else {
            HANDLER.post(toast);
        }
    }

    private static Application context() {
        if (application == null) {
            throw new IllegalStateException("ToastUtils.init() has not been called");
        }
        return application;
    }
}
