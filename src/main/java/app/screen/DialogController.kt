package app.screen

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
import fa.BackgroundAction
import oc.PhotoMenu

/**
 * Displays a dialog with a head and a body text view, two buttons, an image view and an edit text.
 * The image view and the edit text start hidden.
 * The detach callback, when given, is run as the dialog's view is released.
 */
open class DialogController(private val detachCallback: BackgroundAction<Unit>? = null) : CoroutineController() {

    /**
     * Dialogs have no screen of their own, and shouldReportScreen returns false so the null
     * warning is never hit.
     */
    override val screen: PhotoMenu? = null

    /**
     * These fields are only valid after onCreateView; subclasses must call super.onCreateView
     * before touching them.
     */
    lateinit var glassLayout: FrameLayout
    lateinit var boxLayout: LinearLayout
    lateinit var closeButton: ImageButton
    lateinit var topImageView: ImageView
    lateinit var headTextView: TextView
    lateinit var bodyTextView: TextView
    lateinit var firstEditText: EditText
    lateinit var firstButton: Button
    lateinit var secondButton: Button

    /**
     * Pops this dialog specifically rather than the top of the stack, so it works even if another
     * controller was pushed above it.
     */
    override fun close() {
        router.popController(this)
    }

    override fun shouldReportScreen(): Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        var tempView = inflater.inflate(R.layout.controller_ap_dialog, container, false)
        glassLayout = tempView.findViewById<FrameLayout>(R.id.apDialogGlass)
        boxLayout = tempView.findViewById<LinearLayout>(R.id.apDialogBox)
        closeButton = tempView.findViewById<ImageButton>(R.id.closeButton)
        topImageView = tempView.findViewById<ImageView>(R.id.topImageView)
        headTextView = tempView.findViewById<TextView>(R.id.headTextView)
        bodyTextView = tempView.findViewById<TextView>(R.id.bodyTextView)
        firstEditText = tempView.findViewById<EditText>(R.id.firstEditText)
        firstButton = tempView.findViewById<Button>(R.id.firstButton)
        secondButton = tempView.findViewById<Button>(R.id.secondButton)
        // Tapping the dimmed area outside the box dismisses the dialog.
        glassLayout.setOnClickListener { close() }
        // Consumes clicks on the box so they do not reach the glass layout
        boxLayout.setOnClickListener { }
        closeButton.setOnClickListener { close() }
        // Hidden by default; subclasses that need the image or input make them visible after
        // calling super.
        topImageView.setVisibility(View.GONE)
        firstEditText.setVisibility(View.GONE)
        // The second button dismisses by default; subclasses may replace this listener or hide the
        // button.
        secondButton.setOnClickListener { close() }
        return tempView
    }

    override fun onDetach(view: View) {
        super.onDetach(view)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs once the dialog is released, whichever path closed the dialog.
        detachCallback?.run()
    }
}
