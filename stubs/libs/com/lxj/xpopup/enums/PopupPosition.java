/*
 * Stand-in for XPopup's PopupPosition (the XPopup library is not served by a registry): where a
 * drawer or an attached popup opens.
 */
package com.lxj.xpopup.enums;

public enum PopupPosition {
    Left, Right, Top, Bottom
}
