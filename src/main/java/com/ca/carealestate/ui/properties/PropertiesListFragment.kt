/*
 * Shows a paged list of properties from the API. It uses two RecyclerViews, a list and a
 * two-column grid, and buttons switch between them. Both adapters are given the same
 * propertiesArray. Scrolling either view calls getProperties, which is kept to one request at a
 * time by isLoading. Each successful page is appended to propertiesArray and advances page. A
 * result from FiltersActivity resets page, clears the array, cancels the request in flight and
 * loads again with MainActivity.propertiesFilter. Item taps open details, start a phone call or
 * toggle a favourite, and FavoritesUpdatedEvent redraws the list while the fragment is started.
 */
package com.ca.carealestate.ui.properties

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar

import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ca.carealestate.FavoritesUpdatedEvent
import com.ca.carealestate.MainActivity
import com.ca.carealestate.R
import com.ca.carealestate.commun.GeneralFragment
import com.ca.carealestate.managers.FavoritesManager
import com.ca.carealestate.models.FilterModel
import com.ca.carealestate.models.Property
import com.ca.carealestate.retrofit.ApiClient
import com.ca.carealestate.utils.Utils

import galdenor.com.retrofitwithkotlin.adapters.PropertiesGeneralRecycleViewAdapter
import galdenor.com.retrofitwithkotlin.adapters.PropertiesGridRecycleViewAdapter
import galdenor.com.retrofitwithkotlin.adapters.PropertiesListRecycleViewAdapter

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

/**
 * Implements the adapter's Listener so that both adapters report item, phone and favourite taps
 * back here. The class is open so that subclasses can override hotDetailsOnly and onMessageEvent.
 */
open class PropertiesListFragment: GeneralFragment(), PropertiesGeneralRecycleViewAdapter.Listener {

    /**
     * The next page to request. It starts at 1, rises by one after each successful response and
     * goes back to 1 on refresh. For example, after two pages have loaded it is 3.
     */
    var page: Int = 1
    var isLastPage: Boolean = false
    /**
     * True while a page request is pending. It makes getProperties return at once so that scroll
     * events do not start overlapping requests.
     */
    var isLoading: Boolean = false
    /**
     * Holds the results of every page loaded since the last refresh, in order.
     */
    var propertiesArray: ArrayList<Property> = arrayListOf()

    private lateinit var adapterList: PropertiesListRecycleViewAdapter
    private lateinit var adapterGrid: PropertiesGridRecycleViewAdapter

    /**
     * Holds the shared filter as it was at the last refresh.
     */
    var currentFilter: FilterModel? = null

    // The page request in flight, cancelled when its answer would no longer fit the list.
    private var propertiesCall: Call<List<Property>>? = null

    // Override Functions

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call, onCreateOptionsMenu is not invoked for the fragment.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater?.inflate(R.menu.main, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The filter action opens FiltersActivity with request code 1. Any other item goes to the
        // default handling.
        return if (item.itemId == R.id.action_filter) {
            val myIntent = Intent(activity, FiltersActivity::class.java)
            startActivityForResult(myIntent, 1)
            true
        } else super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the result code is checked, not the request code. A result code of 1 triggers a
        // full reload.
        if (resultCode == 1) {
            refreshPropertiesWithCurrentFilter()
        }
    }

    /**
     * Rows are cleared and the adapters notified before the new request, so no rows from the old
     * filter stay on screen while the new page loads.
     */
    fun refreshPropertiesWithCurrentFilter() {
        page = 1
        propertiesArray.clear()
        requireView().findViewById<RecyclerView>(R.id.properties_list_recycler_view).adapter?.notifyDataSetChanged()
        requireView().findViewById<RecyclerView>(R.id.properties_grid_recycler_view)?.adapter?.notifyDataSetChanged()
        requireView().findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
        currentFilter = MainActivity.propertiesFilter
        // A page still loading for the old filter is dropped, so the new one is asked for at once.
        propertiesCall?.cancel()
        // This must be reset after the cancel. Otherwise getProperties would return early because
        // the dropped request left the flag set.
        isLoading = false
        getProperties()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.fragment_properties_list, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Init adapter
        adapterList = PropertiesListRecycleViewAdapter(this)
        // The list adapter is filled from the shared array. Later pages are shown by notifying,
        // without calling replaceItems again.
        adapterList?.replaceItems(propertiesArray)

        // Set adapter to Recycler View
        val propertiesRecyclerView: RecyclerView = requireView().findViewById(R.id.properties_list_recycler_view)
        propertiesRecyclerView.adapter = adapterList
        // The screen opens in list mode, so the grid starts hidden and the list button starts
        // highlighted.
        requireView().findViewById<RecyclerView>(R.id.properties_grid_recycler_view)?.visibility = View.INVISIBLE

        // Init adapter
        adapterGrid = PropertiesGridRecycleViewAdapter(this)
        adapterGrid?.replaceItems(propertiesArray)

        // Set adapter to Recycler View
        requireView().findViewById<RecyclerView>(R.id.properties_grid_recycler_view)?.layoutManager = GridLayoutManager(activity, 2)
        requireView().findViewById<RecyclerView>(R.id.properties_grid_recycler_view)?.adapter = adapterGrid

        // Enable list button container
        enableButtonContainer(requireView().findViewById(R.id.list_button_container))
        disableButtonContainer(requireView().findViewById(R.id.grid_button_container))

        // Init scroll list of recycler view
        initListRecyclerScrollListener()
        initGridRecyclerScrollListener()

        // Get first page
        getProperties()

        // Init buttons
        initButtons()

    }

