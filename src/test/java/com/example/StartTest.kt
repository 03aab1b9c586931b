/*
 * Startup tests. start launches on a 360 dp phone, checks both bottom tabs, draws the window into
 * target/start.png and prints every text on the first screen. wideScreensGetTheRail checks that a
 * 600 dp wide screen shows the navigation rail in place of the bottom tabs.
 */
package com.example

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onRoot
import java.io.File
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The start: the README's start command runs [start]. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest : AppTest() {

    @Test
    @Config(qualifiers = "w360dp-h760dp")
    fun start() {
        launch()
        compose.onNodeWithTag("nav_tab_studio").assertIsDisplayed()
        compose.onNodeWithTag("nav_tab_exports").assertIsDisplayed()
        val decor = activity().window.decorView
        // The bitmap is sized to the decor view; NATIVE graphics mode lets draw render real
        // pixels.
        val shot = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(shot))
        // The path is relative to the working directory the tests run in.
        File("target/start.png").outputStream().use { shot.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Saved target/start.png; the first screen shows:")
        // Walks the unmerged tree depth-first, collecting each node's Text values before its
        // children's, so every text appears once in screen-tree order.
        fun texts(node: SemanticsNode): List<String> =
            node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + node.children.flatMap(::texts)
        texts(compose.onRoot(useUnmergedTree = true).fetchSemanticsNode()).forEach { println("  $it") }
    }

    @Test
    @Config(qualifiers = "w600dp-h800dp")
    fun wideScreensGetTheRail() {
        launch()
        compose.onNodeWithTag("rail_tab_studio").assertIsDisplayed()
        // At 600 dp width the rail replaces the bottom navigation, so the bottom tab tag is
        // absent.
        compose.onNodeWithTag("nav_tab_studio").assertDoesNotExist()
    }
}
