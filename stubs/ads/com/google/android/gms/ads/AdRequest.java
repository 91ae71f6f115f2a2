package com.google.android.gms.ads;

/** Stand-in for Google Mobile Ads' ad request, which is not served here. */
public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            // Carries nothing, unlike the library's request, which holds keywords and extras set
            // on its builder.
            return new AdRequest();
        }
    }
}
