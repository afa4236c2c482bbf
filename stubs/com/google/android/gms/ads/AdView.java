/*
 * Stand-in for the ad network's banner, which is not part of this project: there is no ad
 * network here. Asked for an ad, it shows a plain grey strip where the banner would be.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        setBackgroundColor(Color.GRAY);
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
    }
}
