/*
 * Adapts Realm query results of packages to a list in which position 0 is a header row and
 * position n shows areas[n - 1]. Subclasses supply the theme and the header view holder, while
 * this class creates and binds the area rows and handles their actions. Download, update and
 * delete each write a new package state in their own Realm transaction and then start a package
 * sync. Goto is passed to the AreaClickListener. Replacing areas clears the subscriptions and
 * rebinds every row.
 */
package net.daldetra.android.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.hikingproject.android.R
import app.model.Package
import io.realm.RealmResults
import java.util.Date
import logging.Logger
import net.daldetra.apcore.AppCore
import net.daldetra.apcore.openPackageRealm
import net.daldetra.apcore.sync.packagesync.PackageSyncManager
import net.daldetra.aputils.models.PackageState
import utils.PackageStateUtils

abstract class BaseAreasAdapter(val context: Context, areas: RealmResults<Package>?, private val listener: AreaClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), AreaViewHolder.AreaActionListener {
    interface AreaClickListener {
        fun onAreaSelected(id: Int)
    }

    enum class ViewType private constructor(val id: Int) {
        Header(0),
        Area(1)
    }

    /**
     * Setting it rebinds every row, header included, through notifyItemRangeChanged.
     */
    var headerVisible = false
        set(headerVisible) {
            field = headerVisible
            notifyItemRangeChanged(0, itemCount)
        }

    var areas: RealmResults<Package>? = areas
        set(areas) {
            field = areas
            clearSubscriptions()
            notifyDataSetChanged()
        }
    abstract val theme: AreaViewHolder.Theme
    /**
     * clear() disposes what the container holds but leaves it usable, so it can be cleared again
     * on every change to areas.
     */
    private var subscriptions = io.reactivex.disposables.CompositeDisposable()

    init {
        // Row ids come from getItemId: the package id for area rows and 0 for the header.
        setHasStableIds(true)
    }

    /**
     * The sync starts from finally, so it runs even when the lookup finds nothing or the write
     * fails. A missing package leaves an empty transaction that is still committed.
     */
    override fun onDownload(id: Int) {
        val realm = AppCore.openPackageRealm()
        try {
            realm.beginTransaction()
            val p = realm.where(Package::class.java).equalTo("id", id).findFirst()
            if (p != null) {
                PackageStateUtils.setState(p, PackageState.Selected)
            }
            realm.commitTransaction()
        } catch (e: Exception) {
            Logger.e(e, "Error setting package state")
        } finally {
            realm.close()
            PackageSyncManager.syncPackages { _, _ -> }
        }
    }

    override fun onGoto(id: Int) {
        listener.onAreaSelected(id)
    }

    override fun onUpdate(id: Int) {
        val realm = AppCore.openPackageRealm()
        try {
            realm.beginTransaction()
            val p = realm.where(Package::class.java).equalTo("id", id).findFirst()
            if (p != null) {
                PackageStateUtils.setState(p, PackageState.Selected)
            }
            // Moves buildDate forward by one millisecond, so the installed copy is due for renewal.
            if (p != null && p!!.buildDate != null) {
                p!!.buildDate = Date(p!!.buildDate!!.time + 1)
            }
            realm.commitTransaction()
        } catch (e: Exception) {
            Logger.e(e, "Error setting package state")
        } finally {
            realm.close()
            PackageSyncManager.syncPackages { _, _ -> }
        }
    }

    override fun onDelete(id: Int) {
        val realm = AppCore.openPackageRealm()
        try {
            realm.beginTransaction()
            val p = realm.where(Package::class.java).equalTo("id", id).findFirst()
            if (p != null) {
                PackageStateUtils.setState(p, PackageState.PendingDelete)
            }
            realm.commitTransaction()
        } catch (e: Exception) {
            Logger.e(e, "Error setting package state")
        } finally {
            // If commit or an earlier step threw, the transaction is still open, and it must be
            // cancelled before the Realm is closed.
            if (realm.isInTransaction) {
                realm.cancelTransaction()
            }
            realm.close()
            PackageSyncManager.syncPackages { _, _ -> }
        }
    }

    /**
     * Returns 0 when areas is null, no longer valid or empty, so the header never appears without
     * rows. For example, 3 areas give 4 items.
     */
    override fun getItemCount(): Int {
        val a = areas
        // One extra row for the header
        return if (a != null && a.isValid && a.size > 0) a!!.size + 1 else 0
    }

    /**
     * Returns 0 for the header, and also when the area at position - 1 is null.
     */
    override fun getItemId(position: Int): Long {
        if (position == 0) {
            return 0
        }

        var itemId = 0L
        val a = areas
        a?.let {
            val item = it[position - 1]
            item?.let {
                itemId = it.id.toLong()
            }
        }

        return itemId
    }

    override fun getItemViewType(position: Int): Int {
        return (if (position == 0) BaseAreasAdapter.ViewType.Header else BaseAreasAdapter.ViewType.Area).id
    }

    open fun clearSubscriptions() {
        try {
            subscriptions.clear()
        } catch (e: Exception) {
            Logger.i(e, "Error clearing composite subscription")
        }

    }

    /**
     * Only area rows are bound here, and header holders are left to subclasses. Position n maps to
     * areas[n - 1], so with 3 areas, position 1 is flagged as first and position 3 as last.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is AreaViewHolder) {
            try {
                val a = areas
                a?.let { areas ->
                    val p = areas[position - 1]
                    p?.let {
                        holder.bind(it, position == 1, position == areas.size, theme, this@BaseAreasAdapter)
                    }
                }
            } catch (e: Exception) {
                // A failure while binding is logged rather than thrown, so one bad row does not
                // stop the list from binding.
                Logger.e(e, "Error binding package")
            }

        }
    }

    /**
     * Creates only area rows. The header type falls to the else branch and throws, so a subclass
     * must handle ViewType.Header before calling this.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (viewType) {
            BaseAreasAdapter.ViewType.Area.id -> {
                val view = LayoutInflater.from(context).inflate(R.layout.area_item, parent, false)
                return AreaViewHolder(view)
            }
            else -> throw IllegalArgumentException("Unknown view type $viewType")
        }
    }
}
