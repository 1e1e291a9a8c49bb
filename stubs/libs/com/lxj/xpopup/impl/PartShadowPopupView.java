/*
 * Stand-in for XPopup's PartShadowPopupView (the XPopup library is not served by a registry): a
 * full-width panel that drops down under popupInfo.atView; only the screen below the anchor is
 * dimmed and covered, so the views above it stay in reach.
 */
package com.lxj.xpopup.impl;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.lxj.xpopup.core.BasePopupView;

public class PartShadowPopupView extends BasePopupView {

    public PartShadowPopupView(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void placePopup(ViewGroup root, FrameLayout.LayoutParams overlay, FrameLayout.LayoutParams content) {
        content.width = LayoutParams.MATCH_PARENT;
        content.gravity = Gravity.TOP;
        View anchor = popupInfo.atView;
        if (anchor == null) return;
        int[] rootAt = new int[2];
        int[] anchorAt = new int[2];
        root.getLocationInWindow(rootAt);
        anchor.getLocationInWindow(anchorAt);
        overlay.topMargin = anchorAt[1] - rootAt[1] + anchor.getHeight();
    }
}
