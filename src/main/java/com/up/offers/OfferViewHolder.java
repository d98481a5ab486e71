package com.up.offers;

import android.widget.ImageView;
import android.widget.TextView;

class OfferViewHolder {
    TextView nameView;
    TextView descView;
    TextView scoreView;
    TextView actionView;
    TextView statusView;
    TextView extraView;
    ImageView iconView;
    int position = -1;
}
