// Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): only the members the
// app calls. Nothing is fetched; loadAd shows a placeholder banner.
package com.google.android.gms.ads

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.TextView

object MobileAds {
    fun initialize(context: Context, appId: String) {}
}

class AdRequest {
    class Builder {
        fun addTestDevice(deviceId: String) = this
        fun build() = AdRequest()
    }
}

/**
 * A TextView here, unlike the real AdView, which is a ViewGroup.
 */
class AdView(context: Context, attrs: AttributeSet?) : TextView(context, attrs) {
    fun loadAd(request: AdRequest) {
        text = "Ad"
        setTextColor(Color.BLACK)
        setBackgroundColor(Color.YELLOW)
    }
}
