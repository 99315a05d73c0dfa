/*
 * A toolbar view built entirely in code: a black bar of fixed height holds a left row (GPS button,
 * close button and an optional back button) and a right row (search button), with a logo centered
 * over the whole width. A gray "No Internet Connection" strip sits just under the bar and is shown
 * or hidden from a network connectivity stream. That stream is subscribed on attach and disposed
 * on detach. Assigning backRouter hooks a change listener into that router. From then on, every
 * controller change updates the back button's label and click action, or removes the button when
 * there is no target controller.
 */
package net.daldetra.android.widget

import android.animation.LayoutTransition
import android.content.Context
import android.net.NetworkInfo
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.content.ContextCompat
import androidx.core.view.doOnLayout

import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.ControllerChangeHandler
import com.bluelinelabs.conductor.ControllerChangeHandler.ControllerChangeListener
import com.bluelinelabs.conductor.Router

import com.hikingproject.android.R

import net.daldetra.android.ensureDisposed
import net.daldetra.android.popIfPresent
import net.daldetra.android.Utils

import java.util.concurrent.TimeUnit

open class ApToolbar : FrameLayout {
  val contentView: RelativeLayout
  val leftButtonLayout: LinearLayout
  val rightButtonLayout: LinearLayout
  val logoImageView: ImageView
  val gpsButton: GPSTrackingButton
  val searchButton: Button
  val closeButton: ImageButton
  val backButton: Button

  /**
   * Setting this detaches the listener from the previous router first, so only one router drives
   * the back button. The listener fires only on later changes, so the setter also sets up the back
   * button for the current top controller right away. With an empty backstack the back button is
   * left as it was.
   */
  var backRouter: Router? = null
    set(router) {
      backRouter?.removeChangeListener(routerListener)
      field = router
      router?.addChangeListener(routerListener)
      router?.backstack?.apply {
        if (size > 0) {
          setupBackButton(get(size - 1).controller())
        }
      }
    }
  /**
   * Created in onAttachedToWindow and disposed in onDetachedFromWindow; each new attach replaces
   * it with a new subscription.
   */
  var connectivityDisposable: io.reactivex.disposables.Disposable? = null
  /**
   * Starts GONE; the connectivity subscription toggles it between GONE and VISIBLE.
   */
  var connectivityView: FrameLayout

  /**
   * Reacts when a change starts, so the back button is updated as the transition begins. A null
   * destination removes the button. Nothing is done on completion.
   */
  private val routerListener = object : ControllerChangeListener {
    override fun onChangeStarted(
      to: Controller?,
      from: Controller?,
      isPush: Boolean,
      container: ViewGroup,
      handler: ControllerChangeHandler
    ) {
      setupBackButton(to)
    }

    override fun onChangeCompleted(
      to: Controller?,
      from: Controller?,
      isPush: Boolean,
      container: ViewGroup,
      handler: ControllerChangeHandler
    ) {
    }
  }

  constructor(
    context: Context,
    attrs: AttributeSet,
    defStyle: Int
  ) : super(context, attrs, defStyle) {
    // The toolbar itself is transparent, so only contentView paints black and the area around the
    // connectivity strip and logo shows what is behind.
    setBackgroundColor(ContextCompat.getColor(context, R.color.clear))

    connectivityView = FrameLayout(context).apply {
      visibility = View.GONE

      setBackgroundColor(ContextCompat.getColor(context, R.color.gray3))

      addView(
        TextView(context).apply {
          text = "No Internet Connection"
          setTextColor(ContextCompat.getColor(context, R.color.white))

        },
        FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
          gravity = Gravity.CENTER
          topMargin = resources.getDimension(R.dimen.unit).toInt()
          bottomMargin = resources.getDimension(R.dimen.unit).toInt()
        })
    }

