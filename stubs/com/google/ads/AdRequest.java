// Stand-in for the banner-ad SDK's AdRequest: the ad service is not rebuilt here.
package com.google.ads;

public class AdRequest {
    /**
     * This does nothing here, whereas the SDK's version marks the request as a test request.
     */
    public void setTesting(boolean testing) { }
}
