// Stand-in for the ads library's AdRequest: ad services are not rebuilt here, so a request
// carries nothing and no ad ever loads from it.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
