// Stand-in for XPopup (com.lxj:xpopup), which no registry serves: the settings of one popup,
// read when the user taps outside it or presses back.
package com.lxj.xpopup.core;

public class PopupInfo {

    public boolean isDismissOnBackPressed = true;

    public boolean isDismissOnTouchOutside = true;
}
