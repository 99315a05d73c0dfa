package net.daldetra.apcore.utils

import android.content.Context
import common.R
import net.daldetra.apcore.analytics.RemoteConfigManager

class APValues {
    companion object {
        /**
         * Created lazily on first access and then shared, so every caller sees the same instance.
         */
        val instance: APValues by lazy {
            APValues()
        }
    }

    /**
     * The remote config value wins whenever it is non-null; the bundled string resource is only
     * the fallback when the remote config leaves it unset.
     */
    fun getPrivacyPolicyLinkText(context: Context) =
        RemoteConfigManager.getInstance().privacyPolicyText
            ?: context.getString(R.string.privacy_policy_link_text)

    fun getTermsOfUseLinkText(context: Context) =
        RemoteConfigManager.getInstance().termsOfUseText
            ?: context.getString(R.string.terms_of_use_link_text)
}
