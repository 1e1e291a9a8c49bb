package com.hjq.bar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.kes.exe.mooex.R;

/**
 * Stand-in for the title bar library: a bar with a left view, a centred title and a right view,
 * each a TextView that may carry an icon, reporting clicks to an {@link OnTitleBarListener}.
 * Layout attributes (R.styleable.TitleBar): title, leftTitle, leftIcon, rightTitle, rightIcon.
 * Without leftTitle or leftIcon the left view shows a back mark; leftIcon="@null" hides it.
 */
public class TitleBar extends FrameLayout implements View.OnClickListener {

    /** An icon given as "@null" reads as no value, so the layout's own attribute is looked at. */
    private static final String RES_AUTO = "http://schemas.android.com/apk/res-auto";

    private final TextView leftView;
    private final TextView titleView;
    private final TextView rightView;
    private OnTitleBarListener listener;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        int padding = dp(12);
        leftView = addText(Gravity.START | Gravity.CENTER_VERTICAL, padding);
        titleView = addText(Gravity.CENTER, 0);
        rightView = addText(Gravity.END | Gravity.CENTER_VERTICAL, padding);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        setMinimumHeight(dp(48));

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TitleBar);
        setTitle(array.getText(R.styleable.TitleBar_title));
        leftView.setText(array.getText(R.styleable.TitleBar_leftTitle));
        rightView.setText(array.getText(R.styleable.TitleBar_rightTitle));
        setIcon(leftView, array.getDrawable(R.styleable.TitleBar_leftIcon));
        setIcon(rightView, array.getDrawable(R.styleable.TitleBar_rightIcon));
        if (!array.hasValueOrEmpty(R.styleable.TitleBar_leftTitle)
                && (attrs == null || attrs.getAttributeValue(RES_AUTO, "leftIcon") == null)) {
            leftView.setText("\u2039");
        }
        array.recycle();
        updateVisibility();
    }

    private TextView addText(int gravity, int padding) {
        TextView view = new TextView(getContext());
        view.setGravity(Gravity.CENTER);
        view.setSingleLine(true);
        view.setPadding(padding, 0, padding, 0);
        view.setOnClickListener(this);
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, gravity));
        return view;
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    private static void setIcon(TextView view, Drawable icon) {
        view.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
    }

    /** A side view without text or icon takes no room and no clicks. */
    private void updateVisibility() {
        for (TextView view : new TextView[]{leftView, rightView}) {
            boolean empty = view.getText().length() == 0 && view.getCompoundDrawables()[0] == null;
            view.setVisibility(empty ? GONE : VISIBLE);
        }
    }

    public void setOnTitleBarListener(OnTitleBarListener listener) {
        this.listener = listener;
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setTitle(int id) {
        setTitle(getResources().getText(id));
    }

    public CharSequence getTitle() {
        return titleView.getText();
    }

    public TextView getLeftView() {
        return leftView;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public TextView getRightView() {
        return rightView;
    }

    @Override
    public void onClick(View view) {
        if (listener == null) {
            return;
        }
        if (view == leftView) {
            listener.onLeftClick(this);
        } else if (view == titleView) {
            listener.onTitleClick(this);
        } else if (view == rightView) {
            listener.onRightClick(this);
        }
    }
}
