/*
 * Wraps a caller-supplied Bundle so several puts can be chained in one expression. Each put writes
 * straight into that same Bundle and returns the builder, and build hands back the wrapped
 * instance itself.
 */
package app.measure

import android.os.Bundle
import android.os.Parcelable

class BundleBuilder(val bundle: Bundle) {

    fun putInt(key: String, value: Int): BundleBuilder {
        bundle.putInt(key, value)
        return this
    }

    fun putIntArray(key: String, value: IntArray): BundleBuilder {
        bundle.putIntArray(key, value)
        return this

    }

    fun putIntegerArrayList(key: String, value: ArrayList<Int>): BundleBuilder {
        bundle.putIntegerArrayList(key, value)
        return this
    }


    fun putParcelable(key: String, value: Parcelable): BundleBuilder {
        bundle.putParcelable(key, value)
        return this

    }

    fun putString(key: String, value: String): BundleBuilder {
        bundle.putString(key, value)
        return this

    }

    fun build(): Bundle = bundle
}
