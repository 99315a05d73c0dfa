package net.daldetra.aputils.widget.starview

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import aputils.R

/**
 * A rating view that displays all of the stars at one.
 */
abstract class StarView(context: Context, attributes: AttributeSet) : LinearLayout(context, attributes), View.OnClickListener {

    // ////////////////////////////////////////////////////////////////////////////////////////////
    // Styleable Attributes
    // ////////////////////////////////////////////////////////////////////////////////////////////

    var filledDrawable: Drawable? = null

    var emptyDrawable: Drawable? = null

    var halfDrawable: Drawable? = null

    var emptyBombDrawable: Drawable? = null

    var fullBombDrawable: Drawable? = null

    var displayMode: DisplayMode = DisplayMode.All

    var ratingMode: RatingMode = RatingMode.Normal

    /**
     * Setting the style re-applies the subclass defaults, which resets the drawables, modes and
     * spacing.
     */
    var ratingStyle: RatingStyle = RatingStyle.Community
        set(value) {
            field = value
            applyStyleDefaults()
            if (::imageViews.isInitialized) {
                updateStarImages()
            }
        }

    var starSpacing: Float = 0.toFloat()

    var ratingChangedListener: RatingChangedListener? = null

    /**
     * Star views are rebuilt only when the count actually changes.
     */
    var maxStars: Int = 5
        set(maxStars) {
            if (maxStars != this.maxStars) {
                field = maxStars
                createImageViews()
                updateStarImages()
            }
        }

    var editable: Boolean = false

    /**
     * The rating for this star view. Setting it refreshes the star images.
     */
    var rating: Float = 0.toFloat()
        set(star) {
            field = star
            updateStarImages()
        }

    /**
     * The image views created to hold the stars
     */
    protected lateinit var imageViews : Array<ImageView>

    /**
     * Counts the stars whose right edge plus right margin lies left of the touch, starting from 1.
     * For example, a touch past the first two stars gives 3, and a touch left of every star gives
     * 1.
     */
    private fun ratingFromTouch(event: MotionEvent): Float {
        val x = event.rawX

        var rating = 1f

        for (i in 0..maxStars - 1) {
            // Get the bounds of the view
            val r = Rect()
            val v = imageViews!![i]
            v.getGlobalVisibleRect(r)
            val params = v.layoutParams as MarginLayoutParams

            if (x > r.right + params.rightMargin) {
                rating++
            }
        }
        return minOf(rating, maxStars.toFloat())
    }

    /**
     * The rounded value of this star view's rating
     *
     * @return the rating rounded to the nearest half rating
     */
    private val roundedRating: Float
        get() {
            // Rounds to the nearest half using a fraction of 0.2 and 0.8 as cutoffs. For example,
            // 3.1 gives 3, 3.5 gives 3.5, and 3.85 gives 4.
            var roundedRating = rating

            val ratingFract = rating - Math.floor(rating.toDouble())
            roundedRating = Math.floor(rating.toDouble()).toFloat()

            if (ratingFract < 0.2) {
                roundedRating = Math.floor(rating.toDouble()).toFloat()
            } else if (ratingFract >= 0.2 && ratingFract < 0.8) {
                roundedRating = Math.floor(rating.toDouble()).toFloat() + 0.5f
            } else {
                roundedRating = Math.ceil(rating.toDouble()).toFloat()
            }

            return roundedRating
        }

    enum class DisplayMode {
        All, OnlySet
    }

    enum class RatingStyle {
        User, Community
    }

    enum class RatingMode {
        Normal, Bomb
    }

    init {
        init(context, attributes)
    }

    /**
     * Initializes the star view and handles any view attributes
     * that were set in XML
     *
     * @param context    the execution context
     * @param attributes any view attributes
     */
    private fun init(context: Context, attributes: AttributeSet?) {
        var r = 0f
        if (attributes != null) {
            val a = context.theme.obtainStyledAttributes(
                    attributes, R.styleable.StarView, 0, 0)
            try {
                // Handle the layout and draw modes
                val ratingStyle = a.getInt(R.styleable.StarView_ratingStyle, 0)
                // 0 maps to Community and any other value maps to User.
                this.ratingStyle = if (ratingStyle == 0)
                    RatingStyle.Community
                else
                    RatingStyle.User

                // If the attribute is absent, the default of 1 selects Bomb mode.
                val ratingMode = a.getInt(R.styleable.StarView_ratingMode, 1)
                this.ratingMode = if (ratingMode == 0)
                    RatingMode.Normal
                else
                    RatingMode.Bomb

                starSpacing = a.getDimension(R.styleable.StarView_starSpacing, 0f)
                r = a.getFloat(R.styleable.StarView_rating, 0f)
                // If this differs from 5, the setter already builds the views. createImageViews
                // below builds them again regardless.
                maxStars = a.getInt(R.styleable.StarView_maxStars, 5)
            } finally {
                a.recycle()
            }
        }
        // Runs after the XML values have been read, so values set by the subclass override them.
        applyStyleDefaults()

        createImageViews()

        updateStarImages()
        updateRating(r, false)
    }

