/*
 * Tests of the Exports tab and the Studio's recent list over seeded media-store rows. Most tests
 * seed rows with saveExport before launch, then check listing, ordering, deletion, sharing,
 * refresh and thumbnails through the UI and storedNames. The last test calls ExportsRepository
 * directly for the file-based export path.
 */
package com.example

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.example.data.ExportsRepository
import com.example.model.ExportedVideo
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaMetadataRetriever

/** The Exports tab over the media-store stand-in. */
class ExportsTest : AppTest() {

    /**
     * The y position in root coordinates; a smaller value means higher on screen.
     */
    private fun top(text: String) = compose.onNodeWithText(text).fetchSemanticsNode().positionInRoot.y

    @Test
    fun finishedExportsShowNewestFirstInBothTabs() {
        // Of the four rows, only older and newer should be listed: unfinished stays pending and
        // elsewhere lies outside Movies/SubErase.
        saveExport("older.mp4")
        saveExport("newer.mp4")
        saveExport("unfinished.mp4", pending = true)
        saveExport("elsewhere.mp4", folder = "Movies/Other")
        launch()
        // The Studio's recent list lies below the hero, so it is scrolled into view first.
        scrollTo(hasText("Recent exports"))
        compose.onNodeWithText("newer.mp4").assertExists()
        openExportsTab()
        // newer.mp4 was inserted after older.mp4 and must appear above it.
        assertTrue(top("newer.mp4") < top("older.mp4"))
        compose.onNodeWithText("unfinished.mp4").assertDoesNotExist()
        compose.onNodeWithText("elsewhere.mp4").assertDoesNotExist()
    }

    @Test
    fun deleteRemovesOnlyOnConfirm() {
        saveExport("keep.mp4")
        launch()
        openExportsTab()
        // The first delete tap only opens a dialog; Cancel keeps the row.
        compose.onNodeWithContentDescription("Delete export").performClick()
        click("Cancel")
        compose.onNodeWithText("keep.mp4").assertExists()
        compose.onNodeWithContentDescription("Delete export").performClick()
        // The confirm dialog quotes the file name inside longer text, so a substring match is
        // used.
        compose.onNodeWithText("\"keep.mp4\"", substring = true).assertExists()
        click("Delete")
        // Waits until the deletion has reached the provider.
        settle { storedNames().isEmpty() }
        compose.onNodeWithText("keep.mp4").assertDoesNotExist()
        assertEquals(emptyList<String>(), storedNames())
    }

    @Test
    fun shareStartsAChooserWithTheVideo() {
        val uri = saveExport("shared.mp4")
        launch()
        openExportsTab()
        compose.onNodeWithContentDescription("Share export").performClick()
        val chooser = shadowOf(activity()).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser carries the real share intent in EXTRA_INTENT; its stream is the seeded
        // row's URI and its type is video/mp4.
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java))
        assertEquals("video/mp4", send.type)
    }

    @Test
    fun emptyStateLeadsToStudioAndRefreshFindsNewExports() {
        launch()
        openExportsTab()
        compose.onNodeWithText("No exports yet").assertExists()
        // This row is added after the first load, so it shows only after Refresh.
        saveExport("late.mp4")
        compose.onNodeWithContentDescription("Refresh exports").performClick()
        waitForText("late.mp4")
        compose.onNodeWithText("late.mp4").assertExists()
        compose.onNodeWithContentDescription("Delete export").performClick()
        click("Delete")
        // Deleting the only row brings back the empty state, whose button leads to Studio.
        waitForText("Go to Studio")
        click("Go to Studio")
        compose.onNodeWithText("Erase burnt-in subtitles").assertExists()
    }

    @Test
    fun thumbnailsComeFromAFrameOfTheVideo() {
        val uri = saveExport("framed.mp4")
        // A 640x360 frame at time 0 is registered for this URI; the thumbnail comes out at
        // 320x180, half of each side.
        ShadowMediaMetadataRetriever.addFrame(context, uri, 0L, Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888))
        launch()
        settle { state().thumbnails.isNotEmpty() }
        // single() also checks that exactly one thumbnail was made.
        assertEquals(320 to 180, state().thumbnails.values.single()!!.let { it.width to it.height })
    }

    /** Before Android Q an export is a file; this machine runs Q and later, so the repository is called directly. */
    @Test
    fun fileExportsShareThroughTheFileProviderAndDeleteFromDisk() {
        val file = File(context.getExternalFilesDir(Environment.DIRECTORY_MOVIES), "SubErase/old.mp4")
        file.parentFile!!.mkdirs()
        file.writeBytes(resource("clip.mp4"))
        // isFileUri true sends the repository down the file path for both share and delete.
        val export = ExportedVideo(1, Uri.fromFile(file), file.name, 160, 90, 2000, file.length(), 0, isFileUri = true)
        val repository = ExportsRepository(context)
        val stream = repository.createShareIntent(export).getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)
        // The file is shared as a content URI under the com.example.fileprovider authority, at
        // exports/old.mp4.
        assertEquals(Uri.parse("content://com.example.fileprovider/exports/old.mp4"), stream)
        // deleteExport runs inside runBlocking, so it finishes before the file is checked.
        assertTrue(runBlocking { repository.deleteExport(export) })
        assertFalse(file.exists())
    }
}
