/*
 * Extension helpers that hand URLs to other apps and read the device type from a string resource.
 * The view helpers start an ACTION_VIEW intent and do nothing when no app can handle it. isTablet
 * goes through deviceType, which passes the resource value to DeviceType.fromString.
 */
package ru.pelraro.channel.presentationlayer

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent
import androidx.fragment.app.Fragment
import ru.pelraro.channel.R

fun Fragment.openBrowser(url: String) {
    try {
        val uri = Uri.parse(url)
        startActivity(Intent(Intent.ACTION_VIEW, uri))
    } catch (ignored: ActivityNotFoundException) {
    }
}

fun Fragment.openWebPageInCustomTabs(url: String) {
    // Nothing is launched when the fragment is detached, because context is then null.
    context?.also { CustomTabsIntent.Builder().build().launchUrl(it, Uri.parse(url)) }
}

fun Fragment.openMarketPage() {
    try {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=${context?.packageName}")))
    } catch (ignored: ActivityNotFoundException) {
    }
}

fun Context.isTablet(): Boolean {
    return deviceType() == DeviceType.TABLET
}

fun Context.deviceType(): DeviceType {
    val string = this.resources.getString(R.string.device_type)
    return DeviceType.fromString(string)
}
