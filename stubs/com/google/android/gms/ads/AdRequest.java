// Stand-in for the ad service's request: it carries nothing, since the stand-in AdView fetches no ad.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public Builder b(boolean flag) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
