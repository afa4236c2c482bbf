/*
 * Stand-in for the ad network's request, which is not part of this project: there is no ad
 * network here, so a request carries nothing.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
