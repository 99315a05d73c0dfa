/*
 * Renders one downloadable area as a list row and keeps its buttons, status text and progress
 * display in step with the package's sync state. bind is the entry point: it resets the progress
 * widgets, disposes the previous progress subscription, picks one layout from the package's state,
 * then fills in the title, photo and trail length and wires the click listeners. While a sync task
 * exists for the package, progress arrives through an Rx subscription held in disposable, which
 * bind returns. Button taps are passed on by package id to an AreaActionListener.
 */
package net.daldetra.android.adapter

import android.graphics.PorterDuff
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.hikingproject.android.R
import com.squareup.picasso.Callback
import java.text.DateFormat
import java.text.NumberFormat
import net.daldetra.android.controller.PackageEvent
import net.daldetra.android.ensureDisposed
import net.daldetra.android.widget.MarginHelper
import net.daldetra.apcore.ImageCache
import net.daldetra.apcore.sync.packagesync.PackageSyncManager
import net.daldetra.apcore.sync.packagesync.SyncPackage
import net.daldetra.aputils.models.PackageState
import net.daldetra.aputils.models.PackageStatus
import app.model.Package
import logging.Logger
import utils.PackageStateUtils

class AreaViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * Chooses the row background colour in bind.
     */
    enum class Theme {
        Dark,
        Light
    }

    private val rootView = view
    private val titleTextView = view.findViewById(R.id.titleTextView) as TextView
    private val trailMilesTextView = view.findViewById(R.id.trailMilesTextView) as TextView
    private val statusTextView = view.findViewById(R.id.statusTextView) as TextView
    private val areaImage = view.findViewById(R.id.areaImage) as ImageView
    private val downloadButton = view.findViewById(R.id.downloadAreaButton) as Button
    private val gotoButtonDark = view.findViewById(R.id.gotoButtonDark) as Button
    private val progressBar = view.findViewById(R.id.progressBar) as ProgressBar
    private val progressContainer = view.findViewById(R.id.progressContainer) as View
    private val syncProgressTextView = view.findViewById(R.id.syncProgressTextView) as TextView
    private var deleteButton = view.findViewById(R.id.deleteButton) as Button
    private var updateButton = view.findViewById(R.id.updateButton) as Button
    /**
     * Subscription to the current sync task's progress. bind disposes it before rebinding, so a
     * recycled row stops getting progress for the package it showed before.
     */
    private var disposable: io.reactivex.disposables.Disposable? = null
    /**
     * Receives the button actions. It is set on every bind, and the click listeners read it only
     * when tapped, so a tap reaches the listener from the latest bind.
     */
    private var callbacks: AreaActionListener? = null
    private var areaId: Int? = null

    val imageView: ImageView
        get() = areaImage

    val progressBarView: ProgressBar
        get() = progressBar

    val syncProgressText: TextView
        get() = syncProgressTextView

    /**
     * The result is the subscription created by renderSyncing, or null when no sync was in
     * progress, because disposable is cleared before the state branches run.
     */
    fun bind(p: Package, isFirstItem: Boolean, isLastItem: Boolean, theme: Theme, callbacks: AreaActionListener): io.reactivex.disposables.Disposable? {
        this.callbacks = callbacks
        areaId = p.id
        rootView.setBackgroundColor(ContextCompat.getColor(rootView.context, R.color.ap_area_dark_background_color))
        if (theme == Theme.Dark) {
            rootView.setBackgroundColor(ContextCompat.getColor(rootView.context, R.color.ap_area_dark_background_color))
        } else {
            rootView.setBackgroundColor(ContextCompat.getColor(rootView.context, R.color.ap_very_light_gray_backgrounds_and_text))
        }
        // Stays true only on the installed-and-selected path below, since every other branch
        // clears it. bindClickListeners uses it to decide whether a row tap posts a PackageEvent.
        var subscribeToSyncTask = true
        val showProgress = PackageStateUtils.isSyncing(p)
        resetProgress(showProgress)
        val syncTask = PackageSyncManager.findTaskById(p.id)
        // A recycled holder may still be subscribed to another package's task, and disposing it
        // first keeps those updates off this row.
        if (disposable != null) {
            disposable!!.ensureDisposed()
        }
        disposable = null
        // A running task takes priority over the stored state: the row shows live progress and the
        // download button is hidden.
        if (syncTask != null && PackageStateUtils.isSyncing(p)) {
            renderSyncing(p, syncTask, true)
            subscribeToSyncTask = false
        } else if (PackageStateUtils.getState(p) === PackageState.Available) {
            downloadButton.visibility = View.VISIBLE
            deleteButton.visibility = View.GONE
            updateButton.visibility = View.GONE
            statusTextView.visibility = View.GONE
            subscribeToSyncTask = false
        } else if (PackageStateUtils.getState(p) == PackageState.Selected) {
            // A set installDate means the area is on the device, so delete and update are offered.
            // The status line shows either the error or the last update date, for example
            // "Updated" followed by a short locale date.
            if (p.installDate != null) {
                downloadButton.visibility = View.GONE
                deleteButton.visibility = View.VISIBLE
                updateButton.visibility = View.VISIBLE
                statusTextView.visibility = View.VISIBLE
                if (PackageStateUtils.getStatus(p) === PackageStatus.Errored) {
                    statusTextView.text = "Error updating area"
                } else {
                    statusTextView.text = formatUpdatedDate(p)
                }
            } else {
                // The package is selected but was never installed, so download stays available and
                // the status line appears only to report an install error.
                downloadButton.visibility = View.VISIBLE
                deleteButton.visibility = View.GONE
                updateButton.visibility = View.GONE
                if (PackageStateUtils.getStatus(p) === PackageStatus.Errored) {
                    statusTextView.text = "Error installing area"
                    statusTextView.visibility = View.VISIBLE
                } else {
                    statusTextView.visibility = View.GONE
                }
                subscribeToSyncTask = false
            }
        } else {
            subscribeToSyncTask = false
        }
        // Passes whether this is the first or last area, so the cell's top and bottom margins can
        // differ from those of the middle rows.
        MarginHelper.setVerticalMargins(rootView.findViewById(R.id.areaCell), isFirstItem, isLastItem)
        showPackageInfo(p)
        bindClickListeners(p, subscribeToSyncTask)
        return disposable
    }

    /**
     * Returns an empty string when no install date is set.
     */
    fun formatUpdatedDate(p: Package): String {
        val date = p.installDate
        return if (date != null) {
            "Updated " + DateFormat.getDateInstance(DateFormat.SHORT).format(date)
        } else {
            ""
        }
    }

    /**
     * Treats lengthOfAllTrails as metres and divides by metres per mile, then rounds to a whole
     * number with grouping. For example, 2414010 gives "1,500 miles of trail" in a locale that
     * groups with commas.
     */
    fun formatTrailMiles(p: Package): String {
        val formatter = NumberFormat.getIntegerInstance()
        formatter.isGroupingUsed = true
        val numberOfMiles = formatter.format(p.lengthOfAllTrails / 1609.34)
        return "$numberOfMiles miles of trail"
    }

    /**
     * subscribeToSyncTask only controls whether the progress container is shown. The subscription
     * is made in either case and stored in disposable, replacing any earlier one, so callers must
     * dispose the old one first, as bind does.
     */
    fun renderSyncing(p: Package, task: SyncPackage, subscribeToSyncTask: Boolean) {
        downloadButton.visibility = View.GONE
        // INVISIBLE rather than GONE keeps the status line's space in the layout.
        statusTextView.visibility = View.INVISIBLE
        trailMilesTextView.text = formatTrailMiles(p)
        progressBar.indeterminateDrawable.setColorFilter(ContextCompat.getColor(rootView.context, R.color.gray2), PorterDuff.Mode.SRC_IN)

        progressContainer.visibility = if (subscribeToSyncTask) View.VISIBLE else View.GONE
        // Each progress value is scaled by 100 and rounded on the main thread. For example, 0.456
        // becomes 46 and the text "46%".
        disposable = task.asObservable()
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe { progress ->
                val progressPercent = Math.round(progress * 100)
                progressBar.progress = progressPercent
                syncProgressTextView.text = "$progressPercent%"
            }
    }

    /**
     * Hides every optional control so that each bind starts from the same base before its state
     * branch shows what it needs.
     */
    fun resetProgress(showProgress: Boolean) {
        progressContainer.visibility = View.GONE
        gotoButtonDark.visibility = View.INVISIBLE
        deleteButton.visibility = View.GONE
        updateButton.visibility = View.GONE
        // A finished bar left over from an earlier bind is set back to zero, but only when this
        // package is not syncing, so a running sync keeps its current value. For example, a bar at
        // 100 with no sync resets to 0 and "0%", while a bar at 50 stays as it is.
        if (!showProgress && progressBar.getProgress() >= 99) {
            progressBar.progress = 0
            syncProgressTextView.text = "0%"
        }
    }

    fun showPackageInfo(p: Package) {
        titleTextView.text = p.title
        val imageUrl = p.photoUrl
        // Shows the placeholder. It is used both when there is no photo URL and as the fallback
        // when Picasso fails to load the photo.
        fun defaultImage() = areaImage.setImageResource(R.drawable.placeholder)
        // An empty URL is treated like a missing one and is not passed to Picasso.
        if (imageUrl != null && imageUrl.length > 0) {
            val title = p.title
            ImageCache.picasso
                .load(imageUrl)
                .into(areaImage, PhotoLoadCallback(title, imageUrl, ::defaultImage))
        } else {
            defaultImage()
        }
        trailMilesTextView.text = formatTrailMiles(p)
    }

    /**
     * Each listener captures the id at bind time and looks up callbacks only when tapped, so with
     * a null listener the tap does nothing.
     */
    fun bindClickListeners(p: Package, subscribeToSyncTask: Boolean) {
        val id = p.id
        downloadButton.setOnClickListener { view ->
            callbacks?.onDownload(id)
        }
        gotoButtonDark.setOnClickListener { view ->
            callbacks?.onGoto(id)
        }
        deleteButton.setOnClickListener { view ->
            callbacks?.onDelete(id)
        }
        updateButton.setOnClickListener { view ->
            callbacks?.onUpdate(id)
        }

        // Row taps are ignored unless bind left subscribeToSyncTask true. Otherwise the id is
        // posted on the default EventBus as a PackageEvent.
        itemView.setOnClickListener { view ->
            if (!subscribeToSyncTask) {
                return@setOnClickListener
            }
            org.greenrobot.eventbus.EventBus.getDefault().post(PackageEvent(id))
        }

    }

    /**
     * Picasso callback that logs a failed photo load with the area title and URL, then runs
     * fallback to show the placeholder. A successful load needs no action.
     */
    class PhotoLoadCallback(private val title: String?, private val url: String, private val fallback: () -> Unit) : Callback {
        override fun onSuccess() {
        }

        override fun onError(e: Exception) {
            Logger.log("Error loading area photo for " + title + " from " + url)
            fallback.invoke()
        }
    }

    /**
     * Row actions keyed by package id, implemented by BaseAreasAdapter.
     */
    interface AreaActionListener {
        fun onDownload(id: Int)
        fun onGoto(id: Int)
        fun onUpdate(id: Int)
        fun onDelete(id: Int)
    }
}
