// Stand-in for XPopup (com.lxj:xpopup), which no registry serves: the builder that gives a popup
// view its PopupInfo before it is shown.
package com.lxj.xpopup;

import android.content.Context;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.core.PopupInfo;

public class XPopup {

    private XPopup() {
    }

    public static class Builder {

        private final PopupInfo mPopupInfo = new PopupInfo();

        public Builder(Context context) {
        }

        public BasePopupView asCustom(BasePopupView popupView) {
            popupView.popupInfo = mPopupInfo;
            return popupView;
        }
    }
}
