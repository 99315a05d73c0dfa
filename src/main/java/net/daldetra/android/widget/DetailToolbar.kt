/*
 * A toolbar overlay whose background strip and title fade together through barAlpha, with the
 * background color set separately by callers. Its alpha values survive view state save and restore
 * through a nested SavedState parcel. That parcel writes barAlpha and then backAlpha after the
 * parent state, and reads them back in the same order.
 */
package net.daldetra.android.widget

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.hikingproject.android.R

open class DetailToolbar : FrameLayout {
  /**
   * setBarVisibility writes it and applies it to the views; on its own, assigning the field
   * changes nothing on screen.
   */
  var barAlpha: Float = 0f
  var backAlpha: Float = 0f

  val backgroundView: View
  val titleTextView: TextView

  constructor(
    context: Context,
    attrs: AttributeSet,
    defStyle: Int
  ) : super(context, attrs, defStyle) {

    // Only this child has a fixed height (the toolbar's inner height), and it is top-aligned, so
    // the bar color covers just that band.
    backgroundView = View(context)
    addView(
      backgroundView,
      FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, resources.getDimension(R.dimen.toolbar_inner_height).toInt())
    )

    titleTextView = TextView(context).apply {
      text = "Toolbar title"
      setTextColor(ContextCompat.getColor(context, R.color.white))
      setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
      maxLines = 1
      ellipsize = TextUtils.TruncateAt.END
    }
    addView(titleTextView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT).apply {
      gravity = Gravity.CENTER_VERTICAL
      // Indenting the title by one menu button width leaves room at the left for a button of that
      // width.
      leftMargin = resources.getDimension(R.dimen.menu_button_width).toInt()
    })

    // The container stays clear so that only backgroundView's color, faded by barAlpha, shows.
    setBackgroundColor(ContextCompat.getColor(context, R.color.clear))
  }

  constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0)

  /**
   * The background and title share one alpha, for example 0.5 makes both half transparent. The
   * constructor doesn't call this, so both keep their default alpha until setBarVisibility runs.
   */
  private fun applyAlpha() {
    backgroundView.alpha = barAlpha
    titleTextView.alpha = barAlpha
  }

  /**
   * Restoring goes through setBarVisibility, so the saved alpha is reapplied to the views and not
   * just stored.
   */
  override fun onRestoreInstanceState(parcelable: Parcelable?) {
    if (parcelable is SavedState) {
      val savedState = parcelable as SavedState?
      super.onRestoreInstanceState(savedState!!.getSuperState())
      setBarVisibility(savedState.getBarAlpha())
    } else {
      super.onRestoreInstanceState(parcelable)
    }
  }

  /**
   * When the parent returns no state, null is returned and neither alpha is saved.
   */
  override fun onSaveInstanceState(): Parcelable? {
    val parcelable = super.onSaveInstanceState()

    return parcelable?.let {
      SavedState(it).also { savedState ->
        savedState.setBackAlpha(backAlpha)
        savedState.setBarAlpha(barAlpha)
      }
    }
  }

  fun setBarVisibility(alpha: Float) {
    barAlpha = alpha
    applyAlpha()
  }

  fun setToolbarBackgroundColor(color: Int) {
    backgroundView.setBackgroundColor(color)
  }

  class SavedState : View.BaseSavedState {
    private var barAlpha: Float = 0.toFloat()
    private var backAlpha: Float = 0.toFloat()

    constructor(superState: Parcelable) : super(superState)

    /**
     * Used only by CREATOR; the reads must match the write order in writeToParcel.
     */
    private constructor(inParcel: Parcel) : super(inParcel) {
      this.barAlpha = inParcel.readFloat()
      this.backAlpha = inParcel.readFloat()
    }

    fun getBarAlpha(): Float {
      return barAlpha
    }

    fun setBackAlpha(backAlpha: Float) {
      this.backAlpha = backAlpha
    }

    fun setBarAlpha(paramFloat: Float) {
      this.barAlpha = paramFloat
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
      super.writeToParcel(out, flags)
      out.writeFloat(this.barAlpha)
      out.writeFloat(this.backAlpha)
    }

    companion object {

      @JvmField val CREATOR: Parcelable.Creator<SavedState> = object : Parcelable.Creator<SavedState> {
        override fun createFromParcel(inParcel: Parcel): SavedState {
          return SavedState(inParcel)
        }

        override fun newArray(size: Int): Array<SavedState?> {
          return arrayOfNulls(size)
        }
      }
    }
  }
}
