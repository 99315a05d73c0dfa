/*
 * Converts HTML strings into styled Spanned text using legacy-mode parsing, optionally with custom
 * image loading and tag handling.
 */
package app.measure

import android.text.Html
import android.text.Spanned

object HtmlFormatter {
    fun toSpanned(source: String): Spanned {
        return Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY)
    }

    fun toSpannedWithHandlers(
        source: String,
        imageGetter: Html.ImageGetter?,
        tagHandler: Html.TagHandler
    ): Spanned {
            // Unlike toSpanned, this lets the caller resolve img sources and handle tags Html does
            // not know.
            return Html.fromHtml(
                        source, Html.FROM_HTML_MODE_LEGACY,
                        imageGetter, tagHandler
                    )

    }
}
