/*
 * Stand-in for XPopup's XPopupCallback (the XPopup library is not served by a registry): the hooks
 * a popup calls as it is created, shown and dismissed.
 */
package com.lxj.xpopup.interfaces;

import com.lxj.xpopup.core.BasePopupView;

public interface XPopupCallback {
    /** Once, after the popup's layout is inflated and its onCreate has run. */
    void onCreated(BasePopupView popupView);

    void beforeShow(BasePopupView popupView);

    void onShow(BasePopupView popupView);

    void beforeDismiss(BasePopupView popupView);

    void onDismiss(BasePopupView popupView);

    /** Return true to handle the back press yourself; the popup then stays. */
    boolean onBackPressed(BasePopupView popupView);

    /** Never called by this stand-in: it watches no soft keyboard. */
    void onKeyBoardStateChanged(BasePopupView popupView, int height);

    /** Never called by this stand-in: its popups are not dragged. */
    void onDrag(BasePopupView popupView, int value, float percent, boolean upOrLeft);

    void onClickOutside(BasePopupView popupView);
}
