/*
 * Stand-in for the Google Mobile Ads banner: nothing is fetched. Inflated from the layout like the
 * real view; loadAd shows a plain grey placeholder banner.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        TextView banner = new TextView(getContext());
        banner.setText("Ad");
        banner.setGravity(Gravity.CENTER);
        banner.setTextColor(Color.BLACK);
        banner.setBackgroundColor(Color.LTGRAY);
        banner.setHeight((int) (50 * getResources().getDisplayMetrics().density));
        removeAllViews();
        addView(banner);
    }
}
