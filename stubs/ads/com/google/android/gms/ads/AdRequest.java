/* Stand-in for Google's mobile-ads SDK, which no registry serves here: just what the app calls. */
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