    addView(
      connectivityView,
      FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT).apply {
        // A top margin equal to the bar height puts the strip directly below contentView instead
        // of under it, even though both are children of the same FrameLayout.
        topMargin = resources.getDimension(R.dimen.toolbar_inner_height).toInt()
      })

    contentView = RelativeLayout(context).apply {
      // Animates changes among contentView's own children, the two button rows; leftButtonLayout
      // gets its own transition below so adding and removing the back button also animates.
      layoutTransition = LayoutTransition()
      setBackgroundColor(ContextCompat.getColor(context, R.color.black))
    }
    addView(
      contentView,
      FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, resources.getDimension(R.dimen.toolbar_inner_height).toInt()))

    leftButtonLayout = LinearLayout(context).apply {
      orientation = LinearLayout.HORIZONTAL
      layoutTransition = LayoutTransition()
    }
    rightButtonLayout = LinearLayout(context).apply {
      orientation = LinearLayout.HORIZONTAL
    }
    contentView.addView(
      leftButtonLayout,
      RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.WRAP_CONTENT,
        RelativeLayout.LayoutParams.MATCH_PARENT
      ).apply {
        addRule(RelativeLayout.ALIGN_PARENT_LEFT)
      })
    contentView.addView(
      rightButtonLayout,
      RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.WRAP_CONTENT,
        RelativeLayout.LayoutParams.MATCH_PARENT
      ).apply {
        addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
      })

    logoImageView = ImageView(context).apply {
      setImageResource(R.drawable.aplogowhite)
    }
    // Added to the FrameLayout rather than to contentView, after it, so the logo is centered over
    // the full toolbar width and drawn on top of the bar.
    addView(
      logoImageView,
      FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT).apply {
        gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
      })

    gpsButton = GPSTrackingButton(context)
    leftButtonLayout.addView(gpsButton, LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.WRAP_CONTENT,
        LinearLayout.LayoutParams.WRAP_CONTENT)
        .apply {
          gravity = Gravity.CENTER_VERTICAL
          leftMargin = resources.getDimension(R.dimen.unit).toInt()
        })

    val menuImageButtonSizePadding = resources.getDimension(R.dimen.unit).toInt()
    val menuImageButtonMargin = resources.getDimension(R.dimen.unit).toInt()

    searchButton = Button(context)
    searchButton.text = context.getString(R.string.search_button_label)
    searchButton.setTextColor(ContextCompat.getColor(context, R.color.ap_light_gray_text))
    searchButton.isAllCaps = false
    // setCompoundDrawables uses the drawable's current bounds, so they are set to the intrinsic
    // size first. If the drawable can't be loaded, the button gets no icon and this padding is
    // skipped.
    AppCompatResources.getDrawable(context, R.drawable.aptoolbarsearch)?.apply {
      setBounds(0, 0, intrinsicWidth, intrinsicHeight)
      searchButton.setCompoundDrawables(null, null, this, null)
      searchButton.setPadding(0, 0, menuImageButtonSizePadding, 0)
    }
    searchButton.setBackgroundResource(R.drawable.ap_button_toolbar_search)
    searchButton.contentDescription = context.getString(R.string.search_button_desc)
    rightButtonLayout.addView(
      searchButton,
      LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
        rightMargin = menuImageButtonMargin
      })

    closeButton = ApImageButton(context)
    closeButton.scaleType = ImageView.ScaleType.CENTER_INSIDE
    closeButton.setImageResource(R.drawable.aptoolbarmenu)
    closeButton.setBackgroundResource(R.drawable.ap_button_toolbar)
    closeButton.contentDescription = context.getString(R.string.close_button_desc)

    // Created here but not added to any layout; attachBackButton adds it on demand after the GPS
    // and close buttons.
    backButton = Button(ContextThemeWrapper(context, R.style.APBackButton), null, 0)
    backButton.text = context.getString(R.string.back_button_label)
    val backArrowDrawable = AppCompatResources.getDrawable(context, R.drawable.keyboard_arrow_left)?.apply {
      setBounds(0, 0, intrinsicWidth, intrinsicHeight)
    }
    backButton.setCompoundDrawables(backArrowDrawable, null, null, null)
    backButton.contentDescription = context.getString(R.string.back_button_desc)

    // At construction the left row holds only the GPS button and then the close button.
    addCloseButton()
  }

  /**
   * closeButton must not already have a parent, and the constructor has already added it, so a
   * caller must remove it from leftButtonLayout before calling this again.
   */
  fun addCloseButton() {
    leftButtonLayout.addView(
      closeButton,
      LinearLayout.LayoutParams(
        resources.getDimension(R.dimen.menu_button_width).toInt(),
        resources.getDimension(R.dimen.menu_button_height).toInt()
      )
    )
  }

  /**
   * The click listener is replaced on every call. The button is added only when it is not already
   * a child, so repeated calls just update the action without duplicating the view.
   */
  private fun attachBackButton(onClickListener: View.OnClickListener) {
    backButton.setOnClickListener(onClickListener)
    if (leftButtonLayout.indexOfChild(backButton) == -1) {
      // Keep the back button clear of the centered logo, once the toolbar has its width
      doOnLayout {
        val maxWidth = (width / 2 - logoImageView.width / 2) - 8
        // Example: toolbar 1080 px, logo 300 px gives 540 − 150 − 8 = 382 px. This uses the widths
        // of the first layout after the button is added and is not recomputed while it stays.
        backButton.maxWidth = maxWidth
      }
      leftButtonLayout.addView(backButton, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT))
    }
  }

  /**
   * Every non-null controller gets a back button, including the root. Its label is the
   * controller's backButtonLabel when it is a TitledController with a non-null label, otherwise
   * the default string. A click pops via popIfPresent and then hides the keyboard when the router
   * has an activity.
   */
  private fun setupBackButton(controller: Controller?) {
    if (controller != null) {
      setBackButtonLabel(
        (controller as? TitledController)?.backButtonLabel ?: context.getString(R.string.back_button_label)
      ) {
        backRouter?.popIfPresent()
        backRouter?.activity?.let {
          Utils.hideKeyboard(it)
        }
      }
    } else {
      removeBackButton()
    }
  }

  /**
   * Also adds the back button to the left row if it isn't shown yet, so it can be called directly
   * without a router.
   */
  fun setBackButtonLabel(label: String, onClickListener: View.OnClickListener) {
    backButton.text = label
    attachBackButton(onClickListener)
  }

  /**
   * Pops backRouter's top controller for as long as it has one. Does nothing when backRouter is null.
   */
  fun popAllControllers() {
    backRouter?.apply {
      while (hasRootController()) {
        popCurrentController()
      }
    }
  }

  fun hideConnectivityView() {
    connectivityView.visibility = View.GONE
  }

  /**
   * ViewGroup.removeView does nothing when the view isn't a child, so calling this while no back
   * button is shown is harmless.
   */
  fun removeBackButton() {
    leftButtonLayout.removeView(backButton)
  }

  fun showConnectivityView() {
    connectivityView.visibility = View.VISIBLE
  }

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()

    // Connectivity events are produced on the io scheduler, debounced so that only a state that
    // stays unchanged for 2 seconds is applied, and delivered on the main thread because the
    // handler changes view visibility.
    connectivityDisposable = com.github.pwittchen.reactivenetwork.library.rx2.ReactiveNetwork
      .observeNetworkConnectivity(context)
      .subscribeOn(io.reactivex.schedulers.Schedulers.io())
      .debounce(2, TimeUnit.SECONDS)
      .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
      .subscribe {
        // Exceptions thrown while updating the views are logged here instead of escaping from the
        // subscriber.
        try {
          // Only CONNECTED hides the strip; any other state, such as CONNECTING or DISCONNECTED,
          // shows it.
          if (it.state() == NetworkInfo.State.CONNECTED) {
            hideConnectivityView()
          } else {
            showConnectivityView()
          }
        } catch (e: Exception) {
          timber.log.Timber.e(e, "Error in connectivity subscribe")
        }
      }
  }

  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()

    // Ends the subscription when the view leaves the window, so network events stop reaching this
    // view.
    connectivityDisposable?.let {
      it.ensureDisposed()
    }
  }

  /**
   * Inflation constructor; it passes defStyle 0 to the full constructor, which builds all child
   * views.
   */
  constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0)
}
