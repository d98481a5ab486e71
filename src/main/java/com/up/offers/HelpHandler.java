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
                if (this.feedBackInfo.title != null
                        && !"".equals(this.feedBackInfo.title)) {
                    this.feedBackInfo.title = this.feedBackInfo.title.replace(
                            '#', '\n');
                    this.feedBackInfo.contentList
                            .setText(this.feedBackInfo.title);
                }
                break;
        }
    }
}
