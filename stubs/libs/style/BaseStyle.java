// Stand-in for the toast library's style (not served): how a toast looks.
package style;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/** A toast's background and sizes; {@link #createView} builds the toast's view from them. */
public abstract class BaseStyle {

    public abstract Drawable createBackground(Context context);

    public abstract int getIconSize(Context context);

    public abstract float getTextSize(Context context);

    public abstract int getTitleSize(Context context);

    public View createView(Context context, CharSequence text) {
        TextView view = new TextView(context);
        view.setBackground(createBackground(context));
        view.setTextColor(Color.WHITE);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize(context));
        view.setGravity(Gravity.CENTER);
        int padding = getIconSize(context) / 2;
        view.setPadding(padding * 2, padding, padding * 2, padding);
        view.setText(text);
        return view;
    }
}
