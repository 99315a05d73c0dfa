/*
 * Image button that toggles between two drawables. Changing state, onResId or offResId redraws
 * through updateImage, and each setter does nothing when the value is unchanged. The button starts
 * Off and keeps its existing image until a resource is set.
 */
package net.daldetra.android.widget

import android.content.Context
import android.util.AttributeSet

class TwoStateButton : ApImageButton {
    enum class State {
        On, Off
    }

    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    var onResId: Int? = null
        set(value) {
            if (field != value) {
                field = value
                updateImage(state)
            }
        }

    var offResId: Int? = null
        set(value) {
            if (field != value) {
                field = value
                updateImage(state)
            }
        }

    var state: State = State.Off
        set(value) {
            if (field != value) {
                field = value
                updateImage(value)
            }
        }

    fun updateImage(state: State) {
        // On without an onResId falls back to offResId; if both are null, the current image stays.
        if (state == State.On && onResId != null) {
            setImageResource(onResId!!)
        } else {
            if (offResId != null) {
                setImageResource(offResId!!)
            }
        }
    }
}
