/*
 * Extends the app's MyAdView, whereas the library's AdView is a ViewGroup; setAdSize, setAdUnitId
 * and setAdListener are absent in this stub.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;

import com.weldavel.jokerswild.MyAdView;

/**
 * Stand-in for the ad service's banner view, which no registry here serves. Layouts inflate it
 * like the real one; loadAd fetches nothing and the view shows no ad.
 */
public class AdView extends MyAdView {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
    }
}
