package toast;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.StringRes;

/**
 * Stand-in for the toast library: shows plain Android toasts, from any thread. The application
 * calls {@link #init(Application)} once before the first toast.
 */
public final class ToastUtils {

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private static Application application;

    private ToastUtils() {}

    public static void init(Application app) {
        application = app;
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
        Runnable toast = () -> Toast.makeText(app, text, Toast.LENGTH_SHORT).show();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            toast.run();
        } else {
            HANDLER.post(toast);
        }
    }

    private static Application context() {
        if (application == null) {
            throw new IllegalStateException("ToastUtils.init(Application) has not been called");
        }
        return application;
    }
}
