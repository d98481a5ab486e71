/*
 * Handler for the FeedBackInfo screen. On what=1 it dismisses dialog 1, shows the logo and puts
 * the help text into the content view with every '#' turned into a line break. Other message codes
 * are ignored.
 */
package com.up.offers;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class HelpHandler extends Handler {
    final FeedBackInfo feedBackInfo;

    HelpHandler(FeedBackInfo feedBackInfo) {
        this.feedBackInfo = feedBackInfo;
    }

    public void handleMessage(Message message) {
        switch (message.what) {
            case 1:
                this.feedBackInfo.dismissDialog(1);
                this.feedBackInfo.logoView.setVisibility(View.VISIBLE);
                // A null or empty helpText leaves the content view as it was, although the dialog
                // still closes and the logo still appears.
                if (this.feedBackInfo.helpText != null
                        && !"".equals(this.feedBackInfo.helpText)) {
                    // The converted text is written back to helpText, so a later message finds no
                    // '#' left to replace.
                    this.feedBackInfo.helpText = this.feedBackInfo.helpText.replace(
                            '#', '\n');
                    this.feedBackInfo.contentList
                            .setText(this.feedBackInfo.helpText);
                }
                break;
        }
    }
}
