// Stand-in for com.google.android.gms.ads.AdView (AdMob banner): no ads are served here; loadAd shows a plain
// grey bar with the word "Ad".
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {
    private TextView bar;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The request is ignored, unlike AdMob's AdView, which loads an ad for it. Later calls reuse
     * the bar added on the first call.
     */
    public void loadAd(AdRequest adRequest) {
        if (bar == null) {
            bar = new TextView(getContext());
            bar.setText("Ad");
            bar.setTextColor(Color.BLACK);
            bar.setBackgroundColor(Color.LTGRAY);
            bar.setGravity(Gravity.CENTER);
            int padding = (int) (16 * getResources().getDisplayMetrics().density);
            bar.setPadding(padding, padding, padding, padding);
            addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        setVisibility(VISIBLE);
    }
}
