// Stand-in for the Appodeal ads SDK (not served): ad services are not rebuilt, so no banner is shown.
package com.appodeal.ads

object Appodeal {

    fun setBannerViewId(@Suppress("UNUSED_PARAMETER") bannerViewId: Int) {
    }
}
