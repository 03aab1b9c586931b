/*
 * Tests of opening a picked file in the editor: the fields read from a real video, soft subtitle
 * counting and rotation, and the error for a file that holds no video.
 */
package com.example

import androidx.compose.ui.test.onNodeWithText
import androidx.test.espresso.Espresso.pressBack
import com.example.model.VideoInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** Opening a video reads the real file with media3's extractors. */
class OpenVideoTest : AppTest() {

    @Test
    fun pickedVideoOpensTheEditorWithItsNameSizeAndDuration() {
        launch()
        openEditor()
        compose.onNodeWithText("clip.mp4").assertExists()
        val video = state().activeVideo!!
        // The whole VideoInfo value is compared, so any field read differently fails the test.
        assertEquals(VideoInfo(video.uri, "clip.mp4", 160, 90, 2000, 0), video)
    }

    @Test
    fun softSubtitleTracksAreCountedAndRotationIsApplied() {
        launch()
        openEditor("subtitled.mp4")
        assertEquals(1, state().activeVideo!!.softSubtitleTracks)
        // Back leaves the editor, so the second pick starts again from Studio.
        pressBack()
        settle()
        openEditor("rotated.mp4")
        // rotated.mp4 is reported with its width and height swapped, as 90x160.
        assertEquals(90 to 160, state().activeVideo!!.let { it.width to it.height })
    }

    @Test
    fun aFileThatIsNoVideoShowsTheErrorAndStaysOnStudio() {
        launch()
        // The bytes are plain text despite the .mp4 name, so opening fails and the error names the
        // file.
        pick("Select video", "notes.mp4", "just some notes".toByteArray())
        waitForText("notes.mp4 is not a readable video")
        compose.onNodeWithText("Select video").assertExists()
        assertNull(state().activeVideo)
    }
}
