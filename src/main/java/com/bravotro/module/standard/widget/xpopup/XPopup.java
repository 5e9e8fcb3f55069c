package com.bravotro.module.standard.widget.xpopup;

import android.content.Context;

import com.bravotro.module.standard.widget.xpopup.core.BasePopupView;

/**
 * Entry to the popups: a builder that applies its settings to a custom popup view.
 */
public class XPopup {

    public static class Builder {
        private int maxHeight;
        private boolean viewMode;

        public Builder(Context context) {
        }

        public Builder maxHeight(int maxHeight) {
            this.maxHeight = maxHeight;
            return this;
        }

        /**
         * true lays the popup over the activity's content view instead of a dialog window.
         */
        public Builder isViewMode(boolean viewMode) {
            this.viewMode = viewMode;
            return this;
        }

        public BasePopupView asCustom(BasePopupView popupView) {
            popupView.setPopupInfo(maxHeight, viewMode);
            return popupView;
        }
    }
}
