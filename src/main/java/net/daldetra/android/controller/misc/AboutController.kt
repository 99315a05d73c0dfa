package net.daldetra.android.controller.misc

import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.hikingproject.android.R
import net.daldetra.android.APScreen
import net.daldetra.android.controller.base.BaseController
import oc.PhotoMenu

class AboutController : BaseController() {

    override val screen: PhotoMenu
        get() = APScreen.About

    protected override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        val view = inflater.inflate(R.layout.controller_about_about, container, false)

        view.findViewById<TextView>(R.id.aboutTitleTextView).text =
                "${activity?.getString(R.string.about_about)} ${activity?.getString(R.string.app_name)}"

        view.findViewById<RecyclerView>(R.id.otherAppsView).apply {
            layoutManager = LinearLayoutManager(activity)
            // These three lists are parallel: index i in each describes the same app, so any add,
            // remove or reorder must touch all three.
            val logoIds = mutableListOf(R.drawable.logo_mtb_horizontal,
                                        R.drawable.logo_hp_horizontal,
                                        R.drawable.logo_trp_horizontal,
                                        R.drawable.logo_mp_horizontal,
                                        R.drawable.logo_pp_horizontal)
            val appNameIds = mutableListOf(R.string.app_name_mtb,
                                           R.string.app_name_hp,
                                           R.string.app_name_trp,
                                           R.string.app_name_mp,
                                           R.string.app_name_pp)
            val appUrlIds = mutableListOf(R.string.app_store_url_mtb,
                                           R.string.app_store_url_hp,
                                           R.string.app_store_url_trp,
                                           R.string.app_store_url_mp,
                                           R.string.app_store_url_pp)
            // Leave the running app out of the list of other apps
            val thisAppName = appContext?.getString(R.string.app_name)
            // The loop removes from the list it is iterating, so the break right after the removal
            // is required; continuing the loop would make the iterator fail. At most one app is
            // removed.
            for (indexed in appNameIds.withIndex()) {
                val str = appContext?.getString(indexed.value)
                // If either string cannot be read because the context is null, the entry is kept.
                if (thisAppName != null && str != null && thisAppName.contains(str)) {
                    appNameIds.removeAt(indexed.index)
                    logoIds.removeAt(indexed.index)
                    appUrlIds.removeAt(indexed.index)
                    break
                }
            }
            // The adapter gets the same trimmed lists, so it shows one row per remaining app.
            adapter = OtherAppsAdapter(logoIds, appNameIds, appUrlIds, controller = this@AboutController)
        }

        return view
    }

    // region Adapter

    class OtherAppsAdapter(private val logoIds: MutableList<Int>,
                           private val appNameIds: MutableList<Int>,
                           private val appUrlIds: MutableList<Int>,
                           private val controller: AboutController) : RecyclerView.Adapter<OtherAppsAdapter.OtherAppViewHolder>() {
        // region Data Classes

        class OtherAppViewHolder(val otherAppView: ViewGroup) : RecyclerView.ViewHolder(otherAppView)

        // endregion Data Classes

        // region RecyclerView.Adapter

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OtherAppsAdapter.OtherAppViewHolder {
            return OtherAppsAdapter.OtherAppViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.about_app_item, parent, false) as LinearLayout)
        }

        override fun onBindViewHolder(holder: OtherAppViewHolder, position: Int) {
            holder.otherAppView.findViewById<ImageView>(R.id.logoImage).setImageResource(logoIds[position])
            holder.otherAppView.findViewById<TextView>(R.id.appNameText).apply {
                text = context.getString(appNameIds[position])
            }

            // The store URL is read only when the row is tapped, using the position captured when
            // the row was bound.
            holder.otherAppView.setOnClickListener {
                val url = holder.otherAppView.context.getString(appUrlIds[position])
                val client = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                controller.startActivity(client)
            }
        }

        override fun getItemCount(): Int {
            // Using the logo count is correct only while all three lists have the same length.
            return logoIds.size
        }

        // endregion
    }

    // endregion

}
