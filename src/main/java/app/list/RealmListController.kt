/*
 * Base for list screens that show Realm data in a RecyclerView, with an empty-state panel.
 * onCreateView inflates the layout, binds both views and fills the empty texts. onAttach opens a
 * Realm and gives the list a vertical LinearLayoutManager. onDetach disposes the subscription,
 * then closes that Realm. Subclasses switch between list and empty panel with showContent and
 * showEmptyState.
 */
package app.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.hikingproject.android.R
import io.realm.Realm
import net.daldetra.android.controller.base.BaseController
import net.daldetra.android.ensureDisposed
import net.daldetra.apcore.AppCore
import net.daldetra.apcore.openDataRealm
import io.reactivex.disposables.Disposable

/**
 * Subclasses supply the empty-state texts. The Realm is usable only between onAttach and onDetach.
 */
abstract class RealmListController : BaseController() {
    /**
     * Reassigned on every attach, so a reference kept across a detach points at a closed Realm.
     */
    lateinit var realm: Realm

    lateinit var recyclerView: RecyclerView

    /**
     * Nullable so that onDetach can skip disposal when nothing was subscribed.
     */
    var subscription: Disposable? = null

    lateinit var emptyView: View

    abstract fun getEmptyMessage(): String

    abstract fun getEmptyTitle(): String

    /**
     * recyclerView and emptyView are bound here, before onAttach sets the layout manager on
     * recyclerView.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        val view = inflater.inflate(R.layout.controller_user_profile_item, container, false)

        recyclerView = view.findViewById(R.id.recyclerView)

        emptyView = view.findViewById(R.id.emptyView)

        val title = emptyView.findViewById<TextView>(R.id.emptyTitleTextView)
        val message = emptyView.findViewById<TextView>(R.id.emptyMessageTextView)

        // The texts are read once per view creation, so later changes to the subclass values show
        // only after the view is recreated.
        title.text = getEmptyTitle()
        message.text = getEmptyMessage()

        return view
    }

    protected override fun onDetach(view: View) {
        super.onDetach(view)

        // This runs before realm.close() below, so the subscription ends while its Realm is still
        // open.
        subscription?.ensureDisposed()

        // This closes the Realm opened in onAttach, so each attach needs a matching detach.
        realm.close()
    }

    protected override fun onAttach(view: View) {
        super.onAttach(view)
        realm = AppCore.openDataRealm()

        val layoutManager = LinearLayoutManager(activity)
        recyclerView.layoutManager = layoutManager
    }

    /**
     * Both toggles change only the empty view, and a visibility of INVISIBLE is left as it is by
     * either one.
     */
    fun showContent() {
        if (emptyView.visibility == View.VISIBLE) {
            emptyView.visibility = View.GONE
        }
    }

    fun showEmptyState() {
        if (emptyView.visibility == View.GONE) {
            emptyView.visibility = View.VISIBLE
        }
    }
}
