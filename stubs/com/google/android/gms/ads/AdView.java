// Stand-in for the ad service's banner view: it shows nothing and fetches no ad. It only keeps the
// request it was given until it is released, so that the app's code runs without the service.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    private AdRequest request;

    /**
     * Unlike the real view, this one reads no ad size or unit id from attrs.
     */
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        this.request = request;
    }

    /**
     * Releases the view: the request it held is dropped.
     */
    public void a() {
        request = null;
    }

    public AdRequest getRequest() {
        return request;
    }
}
