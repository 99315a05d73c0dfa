/*
 * Implements a panel that shows its content child clipped to a maximum contracted height and
 * animates it open or closed when the handle or an optional expand button is clicked. The child
 * ids are read from XML attributes during construction, and the child views are looked up once
 * inflation finishes. On the first measure pass, the panel measures the content's natural height
 * and decides whether it already fits. After that, toggle() runs an ExpandAnimation that rewrites
 * the content's layout height frame by frame and flips the expanded flag when the animation ends.
 */
package net.daldetra.aputils.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.Animation
import android.view.animation.Transformation
import android.widget.FrameLayout
import aputils.R
import logging.Logger

open class ExpandablePanel(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {

    protected var handleId: Int = 0
    protected var contentId: Int = 0
    protected var expandButtonId: Int = 0

    /**
     * Attached in onFinishInflate to the handle and, when present, to the expand button.
     */
    val clickListener: View.OnClickListener = PanelClickListener(this)

    protected lateinit var handle: View
    protected lateinit var content: View
    protected var expandHandleButton: View? = null

    /**
     * Set to true on the first measure pass when the content already fits, and otherwise flipped
     * only when a toggle animation ends.
     */
    protected var expanded: Boolean = false
    /**
     * Pixel height from getDimension; the default is 400 when the attribute is absent.
     */
    protected var maxContractedHeight: Float = 0.toFloat()
    /**
     * The content's natural height, measured without a height limit on the first pass.
     */
    protected var contentHeight: Int = 0
    var animationDuration: Int = 0
    var expandListener: ExpandListener? = null
    /**
     * While true, onMeasure recomputes contentHeight and resets the content height; relayout()
     * sets it back to true.
     */
    var firstPass = true
    var hidesHandle = true

    /**
     * onExpanding and onCollapsing fire before the animation starts; onHeightKnown fires once per
     * first pass, with true when the content is taller than the contracted height.
     */
    interface ExpandListener {
        fun onExpanding(handle: View, content: View)
        fun onCollapsing(handle: View, content: View)
        fun onHeightKnown(contentBigger: Boolean)
    }

    init {
        readAttributes(attrs)
    }

    /**
     * A collapsed panel always expands, but an expanded one collapses only when contentHeight is
     * at least maxContractedHeight. With a limit of 400, content of 300 that was auto-expanded
     * stays as it is.
     */
    open fun toggle() {
        var animation: Animation? = null
        if (!expanded || contentHeight >= maxContractedHeight) {
            if (expanded) {
                animation = ExpandAnimation(contentHeight, maxContractedHeight.toInt())
                if (expandListener != null) {
                    expandListener!!.onCollapsing(handle, content)
                }
            } else {
                animation = ExpandAnimation(maxContractedHeight.toInt(), contentHeight)
                if (expandListener != null) {
                    expandListener!!.onExpanding(handle, content)
                }
                if (hidesHandle) {
                    // On expand, the handle is hidden at once rather than when the animation ends.
                    handle.visibility = View.GONE
                }
            }
            animation!!.duration = animationDuration.toLong()
            animation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationEnd(animation: Animation) {
                    // The flag changes only here, so a toggle issued while an animation is still
                    // running sees the previous state.
                    expanded = !expanded
                }

                override fun onAnimationRepeat(animation: Animation) {
                }

                override fun onAnimationStart(animation: Animation) {
                }
            })

            content.startAnimation(animation)
        }
    }

    /**
     * Reads the expandable layout's attribute values.
     * @param attrs
     */
    open fun readAttributes(attrs: AttributeSet?) {
        // Called from init, so a panel without attributes, handle or content fails at construction
        // time.
        if (attrs == null)
            throw IllegalArgumentException("Cannot create expandable panel with out attributes")

        val ta = context.obtainStyledAttributes(attrs, R.styleable.ExpandablePanel, 0, 0)
        animationDuration = ta.getInteger(R.styleable.ExpandablePanel_animationDuration, 500)
        maxContractedHeight = ta.getDimension(R.styleable.ExpandablePanel_maxContractedHeight, 400f)
        val handleId = ta.getResourceId(R.styleable.ExpandablePanel_handle, 0)
        if (handleId == 0)
            throw IllegalArgumentException("The handle attribute is required and must refer to a valid child.")

        val contentId = ta.getResourceId(R.styleable.ExpandablePanel_content, 0)
        if (contentId == 0)
            throw IllegalArgumentException("The content attribute is required and must refer to a valid child.")

        // 0 means no expand button was given; onFinishInflate skips the lookup in that case.
        expandButtonId = ta.getResourceId(R.styleable.ExpandablePanel_expandButton, 0)
        this.handleId = handleId
        this.contentId = contentId
        // The typed array is recycled only after every value has been read.
        ta.recycle()
    }

    /**
     * Forces the next measure pass to remeasure the content and reapply its height for the given
     * state.
     */
    fun relayout(expanded: Boolean) {
        this.firstPass = true
        this.expanded = expanded
        requestLayout()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        // Children exist only after inflation, so the ids read in the constructor are resolved
        // here.
        handle = this.findViewById(handleId) ?: throw IllegalArgumentException("The handle attribute is must refer"
                + " to an existing child.")

        content = this.findViewById(contentId) ?: throw IllegalArgumentException("The content attribute must refer"
                + " to an existing child.")

        if (expandButtonId != 0)
            expandHandleButton = this.findViewById(expandButtonId)

        if (expandHandleButton != null)
            expandHandleButton!!.setOnClickListener(clickListener)
        handle.setOnClickListener(clickListener)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        Logger.log("onMeasure firstPass=$firstPass")
        if (firstPass) {
            // Measures the content with no height constraint to get its full natural height.
            content.measure(widthMeasureSpec, View.MeasureSpec.UNSPECIFIED)
            contentHeight = content.measuredHeight
            // With a limit of 400, content of 300 counts as expanded and keeps 300, while content
            // of 900 stays collapsed at 400.
            if (contentHeight <= maxContractedHeight)
                expanded = true

            val height = if (!expanded) maxContractedHeight.toInt() else contentHeight
            if (expanded && hidesHandle) {
                handle.visibility = View.GONE
            } else {
                handle.visibility = View.VISIBLE
            }
            // The height is written into the layout params before super.onMeasure, so the normal
            // measure pass already uses it.
            content.layoutParams.height = height
            firstPass = false
            expandListener?.onHeightKnown(contentHeight > maxContractedHeight)
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    /**
     * The animation class for changing the height of the expandable content.
     */
    protected inner class ExpandAnimation
    /**
     * Creates a new expand animation with the provided start height and delta height (end - start).
     * @param startHeight The starting height, in pixels.
     * @param endHeight The ending height, in pixels.
     */
    (private val startHeight: Int, endHeight: Int) : Animation() {
        private val heightDelta: Int

        init {

            // For example, going from 400 to 900 gives a delta of 500, so at interpolated time 0.5
            // the height is 650.
            heightDelta = endHeight - startHeight
        }

        override fun willChangeBounds(): Boolean {
            return true
        }

        override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
            val height = content.layoutParams
            height.height = (startHeight + heightDelta * interpolatedTime).toInt()
            // Reassigning the layout params makes the content lay out again at each frame's
            // height.
            content.layoutParams = height
        }
    }
    companion object

}