    override fun onStart() {

        // Registration in onStart is paired with the unregister in onStop, so events arrive only
        // while the fragment is started.
        super.onStart()

        // Register Event Bus

        EventBus.getDefault().register(this)

        // Update properties list

        requireView().findViewById<RecyclerView>(R.id.properties_list_recycler_view).adapter?.notifyDataSetChanged()

    }

    override fun onStop() {
        super.onStop()

        // Unregister Event Bus

        EventBus.getDefault().unregister(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The page is asked for again when the view is created anew.
        propertiesCall?.cancel()
        // Reset so that the next getProperties call, made when the view is created again, is not
        // blocked.
        isLoading = false
    }

    // BUTTONS

    private fun initButtons() {

        // Grid button

        requireView().findViewById<Button>(R.id.grid_button)?.setOnClickListener(object: View.OnClickListener {

            // Only visibility changes here. Both views keep their adapters and data, so switching
            // modes does not reload anything.
            override fun onClick(v: View?) {

                // Show grid view

                requireView().findViewById<RecyclerView>(R.id.properties_grid_recycler_view)?.visibility = View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.properties_list_recycler_view).visibility = View.INVISIBLE

                // Update buttons colors

                enableButtonContainer(requireView().findViewById(R.id.grid_button_container))
                disableButtonContainer(requireView().findViewById(R.id.list_button_container))

            }
        })

        // List button

        requireView().findViewById<Button>(R.id.list_button)?.setOnClickListener(object: View.OnClickListener {

            override fun onClick(v: View?) {

                // Show list view

                requireView().findViewById<RecyclerView>(R.id.properties_grid_recycler_view)?.visibility = View.INVISIBLE
                requireView().findViewById<RecyclerView>(R.id.properties_list_recycler_view).visibility = View.VISIBLE

                // Update buttons colors

                enableButtonContainer(requireView().findViewById(R.id.list_button_container))
                disableButtonContainer(requireView().findViewById(R.id.grid_button_container))
            }
        })

        // Map button

        requireView().findViewById<Button>(R.id.map_button)?.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View?) {
                mapButtonClicked()
            }
        })
    }

    companion object {
        /**
         * Passed with the location permission request so that its result can be told apart.
         */
        private const val LOCATION_PERMISSION_REQUEST_CODE = 1
    }

    /**
     * The map opens only if fine location is already granted. Otherwise the permission is
     * requested and the map is not opened on this tap.
     */
    private fun mapButtonClicked() {

        if (ActivityCompat.checkSelfPermission(activity!!.applicationContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            // GPS permission is not granted

            ActivityCompat.requestPermissions(
                activity!!,
                arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                ),
                LOCATION_PERMISSION_REQUEST_CODE
            )

        } else {

            // GPS permission is granted

            val myIntent = Intent(activity, PropertiesMapActivity::class.java)
            startActivity(myIntent)
        }
    }

    // UI UTILITY

    private fun enableButtonContainer(buttonContainer: View?) {
        // The selected mode's container is dark grey, and the other one is set to white by
        // disableButtonContainer.
        buttonContainer?.setBackgroundColor(resources.getColor(R.color.colorDarkGrey, null))
    }

    private fun disableButtonContainer(buttonContainer: View?) {
        buttonContainer?.setBackgroundColor(Color.WHITE)
    }

    /**
     * Sent as the second API parameter on every request. It is 0 here, and subclasses can override
     * it.
     */
    open fun hotDetailsOnly(): Int {
        return 0
    }

    private fun initListRecyclerScrollListener() {
        // Scroll listener

        requireView().findViewById<RecyclerView>(R.id.properties_list_recycler_view).addOnScrollListener(object: PaginationScrollListener(requireView().findViewById<RecyclerView>(R.id.properties_list_recycler_view).layoutManager as LinearLayoutManager) {

            // These getters read the fragment's fields on each access, so the listener always sees
            // the current paging state rather than a copy.
            override val isLastPage: Boolean
            get() {
                return this@PropertiesListFragment.isLastPage
            }

            override val isLoading: Boolean
            get() {
                return this@PropertiesListFragment.isLoading
            }

            // Calls made while a request is pending are dropped by the isLoading check in
            // getProperties.
            override fun loadMoreItems() {
                getProperties()
            }
        })
    }

    private fun initGridRecyclerScrollListener() {
        // Scroll listener

        requireView().findViewById<RecyclerView>(R.id.properties_grid_recycler_view)?.addOnScrollListener(object: PaginationScrollListener(requireView().findViewById<RecyclerView>(R.id.properties_grid_recycler_view)?.layoutManager as GridLayoutManager) {

            override val isLastPage: Boolean
                get() {
                    return this@PropertiesListFragment.isLastPage
                }

            override val isLoading: Boolean
                get() {
                    return this@PropertiesListFragment.isLoading
                }

            override fun loadMoreItems() {
                getProperties()
            }
        })
    }

    // PROPERTIES

    private fun getProperties() {

        // This keeps a single request in flight. Scroll events that arrive during a load are
        // ignored.
        if (isLoading) {
            return
        }

        // Set loading to true
        isLoading = true

        // Utility
        var status: Int? = MainActivity.propertiesFilter.propertyStatus?.statusId
        var type: Int? = MainActivity.propertiesFilter.propertyType?.typeId
        var zone: Int? = null
        if (MainActivity.propertiesFilter.zones.size > 0) {
            zone = MainActivity.propertiesFilter.zones.first()!!.zoneId
        }

        // API call
        val call = ApiClient.getClient.getProperties(page, hotDetailsOnly(), MainActivity.propertiesFilter.maxPrice, MainActivity.propertiesFilter.minSize, MainActivity.propertiesFilter.maxSize, MainActivity.propertiesFilter.nbrRooms, status, type, zone)
        propertiesCall = call

        // Success / error
        call.enqueue(object: Callback<List<Property>> {
            override fun onFailure(call: Call<List<Property>>, t: Throwable) {

                // A cancelled call was dropped on purpose, and its view may be gone.
                if (call.isCanceled) return

                // Hide Progress Bar
                requireView().findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE

                // Set loading to false
                isLoading = false

            }

            // Success hides the loader, appends the page, redraws both views and advances page. An
            // error ends in onFailure, which leaves page unchanged, so the next scroll asks for
            // the same page again.
            override fun onResponse(call: Call<List<Property>>, response: Response<List<Property>>) {

                // Hide Loader
                requireView().findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE

                // Add Properties to array
                // An error status has no body and is handled as a failure.
                propertiesArray.addAll(response.body() ?: return onFailure(call, HttpException(response)))

                // Update Recycler View
                requireView().findViewById<RecyclerView>(R.id.properties_list_recycler_view).adapter?.notifyDataSetChanged()
                // The grid view may be absent in the layout, so it is looked up with a null-safe
                // call.
                requireView().findViewById<RecyclerView>(R.id.properties_grid_recycler_view)?.adapter?.notifyDataSetChanged()

                // Increment Page Number
                page += 1

                // Set loading to false
                isLoading = false

            }

        })

    }

    // PROPERTY ITEM COOMUNICATION

    override fun onPropertyItemClick(property: Property) {

        // Create Intent
        val myIntent = Intent(activity, PropertyDetailsActivity::class.java)
        val bundle = Bundle()
        // The id travels inside a nested Bundle stored under the extra "Bundle", so the details
        // screen has to unwrap it the same way.
        bundle.putInt("PROPERTY_ID", property.propertyId)
        myIntent.putExtra("Bundle", bundle)

        // Open property details
        startActivity(myIntent)
    }

    override fun onPropertyItemPhoneClick(property: Property) {
        // Only the host activity is passed to Utils.callPhone. Nothing happens if the fragment is
        // detached.
        activity?.let {
            Utils.callPhone(it)
        }
    }

    override fun onPropertyFavoriteClick(property: Property) {

        // The property's current isFavorite flag decides whether the tap removes it from
        // favourites or adds it.
        if (property.isFavorite) {

            // Remove from favorites
            FavoritesManager.removeFromFavorites(property)
        } else {

            // Add to favorites
            FavoritesManager.addToFavorites(property)
        }

        // Update recycler view
        requireView().findViewById<RecyclerView>(R.id.properties_list_recycler_view).adapter?.notifyDataSetChanged()
    }

    // EVENT BUS

    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onMessageEvent(event: FavoritesUpdatedEvent) {

        // Update recycler view
        requireView().findViewById<RecyclerView>(R.id.properties_list_recycler_view).adapter?.notifyDataSetChanged()

    }
}
