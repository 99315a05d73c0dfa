/*
 * Turns each opening li tag into a bullet at the start of a line; closing tags and other tags
 * change nothing.
 */
package util

import android.content.Context
import android.text.Editable
import android.text.Html
import org.xml.sax.XMLReader

/**
 * Handles the list tags of the server's HTML texts, which Html leaves to a TagHandler: each
 * item starts on its own line with a bullet.
 */
class HtmlTagHandler(private val context: Context?) : Html.TagHandler {
    override fun handleTag(opening: Boolean, tag: String, output: Editable, xmlReader: XMLReader?) {
        if (tag.equals("li", ignoreCase = true) && opening) {
            // No newline at the very start or after an existing one, so no blank lines appear.
            if (output.isNotEmpty() && output[output.length - 1] != '\n') output.append("\n")
            output.append("\u2022 ")
        }
    }
}
