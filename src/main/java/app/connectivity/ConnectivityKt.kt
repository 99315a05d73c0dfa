package app.connectivity

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import net.daldetra.aputils.connectivity.ConnectionType

/**
 * Get the network info for the current connection
 */
fun getActiveNetworkInfo(context: Context): NetworkInfo? {
    // The safe cast yields null when the service is unavailable, so callers get null rather than a
    // ClassCastException.
    val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
    return connectivityManager?.activeNetworkInfo
}

/**
 * Returns true if a mobile network is currently connected
 */
fun isMobileConnected(context: Context): Boolean {
    val networkInfo = getActiveNetworkInfo(context)
    // Only the active network is checked, so a connected but inactive network is not counted as
    // mobile.
    return networkInfo != null && networkInfo.isConnected && networkInfo.type == ConnectivityManager.TYPE_MOBILE
}

/**
 * Returns true if Wifi is currently connected
 */
fun isWifiConnected(context: Context): Boolean {
    val networkInfo = getActiveNetworkInfo(context)
    return networkInfo != null && networkInfo.isConnected && networkInfo.type == ConnectivityManager.TYPE_WIFI
}

/**
 * Get connection type of device
 */
fun getConnectionType(context: Context): ConnectionType {
    // Wifi is tested before mobile, so Wifi wins if both checks could pass.
    return when {
        isWifiConnected(context) -> ConnectionType.Wifi
        isMobileConnected(context) -> ConnectionType.Mobile
        else -> ConnectionType.NotConnected
    }
}
