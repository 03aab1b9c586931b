/*
 * Base class for the Robolectric UI tests, which start MainActivity through ActivityScenario over
 * MediaStoreProvider, then act on the Compose tree and check SubEraseViewModel's state. Each
 * action helper (click, openExportsTab, pick) calls settle afterwards, so the next assertion sees
 * the finished recomposition and any background results. launch must run before state or activity,
 * because both read the scenario it sets. saveExport and storedNames write and read the same video
 * collection, so a test can seed rows before launch and check them afterwards.
 */
package com.example

import android.app.Activity
import android.app.Application
import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.example.stubs.MediaStoreProvider
import com.example.viewmodel.SubEraseUiState
import com.example.viewmodel.SubEraseViewModel
import java.io.File
import java.util.concurrent.TimeUnit.MILLISECONDS
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Starts MainActivity as the app does, over the media-store stand-in, and drives it. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    /**
     * Created empty, so the rule starts no activity; each test calls launch itself, after seeding
     * any rows it needs.
     */
    @get:Rule
    val compose = createEmptyComposeRule()
    val context: Application = ApplicationProvider.getApplicationContext()
    /**
     * The primary external volume's video collection; saveExport inserts here and storedNames
     * queries here, so both see the same rows.
     */
    private val collection = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
    /**
     * Set only by launch; reading activity or state before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var scenario: ActivityScenario<MainActivity>

    @Before
    fun registerMediaStore() {
        // Runs before every test body, so rows that a test seeds before launch already go to this
        // provider under the "media" authority.
        Robolectric.setupContentProvider(MediaStoreProvider::class.java, "media")
    }

    fun launch() {
        scenario = ActivityScenario.launch(MainActivity::class.java)
        // The default settle condition waits for the first exports load, so each test starts from
        // a loaded screen.
        settle()
    }

    /**
     * Looking the view model up through the activity returns the instance the screen uses; value
     * is a snapshot, so call this again after each action.
     */
    fun state(): SubEraseUiState = ViewModelProvider(activity())[SubEraseViewModel::class.java].uiState.value

    fun activity(): MainActivity {
        lateinit var activity: MainActivity
        // onActivity runs the block before returning, so the local is assigned by the time it is
        // returned.
        scenario.onActivity { activity = it }
        return activity
    }

    /** Runs the main looper in small steps (background work runs on real threads) until [done], by default until the exports are loaded. */
    fun settle(timeoutMs: Long = 10_000, done: () -> Boolean = { !state().isLoadingExports }) {
        // The do-while checks the condition only after one step; when the deadline passes the loop
        // just ends, and the caller's next assertion reports the failure.
        val end = System.currentTimeMillis() + timeoutMs
        do {
            // Advances the paused main looper by 10 ms so posted and delayed messages run, then
            // waits for Compose; a condition that is never met loops for the whole 10 s by
            // default.
            shadowOf(Looper.getMainLooper()).idleFor(10, MILLISECONDS)
            compose.waitForIdle()
        } while (!done() && System.currentTimeMillis() < end)
    }

    /**
     * Matches on the merged tree; with substring true, any node whose text contains [text] ends
     * the wait.
     */
    fun waitForText(text: String, substring: Boolean = false) =
        settle { compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

    fun openExportsTab() {
        compose.onNodeWithTag("nav_tab_exports").performClick()
        settle()
    }

    /** Scrolls the screen's list (the first scrollable; nested rows come after it) to [node]. */
    fun scrollTo(node: SemanticsMatcher) {
        // onFirst takes the first scrollable in tree order, which is the screen's outer list.
        compose.onAllNodes(hasScrollAction()).onFirst().performScrollToNode(node)
    }

    fun click(text: String) {
        // onNodeWithText fails unless exactly one node has this text.
        compose.onNodeWithText(text).performClick()
        settle()
    }

    /** Saves a row as VideoExportEngine.persistToGallery does, published unless [pending]. */
    fun saveExport(name: String, folder: String = "Movies/SubErase", pending: Boolean = false): Uri {
        // Insert with IS_PENDING 1, write the bytes, then publish by clearing the flag; a pending
        // row keeps the flag at 1.
        val resolver = context.contentResolver
        val uri = resolver.insert(collection, ContentValues().apply {
            put(MediaStore.Video.Media.DISPLAY_NAME, name)
            put(MediaStore.Video.Media.MIME_TYPE, "video/mp4")
            put(MediaStore.Video.Media.RELATIVE_PATH, folder)
            put(MediaStore.Video.Media.IS_PENDING, 1)
            put(MediaStore.Video.Media.DURATION, 2000L)
            put(MediaStore.Video.Media.WIDTH, 160)
            put(MediaStore.Video.Media.HEIGHT, 90)
        })!!
        // The row's content is the real clip.mp4 resource, so players and thumbnail code read a
        // real video.
        resolver.openOutputStream(uri)!!.use { it.write(resource("clip.mp4")) }
        if (!pending) resolver.update(uri, ContentValues().apply { put(MediaStore.Video.Media.IS_PENDING, 0) }, null, null)
        return uri
    }

    /**
     * Returns the names of all rows, pending ones and those in other folders included, in the
     * provider's order.
     */
    fun storedNames(): List<String> =
        context.contentResolver.query(collection, arrayOf(MediaStore.Video.Media.DISPLAY_NAME), null, null, null)!!
            .use { c -> buildList { while (c.moveToNext()) add(c.getString(0)) } }

    fun assertPlayerShows(name: String) {
        compose.onNode(hasText(name) and hasAnyAncestor(hasTestTag("player_modal"))).assertExists()
    }

    /**
     * The path is taken from the test classpath root; a missing resource fails here with a
     * NullPointerException.
     */
    fun resource(name: String): ByteArray = javaClass.getResourceAsStream("/$name")!!.readBytes()

    /** Taps [button], answers the picker it started with a file holding [bytes]; returns the picker's intent. */
    fun pick(button: String, name: String, bytes: ByteArray = resource(name)): Intent {
        click(button)
        val shadow = shadowOf(activity())
        // The picker request that the click started; clearing the list keeps later
        // nextStartedActivity checks from seeing it.
        val request = shadow.nextStartedActivityForResult
        shadow.clearNextStartedActivities()
        val file = File(context.cacheDir, name).apply { writeBytes(bytes) }
        shadow.receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        settle()
        return request.intent
    }

    /** Opens [name] through Studio's "Select video" and waits for the editor. */
    fun openEditor(name: String = "clip.mp4") {
        // The editor counts as open once the "Export" text appears.
        pick("Select video", name)
        waitForText("Export")
    }
}
