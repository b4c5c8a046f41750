/*
 * Robolectric tests of the filter screen, the property details screen, the favourite hearts and
 * the zones map, run against AppTestBase's per-test backend. main() launches MainActivity and
 * waits until its first page of ten rows is shown and DataManager has cached zones, statuses and
 * types, which FiltersActivity's spinners read. Filters travel through the shared
 * MainActivity.propertiesFilter: tests set it, open FiltersActivity, and then hand the result to
 * MainActivity themselves with receiveResult. Favourites go through FavoritesManager.favoritesIds,
 * whose list object is replaced when the server answers; toggle() uses that replacement as its
 * signal.
 */
package com.ca.carealestate

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.ca.carealestate.login.LoginActivity
import com.ca.carealestate.managers.DataManager
import com.ca.carealestate.managers.FavoritesManager
import com.ca.carealestate.models.FilterModel
import com.ca.carealestate.models.User
import com.ca.carealestate.retrofit.ApiClient
import com.ca.carealestate.ui.properties.FiltersActivity
import com.ca.carealestate.ui.properties.PropertiesMapActivity
import com.ca.carealestate.ui.properties.PropertyDetailsActivity
import com.skydoves.powerspinner.PowerSpinnerView
import com.warkiz.widget.IndicatorSeekBar
import galdenor.com.retrofitwithkotlin.adapters.PropertiesGeneralRecycleViewAdapter
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class FiltersDetailsMapTest : AppTestBase() {

    /**
     * runCatching treats any getter that throws as not cached yet; the result is true only once
     * all three return.
     */
    private fun cached() = runCatching { DataManager.getZones(); DataManager.getPropertyStatus(); DataManager.getPropertyTypes() }.isSuccess

    private fun main(): MainActivity {
        val a = launch(MainActivity::class.java)
        // Waits for both the full first page of ten rows and the DataManager caches, since later
        // steps need both.
        waitFor { list(a).adapter?.itemCount == 10 && cached() }
        return a
    }

    private fun list(a: Activity, id: Int = R.id.properties_list_recycler_view) = a.findViewById<RecyclerView>(id)
    private fun ids(rv: RecyclerView) = (rv.adapter as PropertiesGeneralRecycleViewAdapter).items.map { it.propertyId }
    private fun spinner(a: Activity, id: Int) = a.findViewById<PowerSpinnerView>(id)
    private fun seek(a: Activity, id: Int) = a.findViewById<IndicatorSeekBar>(id)
    /**
     * The four optional bounds in a fixed order; null means no bound.
     */
    private fun filter() = MainActivity.propertiesFilter.run { listOf(maxPrice, minSize, maxSize, nbrRooms) }
    private fun heart(v: View) = v.findViewById<ImageButton>(R.id.propertyItemFavoriteButton)
    /**
     * The resource id the heart's drawable was created from, which tells a filled heart from an
     * empty one.
     */
    private fun icon(b: ImageButton) = shadowOf(b.drawable).createdFromResId
    private fun serverFavourites() = ApiClient.getClient.getFavoritesPropertiesIds(User.instance!!.token).execute().body()

    /**
     * Scrolls first, because RecyclerView binds holders only for positions near the screen;
     * otherwise the lookup returns null and !! fails.
     */
    private fun row(rv: RecyclerView, i: Int): View {
        rv.scrollToPosition(i)
        idle(20)
        return rv.findViewHolderForAdapterPosition(i)!!.itemView
    }

    /**
     * Joins the visible, non-empty header and amenity texts of a details row with ':', so a fact
     * row reads Zone:Beirut and a section row reads FACTS.
     */
    private fun rowText(v: View) = listOf(R.id.headerNameTextView, R.id.amenityNameTextView, R.id.amenityValueTextView)
        .mapNotNull { v.findViewById<TextView>(it)?.takeIf { t -> t.visibility == View.VISIBLE }?.text?.toString() }
        .filter { it.isNotEmpty() }.joinToString(":")

    /** Opens the details of the first row of [rv] and waits for the property to load. */
    private fun details(from: Activity, rv: RecyclerView): Pair<Activity, RecyclerView> {
        row(rv, 0).performClick()
        val a = follow(from, PropertyDetailsActivity::class.java)
        val d = list(a, R.id.property_details_recycler_view)
        // The details list stays empty until the property request returns.
        waitFor { (d.adapter?.itemCount ?: 0) > 0 }
        return a to d
    }

    /** Taps [b] and waits for the server's list to replace the optimistic one. */
    private fun toggle(b: View) {
        // Compares identity, not contents, against the list held before the click; only a new list
        // object shows that the server's answer has been applied.
        val ids = FavoritesManager.favoritesIds
        b.performClick()
        waitFor { FavoritesManager.favoritesIds !== ids }
    }

    @Test
    fun filterFillsSpinnersAndAppliedZoneReloadsTheList() {
        val a = main()
        // Index 1 of the cached statuses is preset, so the status spinner must open already
        // showing it.
        MainActivity.propertiesFilter.propertyStatus = DataManager.getPropertyStatus()[1]
        shadowOf(a).clickMenuItem(R.id.action_filter)
        val f = follow(a, FiltersActivity::class.java)
        val spinners = listOf(R.id.zone_spinner, R.id.status_spinner, R.id.type_spinner, R.id.rooms_spinner).map { spinner(f, it) }
        // Item counts of the zone, status, type and rooms spinners, taken from the backend data;
        // -1 below means nothing selected.
        assertEquals(listOf(5, 2, 4, 4), spinners.map { it.getSpinnerRecyclerView().adapter!!.itemCount })
        assertEquals(listOf(-1, 1, -1, -1), spinners.map { it.selectedIndex })
        assertEquals("For Rent", spinners[1].text.toString())
        // Zone index 0 has zoneId 1, which apply copies into the filter.
        spinners[0].selectItemByIndex(0)
        shadowOf(f).clickMenuItem(R.id.apply_filter)
        assertEquals(listOf(1), MainActivity.propertiesFilter.zones.map { it.zoneId })
        assertTrue(f.isFinishing)
        assertEquals(1, shadowOf(f).resultCode)
        // Delivers FiltersActivity's result code 1 to MainActivity, which reloads the list under
        // the new filter.
        shadowOf(a).receiveResult(f.intent, 1, null)
        val l = list(a)
        waitFor { l.adapter?.itemCount == 2 }
        // Both zone 1 and the status preset at 505 apply, leaving only properties 2 and 3.
        assertEquals(listOf(2, 3), ids(l))
    }

    /**
     * hang() keeps the first-page request unanswered. The URL is restored before a rooms filter is
     * applied, so the filtered page must fill the list; the idle(300) then checks the four rows
     * stay.
     */
    @Test
    fun filterAppliedWhileTheFirstPageLoadsReplacesIt() = hang().use {
        val a = launch(MainActivity::class.java)
        ApiClient.BASE_URL = backend.baseUrl
        MainActivity.propertiesFilter.nbrRooms = 4
        shadowOf(a).clickMenuItem(R.id.action_filter)
        // The queued intent is FiltersActivity's; the result is delivered without ever launching
        // it.
        shadowOf(a).receiveResult(shadowOf(a).nextStartedActivity, 1, null)
        waitFor { list(a).adapter?.itemCount == 4 }
        idle(300)
        assertEquals(listOf(4, 7, 11, 12), ids(list(a)))
    }

    @Test
    fun filterRulesSeekBarBoundsAreaCheckAndReset() {
        // FiltersActivity is launched directly here, so the caches its spinners need are loaded
        // first.
        DataManager.refreshData()
        waitFor { cached() }
        MainActivity.propertiesFilter = FilterModel().apply { maxPrice = 2000; minSize = 200; maxSize = 400; nbrRooms = 4 }
        val bars = listOf(R.id.max_price_seek_bar, R.id.min_area_seek_bar, R.id.max_area_seek_bar)
        val f = launch(FiltersActivity::class.java)
        // maxPrice 2000 shows as progress 2, so the price bar counts in thousands, while the area
        // bars show raw values; 4 rooms maps to spinner index 3.
        assertEquals(listOf(2, 200, 400), bars.map { seek(f, it).progress })
        assertEquals(3, spinner(f, R.id.rooms_spinner).selectedIndex)
        // A minimum area of 450 above the maximum of 400 is refused with an alert, and the screen
        // stays open.
        seek(f, R.id.min_area_seek_bar).progress = 450
        shadowOf(f).clickMenuItem(R.id.apply_filter)
        assertEquals("The minimum area cannot be greater than the maximum area", alert())
        assertFalse(f.isFinishing)
        seek(f, R.id.min_area_seek_bar).progress = 200
        shadowOf(f).clickMenuItem(R.id.apply_filter)
        assertEquals(listOf(2000, 200, 400, 4), filter())
        assertTrue(f.isFinishing)

        val g = launch(FiltersActivity::class.java)
        // Progress 900, 50 and 500 on the three bars save as null (no bound), while the rooms
        // count is kept.
        bars.zip(listOf(900, 50, 500)).forEach { (id, p) -> seek(g, id).progress = p }
        shadowOf(g).clickMenuItem(R.id.apply_filter)
        assertEquals(listOf(null, null, null, 4), filter())
        assertEquals(1, shadowOf(g).resultCode)

        val r = launch(FiltersActivity::class.java)
        // Reset clears all four fields and finishes with the same result code 1 as apply.
        click(r, R.id.reset_button)
        assertEquals(listOf(null, null, null, null), filter())
        assertTrue(r.isFinishing)
        assertEquals(1, shadowOf(r).resultCode)
    }

    @Test
    fun detailsShowSliderFactsTrueAmenitiesDescriptionAndContactButtons() {
        val a = main()
        val (da, d) = details(a, list(a))
        // Row 0 is the image header and is checked separately below.
        val rows = (1 until d.adapter!!.itemCount).map { rowText(row(d, it)) }
        assertEquals(listOf("Sea View Apartment", "FACTS", "Zone:Beirut", "Price:450000", "Type:Apartment",
            "Status:For Sale", "Reference:CA-LB-0001", "Level:7", "Bedrooms:3", "Bathrooms:2", "Area:180",
            "AMENITIES", "Parking", "Elevator", "DESCRIPTION",
            "Bright flat facing the sea in Ain Mreisseh. 180 m², bedrooms: 3, bathrooms: 2, level 7, Beirut."), rows)
        val header = row(d, 0)
        // The slider's ViewPager holds one page per property image, three here.
        assertEquals(3, (header.findViewById<ViewGroup>(R.id.imageSlider).getChildAt(0) as ViewPager).adapter!!.count)
        // Each contact button starts an intent, read here as its action plus its data URI.
        val started = listOf(R.id.phoneButton, R.id.emailButton).map {
            header.findViewById<View>(it).performClick()
            shadowOf(da).nextStartedActivity.let { i -> i.action + " " + i.data }
        }
        assertEquals(listOf("${Intent.ACTION_DIAL} tel:+000 00 000 000", "${Intent.ACTION_SENDTO} mailto:info@example.com"), started)
    }

    @Test
    fun detailsOfAPropertyTheServerDoesNotHaveShowNothing() {
        // The backend has no property 99: loading must end with the progress bar gone and no
        // adapter set.
        val a = launch(PropertyDetailsActivity::class.java, Intent().putExtra("Bundle", Bundle().apply { putInt("PROPERTY_ID", 99) }))
        waitFor { a.findViewById<View>(R.id.progress_bar).visibility == View.GONE }
        assertNull(list(a, R.id.property_details_recycler_view).adapter)
    }

    @Test
    fun favouriteHeartsToggleThroughTheBackendInListAndDetails() {
        signIn()
        val start = FavoritesManager.favoritesIds
        val a = main()
        // The signed-in user's favourites load after launch, replacing the initial list object.
        waitFor { FavoritesManager.favoritesIds !== start }
        val l = list(a)
        toggle(heart(l.getChildAt(0)))
        assertEquals(listOf(1), serverFavourites())
        // waitFor, because the heart redraws only after the list refresh.
        waitFor { icon(heart(l.getChildAt(0))) == R.mipmap.heart_filled }

        // The details header of the same property must agree with the list, and untoggling there
        // clears the favourite on the server and locally.
        val header = row(details(a, l).second, 0).findViewById<ImageButton>(R.id.favoritesImageButton)
        assertEquals(R.mipmap.heart_filled, icon(header))
        toggle(header)
        assertEquals(R.mipmap.heart, icon(header))
        assertEquals(emptyList<Int>(), serverFavourites())
        assertEquals(emptyList<Int>(), FavoritesManager.favoritesIds)
    }

    @Test
    fun favouritesRulesSignedOutOpensLoginServerListWinsLogoutClears() {
        val l = list(main())
        // While signed out, the heart starts LoginActivity from the application context, hence
        // NEW_TASK, the application shadow, and favourites left unchanged.
        heart(l.getChildAt(0)).performClick()
        val login = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, login.component?.className)
        assertTrue(login.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        assertEquals(emptyList<Int>(), FavoritesManager.favoritesIds)

        signIn()
        FavoritesManager.favoritesIds = arrayListOf(5)
        // The new id is appended at once (5 then 1), then the server's list, holding only 1,
        // replaces the local one.
        FavoritesManager.addToFavorites((l.adapter as PropertiesGeneralRecycleViewAdapter).items[0])
        assertEquals(listOf(5, 1), FavoritesManager.favoritesIds)
        waitFor { FavoritesManager.favoritesIds == listOf(1) }

        User.instance = null
        // A LoginEvent posted with no user must empty the favourites.
        EventBus.getDefault().post(LoginEvent())
        waitFor { FavoritesManager.favoritesIds.isEmpty() }
    }

    @Test
    fun mapShowsVisibleZonesAndAZoneTapListsItsProperties() {
        // The map button opens the map only once location permission is granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val a = main()
        click(a, R.id.map_button)
        val m = follow(a, PropertiesMapActivity::class.java)
        // Read anew on each call, since the zone buttons are added only after the map has loaded.
        val markers = { (m.supportFragmentManager.findFragmentById(R.id.map)!!.view as ViewGroup).getChildAt(0) as ViewGroup }
        waitFor { markers().childCount > 0 }
        val buttons = (0 until markers().childCount).map { markers().getChildAt(it) as Button }
        // Only four of the five zones get a button.
        assertEquals(listOf("Beirut", "Jounieh", "Byblos", "Batroun"), buttons.map { it.text.toString() })
        val url = ApiClient.BASE_URL
        // A broken base URL makes the zone request fail; loading must still end with the progress
        // bar hidden.
        ApiClient.BASE_URL = url + "missing/"
        buttons[1].performClick()
        waitFor { m.findViewById<View>(R.id.progress_bar).visibility == View.GONE }
        ApiClient.BASE_URL = url
        // A retry with the real URL lists that zone's four properties under its name.
        buttons[1].performClick()
        val rv = list(m, R.id.properties_map_list_recycler_view)
        waitFor { rv.adapter?.itemCount == 4 }
        assertEquals("Jounieh", m.findViewById<TextView>(R.id.zone_name_text_view).text.toString())
        assertEquals(listOf(4, 5, 6, 13), ids(rv))
        assertEquals("Jounieh Bay Duplex", rowText(row(details(m, rv).second, 1)))
    }

    /**
     * Without permission, tapping the map requests it and nothing else starts; Robolectric records
     * the request as a started intent.
     */
    @Test
    fun mapButtonWithoutLocationPermissionAsksForItInstead() {
        val a = main()
        click(a, R.id.map_button)
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(a).nextStartedActivity.action)
        assertNull(shadowOf(a).nextStartedActivity)
        assertEquals(listOf(Manifest.permission.ACCESS_FINE_LOCATION), shadowOf(a).lastRequestedPermission.requestedPermissions.toList())
    }
}
