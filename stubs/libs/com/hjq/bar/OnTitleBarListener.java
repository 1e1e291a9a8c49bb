package com.hjq.bar;

/**
 * Stand-in for the title bar library's click listener: the left view, the title and the right
 * view of a {@link TitleBar}.
 */
public interface OnTitleBarListener {

    default void onLeftClick(TitleBar titleBar) {}

    default void onTitleClick(TitleBar titleBar) {}

    default void onRightClick(TitleBar titleBar) {}
}
