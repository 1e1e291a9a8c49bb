package action;

import android.view.View;

import androidx.annotation.IdRes;

import com.cyvilio.app.other.ClickThrottle;

import aop.SingleClick;

/**
 * Binds clicks of views, found by id or given directly, to a host that handles them in
 * {@link #onClick(View)}. Activities, fragments, dialog builders and popups implement it.
 */
public interface ClickBindable extends View.OnClickListener {

    <V extends View> V findViewById(@IdRes int id);

    default void setOnClickListener(@IdRes int... ids) {
        bindClickIds(this, ids);
    }

    default void setOnClickListener(View... views) {
        bindClickViews(this, views);
    }

    default void bindClickIds(View.OnClickListener listener, @IdRes int... ids) {
        ClickHelper.bindClickIds(this, listener, ids);
    }

    default void bindClickViews(View.OnClickListener listener, View... views) {
        ClickHelper.bindClickViews(this, listener, views);
    }

    @Override
    default void onClick(View view) {}

    final class ClickHelper {

        private ClickHelper() {}

        /** An id that the host does not hold is skipped. */
        public static void bindClickIds(ClickBindable host, View.OnClickListener listener, @IdRes int[] ids) {
            for (int id : ids) {
                bindClickViews(host, listener, new View[]{host.findViewById(id)});
            }
        }

        /**
         * A null view is skipped. Clicks handed to the host's own onClick are dropped while
         * {@link ClickThrottle} calls them a double click, when that onClick is {@link SingleClick}.
         */
        public static void bindClickViews(ClickBindable host, View.OnClickListener listener, View[] views) {
            View.OnClickListener target = listener != host ? listener : view -> {
                if (!isSingleClick(host) || !ClickThrottle.INSTANCE.isDoubleClick()) {
                    host.onClick(view);
                }
            };
            for (View view : views) {
                if (view != null) {
                    view.setOnClickListener(target);
                }
            }
        }

        private static boolean isSingleClick(ClickBindable host) {
            try {
                return host.getClass().getMethod("onClick", View.class).isAnnotationPresent(SingleClick.class);
            } catch (NoSuchMethodException e) {
                return false;
            }
        }

        public static void bindIds(ClickBindable host, @IdRes int[] ids) {
            bindClickIds(host, host, ids);
        }

        public static void bindViews(ClickBindable host, View[] views) {
            bindClickViews(host, host, views);
        }
    }
}
