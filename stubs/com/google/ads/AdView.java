// Stand-in for the banner-ad SDK's AdView: an empty view of the banner's size.
// The ad service is not rebuilt here, and loadAd makes no network call.
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {
    /**
     * publisherId is ignored here, though the SDK's view uses it for its requests. The size only
     * sets a minimum, so 320x50 becomes 640x100 pixels at density 2.
     */
    public AdView(Activity activity, AdSize size, String publisherId) {
        super(activity);
        float density = activity.getResources().getDisplayMetrics().density;
        setMinimumWidth((int) (size.width * density));
        setMinimumHeight((int) (size.height * density));
    }

    public void loadAd(AdRequest request) { }
}
