/*
 * Stand-in for XPopup's BottomPopupView (the XPopup library is not served by a registry): a sheet
 * across the bottom of the screen.
 */
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

public class BottomPopupView extends BasePopupView {

    public BottomPopupView(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void placePopup(ViewGroup root, FrameLayout.LayoutParams overlay, FrameLayout.LayoutParams content) {
        content.width = LayoutParams.MATCH_PARENT;
        content.gravity = Gravity.BOTTOM;
    }
}
