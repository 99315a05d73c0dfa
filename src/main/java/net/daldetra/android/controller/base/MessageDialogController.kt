/*
 * Shows the shared dialog as a message with its top image visible and both buttons hidden, so only
 * the glass or the close button closes it.
 */
package net.daldetra.android.controller.base

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import logging.Logger

class MessageDialogController(private val headStringId: Int, private val bodyStringId: Int? = null, private val bodyString: String? = null, detachCallback: (() -> Unit)? = null) : ApDialogController(detachCallback)
{

    /**
     * A head id of 0 leaves the head and body at their layout text.
     */
    constructor() : this(0)


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View
    {
        val view = super.onCreateView(inflater, container)

        this.topImageView!!.visibility = View.VISIBLE
        if(this.headStringId != 0)
        {
            try
            {
                this.headTextView!!.text = applicationContext?.getString(this.headStringId)

                if (null != this.bodyStringId)
                {
                    this.bodyTextView!!.text = applicationContext?.getString(bodyStringId)
                }
                // Applied after the resource body, so a given bodyString replaces it.
                if (null != this.bodyString)
                {
                    this.bodyTextView!!.text = this.bodyString
                }
            } catch (e: Exception) {
                Logger.error(e)
                this.headTextView!!.text = "Error"
                this.bodyTextView!!.text = "Message not found"
            }

        }

        this.firstButton!!.visibility = View.GONE
        this.secondButton!!.visibility = View.GONE

        return view
    }
}
