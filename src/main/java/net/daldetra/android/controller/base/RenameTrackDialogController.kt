/*
 * Shows the shared dialog with its edit field filled in with the current track title, so the user
 * can type a new one. Confirming with the first button or with the editor action passes the field
 * text to renameCallback and then closes the dialog; the second button, labelled cancel, keeps the
 * base handler that only closes it. The keyboard opens once the view is bound and is hidden again
 * when the view is destroyed.
 */
package net.daldetra.android.controller.base

import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.hikingproject.android.R
import net.daldetra.android.Utils

class RenameTrackDialogController(private val trackTitle: String, private val renameCallback: (String) -> Unit,
    detachCallback: (() -> Unit)? = null) : ApDialogController(detachCallback)
{

    /**
     * Uses an empty title and a callback that ignores the new name.
     */
    constructor() : this("", { })


    private fun onConfirmClick(view: View)
    {
        submit()
    }


    private fun submit()
    {
        // Passes the text exactly as typed, even if it is empty or unchanged.
        renameCallback(firstEditText!!.text.toString())
        dismissSelf()
    }


    override fun onViewBound(view: View)
    {
        super.onViewBound(view)

        // Opens the keyboard for the field that onCreateView already focused.
        Utils.showKeyboard(view.context, firstEditText!!)
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View
    {
        val view = super.onCreateView(inflater, container)

        headTextView!!.text = applicationContext?.getString(R.string.rename_track_title)
        bodyTextView!!.text = applicationContext?.getString(R.string.rename_track_blurb)

        firstEditText!!.visibility = View.VISIBLE
        firstEditText!!.setText(trackTitle)
        firstEditText!!.requestFocus()
        // Selecting the whole title, from 0 to its length, lets the first keystroke replace it.
        firstEditText!!.setSelection(0, trackTitle.length)
        firstEditText!!.setOnEditorActionListener(DoneActionListener())

        firstButton!!.text = applicationContext?.getString(R.string.rename_track_action)
        firstButton!!.setOnClickListener { v -> onConfirmClick(v) }

        secondButton!!.text = applicationContext?.getString(R.string.action_cancel)

        return view
    }


    override fun onDestroyView(view: View)
    {
        super.onDestroyView(view)
        Utils.hideKeyboard(view.context)
    }


    inner class DoneActionListener : TextView.OnEditorActionListener
    {
        // Returning true marks the action as handled; any other action id is left to the default
        // handling.
        override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean
        {
            // The done action or a plain enter key submits the new title
            return if(arrayOf(EditorInfo.IME_ACTION_DONE, 0).contains(actionId))
            {
                Utils.hideKeyboard(v.context)
                submit()
                true
            }
            else
            {
                false
            }
        }
    }
}
