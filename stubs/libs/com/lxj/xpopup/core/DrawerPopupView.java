/*
 * Stand-in for XPopup's DrawerPopupView (the XPopup library is not served by a registry): a panel
 * down the left side of the screen, or the right with PopupPosition.Right.
 */
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.lxj.xpopup.enums.PopupPosition;

public class DrawerPopupView extends BasePopupView {

    public DrawerPopupView(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void placePopup(ViewGroup root, FrameLayout.LayoutParams overlay, FrameLayout.LayoutParams content) {
        content.height = LayoutParams.MATCH_PARENT;
        content.gravity = popupInfo.popupPosition == PopupPosition.Right ? Gravity.END : Gravity.START;
    }
}
