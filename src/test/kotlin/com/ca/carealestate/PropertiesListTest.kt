/*
 * Robolectric checks of MainActivity's property list against the local backend, using AppTestBase
 * helpers. They cover the first screen and cached reference data, paging and the grid, the
 * hot-deals filter, returning to a list left early, and error responses leaving the list,
 * reference data and map empty.
 */
package com.ca.carealestate

import android.Manifest
import android.view.View
import android.view.ViewGroup
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.ca.carealestate.managers.DataManager
import com.ca.carealestate.retrofit.ApiClient
import com.ca.carealestate.ui.properties.PropertiesMapActivity
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class PropertiesListTest : AppTestBase() {

    /**
     * Looked up on every call, since navigation can replace the list's view; the hot-deals test
     * fetches it again after switching.
     */
    private fun list(activity: MainActivity) = activity.findViewById<RecyclerView>(R.id.properties_list_recycler_view)

    @Test
    fun startShowsHomeListDrawerAndCachesReferenceData() {
        val activity = launch(MainActivity::class.java)
        // runCatching counts a throw from DataManager as not ready yet, so the wait also covers
        // the reference data arriving.
        waitFor { (list(activity).adapter?.itemCount ?: 0) > 0 && runCatching { DataManager.getPropertyTypes() }.isSuccess }
        assertEquals(R.id.nav_properties, activity.findNavController(R.id.nav_host_fragment).currentDestination?.id)
        assertEquals("Properties", activity.supportActionBar?.title.toString())
        assertEquals(listOf("Beirut", "Jounieh", "Byblos", "Batroun", "Broummana"), DataManager.getZones().map { it.name })
        assertEquals(2, DataManager.getPropertyStatus().size)
        assertEquals(4, DataManager.getPropertyTypes().size)
        val menu = activity.findViewById<NavigationView>(R.id.nav_view).menu
        val visible = listOf(R.id.nav_login, R.id.nav_logout, R.id.nav_profile, R.id.nav_swith_to_lb, R.id.nav_swith_to_uae)
            .map { menu.findItem(it).isVisible }
        assertEquals(listOf(true, false, false, false, true), visible)
    }

    @Test
    fun browseShowsRowsAndLoadsTheNextPageAtTheEnd() {
        val activity = launch(MainActivity::class.java)
        val list = list(activity)
        // The backend pages properties by 10, so the first page fills exactly 10 rows.
        waitFor { list.adapter?.itemCount == 10 }
        val row = list.getChildAt(0)
        assertEquals("Sea View Apartment", text(row, R.id.propertyNameTextView))
        assertEquals("450000USD", text(row, R.id.propertyPriceTextView))
        assertEquals("Beirut", text(row, R.id.propertyZoneTextView))
        assertEquals("3", text(row, R.id.propertyListItemBedrooms))
        assertEquals("Banker Cheque", text(row, R.id.paymentMethodLabel))
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.hotDetailsImageView).visibility)
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.newImageView).visibility)

        // Reaching row 9 brings in the next page: the backend drops the first 10 matches and
        // returns the remaining 3, so 10 + 3 = 13.
        list.scrollToPosition(9)
        waitFor { list.adapter?.itemCount == 13 }

        click(activity, R.id.grid_button)
        val grid = activity.findViewById<RecyclerView>(R.id.properties_grid_recycler_view)
        assertEquals(View.VISIBLE, grid.visibility)
        // The grid toggle hides the list as INVISIBLE rather than GONE, and the grid shows the
        // same 13 loaded items.
        assertEquals(View.INVISIBLE, list.visibility)
        assertEquals(13, grid.adapter?.itemCount)
    }

    @Test
    fun hotDealsAsksForHotPropertiesOnly() {
        val activity = launch(MainActivity::class.java)
        waitFor { list(activity).adapter?.itemCount == 10 }
        assertTrue(activity.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_hot_deals, 0))
        idle(50)
        assertEquals("Hot Deals", activity.supportActionBar?.title.toString())
        val hot = list(activity)
        // With hot=1 the backend keeps only properties whose hot flag is set, 7 in its data, so
        // every shown row carries the hot badge.
        waitFor { hot.adapter?.itemCount == 7 }
        for (i in 0 until hot.childCount) {
            assertEquals(View.VISIBLE, hot.getChildAt(i).findViewById<View>(R.id.hotDetailsImageView).visibility)
        }
        assertFalse(activity.isFinishing)
    }

    @Test
    fun leavingTheListBeforeItsPageArrivesLoadsItOnReturn() = hang().use {
        val activity = launch(MainActivity::class.java)
        assertTrue(activity.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_about_us, 0))
        idle(50)
        // The backend address is restored only after moving to About Us; the list's 10 rows must
        // then appear after going back.
        ApiClient.BASE_URL = backend.baseUrl
        activity.onBackPressed()
        waitFor { list(activity)?.adapter?.itemCount == 10 }
    }

    @Test
    fun errorStatusesLeaveTheListReferenceDataAndMapEmpty() {
        // Every API path now starts with missing/, which matches no route:
        // /api/missing/ca/v1/zones reaches the router as missing/ca/v1/zones and gets a 404.
        ApiClient.BASE_URL = backend.baseUrl + "missing/"
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val activity = launch(MainActivity::class.java)
        waitFor { activity.findViewById<View>(R.id.progress_bar).visibility == View.GONE }
        // Extra idle time lets late error callbacks run before the empty state is checked.
        idle(300)
        assertEquals(0, list(activity).adapter?.itemCount)
        assertTrue(runCatching { DataManager.getZones() }.isFailure)
        activity.findViewById<View>(R.id.map_button).performClick()
        val map = follow(activity, PropertiesMapActivity::class.java)
        waitFor { map.findViewById<View>(R.id.progress_bar).visibility == View.GONE }
        // The map fragment's view is a ScrollView holding one LinearLayout with a Button per
        // marker, so zero children means no markers were added.
        assertEquals(0, ((map.supportFragmentManager.findFragmentById(R.id.map)!!.view as ViewGroup).getChildAt(0) as ViewGroup).childCount)
    }
}
