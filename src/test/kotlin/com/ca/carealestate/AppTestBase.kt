package com.ca.carealestate

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import backend.Backend
import com.ca.carealestate.managers.FavoritesManager
import com.ca.carealestate.models.FilterModel
import com.ca.carealestate.models.User
import com.ca.carealestate.retrofit.ApiClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.net.ServerSocket
import java.time.Duration

/**
 * Each test talks to its own stand-in backend on 127.0.0.1 and starts from a signed-out user, an
 * empty filter and no favourites (Kotlin objects outlive a test in Robolectric's sandbox).
 */
@RunWith(ProvidersTestRunner::class)
abstract class AppTestBase {
    lateinit var backend: Backend
    private val controllers = ArrayList<ActivityController<*>>()

    @Before
    fun startBackend() {
        backend = Backend().start()
        ApiClient.BASE_URL = backend.baseUrl
        MainActivity.propertiesFilter = FilterModel()
        FavoritesManager.favoritesIds = ArrayList()
    }

    @After
    fun stopBackend() {
        idle(300)
        controllers.reversed().forEach { runCatching { it.pause().stop().destroy() } }
        idle(100)
        backend.stop()
    }

    fun <T : Activity> launch(cls: Class<T>, intent: Intent? = null): T = start(cls, intent).get()

    /** Starts [cls] and hands back its controller (to recreate it); the activity ends with the test. */
    fun <T : Activity> start(cls: Class<T>, intent: Intent? = null): ActivityController<T> =
        Robolectric.buildActivity(cls, intent).setup().also { controllers.add(it) }

    /** Launches the activity that [from] started last, checking that it is a [cls]. */
    fun <T : Activity> follow(from: Activity, cls: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, intent?.component?.className)
        return launch(cls, intent)
    }

    /** Runs the main looper (and its clock) until [done], as the backend answers. */
    fun waitFor(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < deadline) idle(50)
        assertTrue("timed out", done())
    }

    fun idle(ms: Long) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
        Thread.sleep(10)
    }

    /** Points the app at a server that takes requests and never answers, so they stay in flight. */
    fun hang(): ServerSocket = ServerSocket(0).also { ApiClient.BASE_URL = "http://127.0.0.1:${it.localPort}/api/" }

    fun signIn(email: String = EMAIL): User {
        val user = ApiClient.getClient.login(email, PASSWORD).execute().body()!!
        User.instance = user
        return user
    }

    fun type(root: Activity, id: Int, text: String) = root.findViewById<EditText>(id).setText(text)

    fun click(root: Activity, id: Int) = root.findViewById<View>(id).performClick()

    fun text(view: View, id: Int): String = view.findViewById<TextView>(id).text.toString()

    /** The message of the alert shown last (app and AppCompat dialogs alike), or null. */
    fun alert(): String? = ShadowDialog.getLatestDialog()?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    companion object {
        const val EMAIL = "demo@example.com"
        const val PASSWORD = "demo1234"
    }
}
