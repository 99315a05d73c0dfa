/*
 * Turns an incoming Uri into a DeepLink holding a DeepLinkType and a Bundle of extras. The Uri
 * path is checked first for web links containing trail or featured, then the scheme-specific part
 * for custom-scheme links such as login, trail/<id> or featured. fromIntent only passes the
 * intent's data on to fromUri, and any parsing failure is logged and yields null.
 */
package net.daldetra.android

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import app.measure.BundleBuilder
import timber.log.Timber

data class DeepLink(
    val type: DeepLinkType,
    val extras: Bundle
) {
    companion object {
        fun fromIntent(intent:Intent) = intent.data?.let {
            DeepLink.fromUri(it)
        }

        fun fromUri(uri: Uri):DeepLink? {
            try {
                var bb = BundleBuilder(Bundle())
                uri.path?.let {
                    // http://example.com/app/trail/715/Creekside_Trail
                    if (it.contains("trail")) {
                        val args = uri.pathSegments
                        // The segment after the segment equal to "trail" is taken as the numeric
                        // id, so /app/trail/715/Creekside_Trail gives id 715 and the trailing name
                        // is ignored; if no segment equals "trail", the scheme-specific part is
                        // tried next.
                        val pos = args.indexOf("trail")
                        // If there is another arg after trail
                        if (pos != -1 && pos < (args.size - 1)) {
                            val idString = args[pos + 1]
                            bb.putInt("id",  idString.toInt())
                            return DeepLink(DeepLinkType.Trail, bb.build())
                        }
                    }
                    // http://example.com/app/featured
                    else if (it.contains("featured")) {
                        return DeepLink(DeepLinkType.Featured, bb.build())

                    }
                }

                // examplemobile://trail/57448
                uri.schemeSpecificPart?.let {
                    // Both leading slashes are stripped so that "//trail/57448" splits into
                    // [trail, 57448]; a non-numeric id throws NumberFormatException, which the
                    // catch turns into a null result.
                    val args = it.removePrefix("/").removePrefix("/").split("/")
                    if(args.isNotEmpty() && args[0] == "login"){
                        return DeepLink(DeepLinkType.Login, bb.build())
                    } else if (args.size > 1 && args[0] == "trail"){
                        bb.putInt("id", args[1].toInt())
                        return DeepLink(DeepLinkType.Trail, bb.build())
                    }//App://featured
                    else if (args.isNotEmpty() && args[0] == "featured"){
                        return DeepLink(DeepLinkType.Featured, bb.build())
                    }
                }
            } catch (ex:Exception) {
                Timber.e(ex, "Error parsing uri=$uri")
            }
            return null
        }

        /**
         * The current deep link, shared app-wide.
         */
        var current: DeepLink? = null
    }
}
