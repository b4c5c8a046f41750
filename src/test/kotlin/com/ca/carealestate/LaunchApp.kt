/*
 * Starts the local Backend, points ApiClient at it and runs the manifest's launcher activity
 * through its lifecycle. It then waits for the property list and prints the toolbar title, the
 * visible drawer items and each laid-out row before stopping the backend.
 */
package com.ca.carealestate

import android.app.Activity
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import com.ca.carealestate.retrofit.ApiClient
import com.google.android.material.navigation.NavigationView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Starts the app on the host (Robolectric stands in for the device) against the stand-in backend
 * and prints the first screen. Not a test: its name matches none of surefire's patterns, so it
 * runs only by name (README, command 3).
 */
@RunWith(ProvidersTestRunner::class)
class LaunchApp {
    @Test
    fun start() {
        val backend = Backend().start()
        // Set before the activity is built so that requests made during startup already go to the
        // local server.
        ApiClient.BASE_URL = backend.baseUrl
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(intent.component!!.className) as Class<out Activity>
        val activity = Robolectric.buildActivity(launcher, intent).setup().get() as AppCompatActivity
        val list = activity.findViewById<RecyclerView>(R.id.properties_list_recycler_view)
        val deadline = System.currentTimeMillis() + 10_000
        // Idling runs work posted to the main thread, and the sleep gives network threads real
        // time. On timeout nothing fails and the current screen is printed.
        while ((list.adapter?.itemCount ?: 0) == 0 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
        println("Backend: " + backend.baseUrl)
        println("Toolbar: " + activity.supportActionBar?.title)
        val menu = activity.findViewById<NavigationView>(R.id.nav_view).menu
        println("Drawer: " + (0 until menu.size()).map { menu.getItem(it) }.filter { it.isVisible }.joinToString { it.title })
        // childCount covers only rows laid out on screen, which can be fewer than the adapter's
        // itemCount.
        for (i in 0 until list.childCount) {
            val row = list.getChildAt(i)
            println("Property: " + listOf(R.id.propertyNameTextView, R.id.propertyPriceTextView, R.id.propertyZoneTextView)
                .joinToString(" | ") { row.findViewById<TextView>(it).text })
        }
        backend.stop()
    }
}
