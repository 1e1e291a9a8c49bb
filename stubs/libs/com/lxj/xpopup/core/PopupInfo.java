/*
 * Stand-in for XPopup's PopupInfo (the XPopup library is not served by a registry): the options a
 * popup is shown with, filled by XPopup.Builder or set on the popup directly.
 */
package com.lxj.xpopup.core;

import android.view.View;

import com.lxj.xpopup.enums.PopupPosition;
import com.lxj.xpopup.interfaces.XPopupCallback;

public class PopupInfo {
    public boolean isDismissOnBackPressed = true;
    public boolean isDismissOnTouchOutside = true;
    /** Dim the screen around the popup. */
    public boolean hasShadowBg = true;
    /** The view an attached (part-shadow) popup opens against. */
    public View atView;
    public PopupPosition popupPosition;
    public XPopupCallback xPopupCallback;
    /** Popups are always views over the content here, so this changes nothing in the stand-in. */
    public boolean isViewMode;
    /** A touch outside the popup also reaches the views under it. */
    public boolean isClickThrough;
}