    /**
     * Applies any default style that may be set on a subclass
     */
    abstract fun applyStyleDefaults()

    /**
     * Creates the image views based on
     * the maximum number of stars that this view can have
     */
    fun createImageViews() {
        // Clearing first keeps a rebuild from adding a second set of stars.
        this.removeAllViews()

        // Create the image views
        imageViews = Array(maxStars,{ i : Int ->
            val imageView = ImageView(context)
            val params = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT)
            params.gravity = Gravity.CENTER_VERTICAL
            imageView.layoutParams = params
            // onClick reads this index to get the rating, which is the index plus 1.
            imageView.tag = i
            //noinspection deprecation
            imageView.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
            imageView.setOnClickListener(this)
            addView(imageView)
            imageView
        })
    }

    /**
     * Updates the star images on the view
     */
    fun updateStarImages() {
        // Clear each image view
        val roundedRating = roundedRating
        // Each star at or below the rounded rating is filled. One star with a half fraction uses
        // halfDrawable. For example, 2.5 gives two filled stars, then a half star. In Bomb mode
        // the first star stands for the bomb.
        imageViews!!.withIndex().forEach { indexedView ->
            val starImage = indexedView.value
            starImage.setImageDrawable(emptyDrawable)
            starImage.visibility = View.VISIBLE
            val isFirstStar = indexedView.index == 0
            val bombRating = ratingMode == RatingMode.Bomb
            if (roundedRating >= indexedView.index + 1) {
                // When editable, the bomb shows full only at a rating of 1 or less. Any higher
                // rating shows it empty.
                if (editable && bombRating && isFirstStar) {
                    if (roundedRating > 1) {
                        starImage.setImageDrawable(emptyBombDrawable)
                    } else {
                        starImage.setImageDrawable(fullBombDrawable)
                    }
                } else {
                    // When read-only, the bomb is hidden once the rating passes 1.
                    if (isFirstStar && bombRating && roundedRating > 1) {
                        starImage.setImageDrawable(null)
                        starImage.visibility = View.GONE
                    } else if (bombRating && isFirstStar) {
                        starImage.setImageDrawable(fullBombDrawable)
                    } else {
                        starImage.setImageDrawable(filledDrawable)
                    }
                }
            } else {
                val greaterThan = roundedRating > indexedView.index
                val lessThan = roundedRating < indexedView.index + 1
                if (greaterThan && lessThan) {
                    starImage.setImageDrawable(halfDrawable)
                } else {
                    if (displayMode == DisplayMode.OnlySet) {
                        starImage.setImageDrawable(null)
                        starImage.visibility = View.GONE
                    } else {
                        if (isFirstStar && ratingMode == RatingMode.Bomb) {
                            starImage.setImageDrawable(emptyBombDrawable)
                        } else {
                            starImage.setImageDrawable(emptyDrawable)
                        }
                    }
                }
            }

            // Set margins for all but last star
            if (indexedView.index < maxStars - 1) {
                val params = starImage.layoutParams as LinearLayout.LayoutParams
                params.rightMargin = starSpacing.toInt()
                starImage.layoutParams = params
            }
        }
    }

    /**
     * Handles click events
     *
     * @param view the clicked view
     */
    override fun onClick(view: View?) {
        if (editable && view != null) {
            // A view with no Int tag counts as index 0, giving a rating of 1.
            updateRating((view.tag as? Int ?: 0).toFloat() + 1, true)
        }
    }

    /**
     * Intercepts touch events if this view is editable,
     * preventing child views from handling touch events.
     * All touch events are handled in this view
     *
     * @param ev the event
     * @return true if the event was handled here
     */
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        // When editable, every touch goes to onTouchEvent instead of the individual star views.
        return editable
    }

    /**
     * Handles touch events for the view
     *
     * @param event the touch event
     * @return true if the event was handled here
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Ensure that ACTION_DOWN is always handled so that we can get
        // subsequent notifications of other events
        val eventValue = event?.action
        if (eventValue == MotionEvent.ACTION_DOWN) {
            return true
        } else if (eventValue == MotionEvent.ACTION_MOVE) {
            // The rating updates continuously while dragging, notifying the listener on each
            // change.
            updateRating(ratingFromTouch(event!!), true)
        } else if (eventValue == MotionEvent.ACTION_UP) {
            updateRating(ratingFromTouch(event!!), true)
        }

        // Other events still reach the superclass but are never reported as handled
        return super.onTouchEvent(event) and false
    }

    /**
     * The listener fires only when the value changes. fromUser is false for the value set from
     * XML.
     */
    private fun updateRating(value: Float, fromUser: Boolean) {
        if (value != this.rating) {
            if (ratingChangedListener != null) {
                ratingChangedListener!!.onRatingChanged(value, fromUser)
            }
        }

        this.rating = value
    }

    interface RatingChangedListener {
        fun onRatingChanged(rating: Float, fromUser: Boolean)
    }
}
