/*
 * Drives a RecyclerView made of one AreaResult: a dialog item at position 0, a header at position
 * 1, then one area row per page. setData clears the old subscriptions before storing new data and
 * redrawing. Any Disposable that a bind returns for progress updates goes into one shared
 * CompositeDisposable, which clearSubscriptions empties. The dialog item shows the current
 * package's title, status, action button or progress bar, and follows its sync task's progress.
 * Row actions return through AreaActionListener: a download marks the package Selected inside a
 * Realm transaction and then starts a package sync.
 */
package net.daldetra.android.controller.area

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.hikingproject.android.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.realm.Realm
import logging.Logger
import app.model.Package
import net.daldetra.android.adapter.AreaViewHolder
import net.daldetra.android.ensureDisposed
import net.daldetra.android.widget.PopupLayout
import net.daldetra.apcore.AppCore
import net.daldetra.apcore.openPackageRealm
import net.daldetra.apcore.sync.packagesync.PackageSyncManager
import net.daldetra.aputils.models.PackageState
import net.daldetra.aputils.models.PackageStatus
import utils.PackageStateUtils
import kotlin.math.ln
import kotlin.math.pow

class InstallOnMapAreaAdapter(private val context: Context, private val callbacks: InstallOnMapCallbacks):
    RecyclerView.Adapter<RecyclerView.ViewHolder>(),
    AreaViewHolder.AreaActionListener {

    /**
     * The host gets these events: a tap on the dialog's close button, a package id from the action
     * button when the package is not Available or from a row's goto, and a tap on the header's
     * all-areas button.
     */
    interface InstallOnMapCallbacks {
        fun onDialogClosed()
        fun onPackageCancel(packageId: Int)
        fun onAllAreasClicked()
    }

    enum class ViewType(val value: Int) {
        Dialog(0),
        Header(1),
        Row(2);

        companion object {
            /**
             * single() throws when no constant matches, so an unknown view type such as 3 fails
             * here instead of falling back to Row.
             */
            infix fun fromValue(value: Int): ViewType = values().filter { it.value == value }.single()
        }
    }

    /**
     * While this is null the list shows no items at all, not even the dialog or the header.
     */
    private var packageData: AreaResult? = null

    /**
     * clear() disposes the collected progress subscriptions but keeps the container usable, so
     * later binds can add to it again.
     */
    private val subscriptions = CompositeDisposable()
    /**
     * These three views are captured during binding, so they stay null until the matching item has
     * been bound once.
     */
    var dialogLayout: PopupLayout? = null
        private set
    var dialogView: View? = null
        private set
    var headerView: View? = null
        private set

    fun clearSubscriptions() {
        try {
            packageData = null
            subscriptions.clear()
        } catch (e: Exception) {
            Logger.i(e, "Error clearing composite subscription")
        }
    }

    /**
     * If no package has this id, an empty transaction is committed. The finally block closes the
     * Realm and starts a sync with a no-op callback even when the transaction throws.
     */
    override fun onDownload(packageId: Int) {
        var realm: Realm? = null
        try {
            realm = AppCore.openPackageRealm()
            realm.beginTransaction()
            realm.where(Package::class.java).equalTo("id", packageId).findFirst()?.let { pp ->
                PackageStateUtils.setState(pp, PackageState.Selected)
            }
            realm.commitTransaction()
        } finally {
            realm?.close()
            PackageSyncManager.syncPackages { _, _ -> }
        }
    }

    override fun onGoto(packageId: Int) {
        callbacks.onPackageCancel(packageId)
    }

    override fun onUpdate(packageId: Int) {
    }

    override fun onDelete(packageId: Int) {
    }

    /**
     * Clearing first stops progress updates from old binds before the redraw rebinds every item
     * against the new data.
     */
    fun setData(data: AreaResult) {
        clearSubscriptions()
        packageData = data

        this.notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        // Two fixed items plus the rows: 3 pages give 5 items, and null pages give 2.
        return if (packageData != null) (packageData!!.pages?.size ?: 0) + 2 else 0
    }

    override fun getItemViewType(position: Int): Int {
        return when (position) {
            0 -> ViewType.Dialog.value
            1 -> ViewType.Header.value
            else -> ViewType.Row.value
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Nothing is bound when no data is set.
        packageData?.let { page ->

            if (holder is DialogViewHolder) {

                dialogView = holder.view
                dialogLayout = dialogView?.findViewById(R.id.dialog)

                dialogLayout?.closeButton?.setOnClickListener { callbacks.onDialogClosed() }

                // When there is no current package, the dialog keeps whatever text and listener an
                // earlier bind left on it.
                page.currentPackage?.let { pkg ->

                    try {
                        holder.bind(pkg)?.let { d ->
                            subscriptions.add(d)
                        }
                    } catch (e: Exception) {
                        Logger.e(e, "Error binding package")
                    }

                    // The state is read once at bind time, so a click acts on that snapshot:
                    // Available starts a download, and any other state goes to the cancel
                    // callback.
                    val pkgState = PackageStateUtils.getState(pkg)
                    val pkgId = pkg.id
                    holder.actionButton.setOnClickListener {
                        if (pkgState == PackageState.Available) {
                            onDownload(pkgId)
                        } else {
                            callbacks.onPackageCancel(pkgId)
                        }
                    }
                }
            } else if (holder is HeaderViewHolder) {

                headerView = holder.itemView
                holder.allAreasButton.setOnClickListener { callbacks.onAllAreasClicked() }
            } else if (holder is AreaViewHolder) {

                page.pages?.let { pages ->
                    // Rows start after the dialog and header items
                    val calcPosition = position - 2
                    // With 3 pages, position 2 maps to index 0 and is flagged first, and position
                    // 4 maps to index 2 and is flagged last. A failed bind is only logged.
                    try {
                        holder.bind(
                            p = pages[calcPosition],
                            isFirstItem = calcPosition == 0,
                            isLastItem = calcPosition == pages.size - 1,
                            theme = AreaViewHolder.Theme.Light,
                            callbacks = this
                        )?.let { d ->
                            subscriptions.add(d)
                        }
                    } catch (e: Exception) {
                        Logger.e(e, "Error binding package")
                    }
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val type = ViewType fromValue viewType
        val inflater = LayoutInflater.from(context)

        return when (type) {
            ViewType.Dialog -> DialogViewHolder(inflater.inflate(R.layout.install_dialog_item, parent, false))
            ViewType.Header -> HeaderViewHolder(inflater.inflate(R.layout.install_on_map_header, parent, false))
            // Every position from 2 on uses this layout.
            ViewType.Row -> AreaViewHolder(view = inflater.inflate(R.layout.area_item, parent, false))
        }
    }

    class HeaderViewHolder(private val view: View): RecyclerView.ViewHolder(view) {
        val allAreasButton: View = view.findViewById(R.id.allAreasButton)
    }

    /**
     * Shows one package and its live download progress. The adapter takes the Disposable from bind
     * so it can stop the updates.
     */
    class DialogViewHolder(val view: View): RecyclerView.ViewHolder(view) {

        private var packageId = 0

        private val titleView: TextView = view.findViewById(R.id.titleTextView)
        private val statusView: TextView = view.findViewById(R.id.statusTextView)
        private val progressBar: ProgressBar = view.findViewById(R.id.progressBar)
        val actionButton: Button = view.findViewById(R.id.actionButton)

        private var totalBytes: Int = 0

        private var progressSubscription: Disposable? = null


        /**
         * The previous progress subscription is disposed first, so a recycled holder never
         * receives updates from an older package. The button is shown when getActionText gives a
         * label, and the progress bar is shown otherwise.
         */
        fun bind(record: Package): Disposable? {
            packageId = record.id

            totalBytes = record.size

            statusView.text = view.context.getString(R.string.install_area_dialog_desc)
            titleView.text = getTitleText(record)

            progressSubscription?.ensureDisposed()
            progressSubscription = null

            getActionText(record)?.let { text ->

                actionButton.visibility = View.VISIBLE
                actionButton.text = text

                progressBar.visibility = View.GONE
            } ?: run {
                actionButton.visibility = View.GONE
                progressBar.visibility = View.VISIBLE
            }

            // Without a running sync task nothing is subscribed, and null is returned.
            PackageSyncManager.findTaskById(record.id)?.let { task ->
                progressSubscription = task.asObservable().observeOn(AndroidSchedulers.mainThread()).subscribe { f ->
                    val progress = (f * 100).toInt()

                    progressBar.progress = progress

                    // SI units are used here, so a size of 2,500,000 reads "2.5 MB".
                    val display = formatBytes(totalBytes.toLong(), true)
                    statusView.text = "$progress% of $display"
                }
            }

            return progressSubscription
        }

        /// Get the appropriate button label text for the package, or null if the button should be hidden
        fun getActionText(record: Package): String? =
            if (PackageState.Available == PackageStateUtils.getState(record)) {
                view.context.getString(R.string.download_all_package, record.title)
            } else if (PackageState.Selected == PackageStateUtils.getState(record)) {
                // For a Selected package with no status the label offers to explore it, an Errored
                // status gives "Done", and any other status hides the button so the progress bar
                // shows.
                when (PackageStateUtils.getStatus(record)) {
                    null -> "Explore ${record.title}"
                    PackageStatus.Errored -> "Done"
                    else -> null
                }
            } else null

        /**
         * The exponent is the floor of log base unit of bytes, and it picks the prefix letter at
         * index exp - 1. For example, 1536 with si false gives exp 1, prefix "Ki" and "1.5 KiB".
         * Values below the unit are printed as plain bytes. String.format uses the default locale,
         * so the decimal separator can vary.
         */
        fun formatBytes(bytes: Long, si: Boolean): String {
            val unit = if (si) 1000 else 1024
            if (bytes < unit) return "$bytes B"
            val exp = (ln(bytes.toDouble()) / ln(unit.toDouble())).toInt()
            val pre = (if (si) "kMGTPE" else "KMGTPE")[exp - 1] + if (si) "" else "i"
            return String.format("%.1f %sB", bytes / unit.toDouble().pow(exp.toDouble()), pre)
        }

        fun getTitleText(record: Package): String {
            // An Available package shows only its title, and every state other than Available or
            // Selected gives an empty title.
            return if (PackageState.Available == PackageStateUtils.getState(record)) {
                return record.title
            } else if (PackageState.Selected == PackageStateUtils.getState(record)) {

                // Status null gives "Download Complete", Installing gives "Downloading …", Errored
                // gives "Download Error", and any other status gives an empty string.
                when (PackageStateUtils.getStatus(record)) {
                    null -> "Download Complete"
                    PackageStatus.Installing -> "Downloading ${record.title}"
                    PackageStatus.Errored -> "Download Error"
                    else -> ""
                }
            } else ""
        }
    }
}
