package action;

import android.graphics.drawable.Drawable;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.cyvilio.app.widget.StatusLayout;
import com.kes.exe.mooex.R;

/**
 * Loading, empty, error and custom states shown over a screen's content through the
 * {@link StatusLayout} the screen provides. A screen without one shows nothing.
 */
public interface StatusActions {

    StatusLayout getStatusView();

    default void showLoading() {
        showLoading(0);
    }

    /** Shows the loading state with the given icon; 0 shows the spinner alone. */
    default void showLoading(@DrawableRes int id) {
        StatusLayout layout = getStatusView();
        if (layout != null) {
            layout.showLoading(id);
        }
    }

    default void showContent() {
        StatusLayout layout = getStatusView();
        if (layout != null) {
            layout.showContent();
        }
    }

    default void showEmpty() {
        showLayout(R.drawable.status_empty_ic, R.string.status_layout_no_data, null);
    }

    /** Shows the error state; its retry button calls the listener. */
    default void showError(StatusLayout.ReloadListener listener) {
        showLayout(R.drawable.status_error_ic, R.string.status_layout_error_request, listener);
    }

    default void showLayout(@DrawableRes int drawableId, @StringRes int stringId,
                            StatusLayout.ReloadListener listener) {
        StatusLayout layout = getStatusView();
        if (layout == null) {
            return;
        }
        showLayout(ContextCompat.getDrawable(layout.getContext(), drawableId),
                layout.getContext().getString(stringId), listener);
    }

    default void showLayout(Drawable drawable, CharSequence hint, StatusLayout.ReloadListener listener) {
        StatusLayout layout = getStatusView();
        if (layout != null) {
            layout.show(drawable, hint, listener);
        }
    }
}
