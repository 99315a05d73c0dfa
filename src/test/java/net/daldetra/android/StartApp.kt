/*
 * Launches the app once, prints the shown activity's class, its top controller's class and every
 * visible non-blank text, then draws the window's decor view into an ARGB bitmap and writes it as
 * a PNG under target.
 */
package net.daldetra.android

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * README's start command (mvn test -Dtest=StartApp): starts the app as Android does, prints what
 * a user would see and saves a screenshot.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val shown = Launcher.launch()
        println("activity: ${shown.javaClass.name}")
        println("top controller: ${Launcher.topController(shown)?.javaClass?.name}")
        val root = shown.window.decorView
        texts(root).forEach { println("text: $it") }
        // createBitmap rejects a zero width or height, which a decor view has before layout, so
        // each side is raised to at least 1 pixel.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: target/screen.png")
    }

    private fun texts(view: View): List<String> = when {
        // A hidden or gone view drops its whole subtree, so text inside it is never printed.
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
