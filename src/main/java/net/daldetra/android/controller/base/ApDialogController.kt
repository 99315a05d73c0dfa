/*
 * Builds the shared dialog layout that each dialog subclass here reuses, and wires the ways it can
 * be closed. onCreateView inflates the layout, binds the lateinit views and sets defaults, which
 * subclasses then change after calling super; the views can only be used once that call has run.
 * The glass, the close button and the second button all lead to dismissSelf, which pops this
 * controller from its router, and onDestroyView then runs the optional detach callback.
 */
package net.daldetra.android.controller.base

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.hikingproject.android.R
import oc.PhotoMenu

/**
 * Base dialog: a glass layer behind a box holding a close button, an optional image, a heading, a
 * body, an edit field and two buttons. Subclasses call super.onCreateView first, then set texts and
 * visibility.
 */
open class ApDialogController(private val detachCallback: (() -> Unit)? = null) : BaseController()
{

    override val screen: PhotoMenu? = null


    lateinit var glassLayout: FrameLayout
    lateinit var boxLayout: LinearLayout
    lateinit var closeButton: ImageButton
    lateinit var topImageView: ImageView
    lateinit var headTextView: TextView
    lateinit var bodyTextView: TextView
    lateinit var firstEditText: EditText
    lateinit var firstButton: Button
    lateinit var secondButton: Button

    private fun onGlassClick(view: View)
    {
        dismissSelf()
    }


    private fun onBoxClick(view: View)
    {
        // Consumes clicks on the box so they don't reach the glass behind it
    }


    private fun onCloseClick(view: View)
    {
        dismissSelf()
    }


    private fun onSecondButtonClick(view: View)
    {
        dismissSelf()
    }


    /**
     * Popping removes the controller, so its view is destroyed and onDestroyView runs the detach
     * callback.
     */
    override fun dismissSelf()
    {
        router.popController(this)
    }


    open fun isCancelable(): Boolean
    {
        return false
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View
    {
        val view = inflater.inflate(R.layout.controller_ap_dialog, container, false)

        glassLayout = view.findViewById(R.id.apDialogGlass)
        boxLayout = view.findViewById(R.id.apDialogBox)
        closeButton = view.findViewById(R.id.closeButton)
        topImageView = view.findViewById(R.id.topImageView)
        headTextView = view.findViewById(R.id.headTextView)
        bodyTextView = view.findViewById(R.id.bodyTextView)
        firstEditText = view.findViewById(R.id.firstEditText)
        firstButton = view.findViewById(R.id.firstButton)
        secondButton = view.findViewById(R.id.secondButton)

        glassLayout.setOnClickListener { v -> onGlassClick(v) }
        boxLayout.setOnClickListener { v -> onBoxClick(v) }
        closeButton.setOnClickListener { v -> onCloseClick(v) }

        // The image and the edit field start hidden; subclasses that need them make them visible
        // again, as the message and rename dialogs do.
        topImageView.visibility = View.GONE
        firstEditText.visibility = View.GONE
        // Only the second button gets a default handler; the first button has none until a
        // subclass sets one.
        secondButton.setOnClickListener { v -> onSecondButtonClick(v) }

        return view
    }


    override fun onDestroyView(view: View)
    {
        super.onDestroyView(view)

        // Runs after super each time the view is destroyed, so a caller can react once the dialog
        // is gone.
        detachCallback?.invoke()
    }
}
