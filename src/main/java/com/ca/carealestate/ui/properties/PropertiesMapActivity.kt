/*
 * Shows map markers for zones from the server. Tapping a marker loads that zone's properties into
 * a list below the map, and tapping a list item opens PropertyDetailsActivity. The zones request
 * and the map set-up run side by side. showMarkers is called from both the zones callback and
 * onMapReady, and it draws only once mMap exists and zonesArray is filled. propertiesArray is
 * handed to the list adapter once and then refilled in place, while lastSelectedZone records which
 * zone the list currently shows.
 */
package com.ca.carealestate.ui.properties

import android.content.Intent
import android.location.Location
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ca.carealestate.R
import com.ca.carealestate.commun.GeneralActivity
import com.ca.carealestate.models.Property
import com.ca.carealestate.models.Zone
import com.ca.carealestate.retrofit.ApiClient
import com.ca.carealestate.utils.Utils
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.tasks.OnSuccessListener

import galdenor.com.retrofitwithkotlin.adapters.PropertiesGeneralRecycleViewAdapter
import galdenor.com.retrofitwithkotlin.adapters.PropertiesSmallListRecycleViewAdapter

import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

/**
 * Serves as its own map-ready callback, marker-click listener and listener for item, phone and
 * favorite taps from the property list adapter.
 */
class PropertiesMapActivity : GeneralActivity(), OnMapReadyCallback, GoogleMap.OnMarkerClickListener, PropertiesGeneralRecycleViewAdapter.Listener {
    private lateinit var mMap: GoogleMap
    lateinit var mapFragment: SupportMapFragment
    /**
     * Filled by getZones and read by showMarkers to place markers.
     */
    var zonesArray = ArrayList<Zone>()
    /**
     * Handed to the adapter in initRecycleView, then cleared and refilled by each successful zone
     * load, with no new list passed to the adapter.
     */
    var propertiesArray = ArrayList<Property>()
    private lateinit var adapterList: PropertiesSmallListRecycleViewAdapter
    /**
     * Zone whose properties are listed, also shown as the list heading. It is null before the
     * first successful load and after any failed one.
     */
    var lastSelectedZone : Zone? = null
    private lateinit var fusedLocationClient: FusedLocationProviderClient

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_properties_map)
        // The list panel stays hidden until a zone's properties have loaded.
        findViewById<LinearLayout>(R.id.properties_map_list_container_view).visibility = View.GONE

        initRecycleView()

        // Assigned before loadMap, because onMapReady reads it.
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)

        initToolbar()

        loadMap()
    }

    fun initRecycleView(){
        adapterList = PropertiesSmallListRecycleViewAdapter(this)
        // At this point the list is still empty.
        adapterList.replaceItems(propertiesArray)
        findViewById<RecyclerView>(R.id.properties_map_list_recycler_view).adapter = adapterList
    }

    fun loadMap() {
        val mapFragment = supportFragmentManager
            .findFragmentById(R.id.map) as SupportMapFragment
        this.mapFragment = mapFragment
        mapFragment.getMapAsync(this)

        // Kept invisible until zones arrive; onResponse in getZones makes it visible.
        this.mapFragment.view?.visibility = View.INVISIBLE

        // The zones request does not wait for the map; showMarkers copes with either finishing
        // first.
        getZones()
    }

    fun getZones(){
        ApiClient.getClient.getZones().enqueue(object: Callback<List<Zone>>{
            override fun onResponse(call: Call<List<Zone>>, response: Response<List<Zone>>) {
                // The progress bar is hidden whether or not a body came back.
                findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE

                // Zones are fetched once per onCreate, so appending here does not duplicate
                // markers.
                // An error status has no body and, like a failure, leaves the map hidden.
                zonesArray.addAll(response.body() ?: return)

                mapFragment.view?.visibility = View.VISIBLE

                showMarkers()
            }

            override fun onFailure(call: Call<List<Zone>>, t: Throwable) {
                findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
            }
        })
    }

    /**
     * Runs once both the zones and the map are ready, whichever of them arrives last.
     */
    fun showMarkers(){
        // If the map is not ready yet, onMapReady will call this again.
        if (!::mMap.isInitialized) return
        zonesArray.forEach {
            // Only zones with a non-empty latitude and hideOnMap equal to false get a marker.
            if (it.latitude.isNotEmpty() && it.hideOnMap == false) {
                val pos = LatLng(it.latitude.toDouble(), it.longitude.toDouble())
                val item = mMap.addMarker(
                    MarkerOptions()
                        .position(pos)
                        .title(it.name)
                        .icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_marker))
                )
                // The tag carries the Zone back to onMarkerClick.
                item!!.tag = it
            }
        }
    }

    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap

        googleMap.uiSettings.isZoomGesturesEnabled = true

        mMap.uiSettings.isZoomControlsEnabled = true

        mMap.setOnMarkerClickListener(this)

        mMap.isMyLocationEnabled = true

        fusedLocationClient.lastLocation
            .addOnSuccessListener(object : OnSuccessListener<Location>{
                override fun onSuccess(location: Location?) {
                    // No last known location yet
                    if (location == null) return
                    var lastKnownPosition = LatLng(location.latitude, location.longitude)
                    // Zoom level 10 centred on the last known device position; if none exists, the
                    // camera stays where it is.
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(lastKnownPosition, 10f))
                }
            })

        showMarkers()
    }

    override fun onMarkerClick(marker: Marker?): Boolean {

        if (marker != null) {
            // The tag holds the Zone set in showMarkers.
            val item = marker.tag as Zone
            print(item.name)

            getPropertiesByZone(item)
        }

        // Returning true marks the click as handled, so the map skips its default centring and
        // info window.
        return true
    }

    fun getPropertiesByZone(zone: Zone){

        // A tap on the zone already loaded does nothing. lastSelectedZone is set only on success
        // and cleared on failure, so after a failed load any zone can be tapped again.
        if(lastSelectedZone != null && lastSelectedZone!!.zoneId == zone.zoneId){
            return
        }

        // While loading, the spinner shows and the previous list is hidden.
        findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE

        findViewById<LinearLayout>(R.id.properties_map_list_container_view).visibility = View.INVISIBLE

        ApiClient.getClient.getPropertiesByZone(zone.zoneId).enqueue(object : Callback<List<Property>> {
            override fun onResponse(call: Call<List<Property>>, response: Response<List<Property>>) {

                // An error status has no body and is handled as a failure.
                val properties = response.body() ?: return onFailure(call, HttpException(response))

                // Clearing and refilling in place keeps the list object the adapter was given.
                propertiesArray.clear()

                propertiesArray.addAll(properties)

                // Set before refreshProperties, which reads its name for the heading.
                lastSelectedZone = zone

                findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE

                refreshProperties()
            }

            override fun onFailure(call: Call<List<Property>>, t: Throwable) {
                findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
                lastSelectedZone = null
            }
        })
    }

    fun refreshProperties(){

        // Shows the zone set by the last successful load.
        findViewById<TextView>(R.id.zone_name_text_view).text = lastSelectedZone?.name

        findViewById<RecyclerView>(R.id.properties_map_list_recycler_view).adapter?.notifyDataSetChanged()

        findViewById<LinearLayout>(R.id.properties_map_list_container_view).visibility = View.VISIBLE
    }

    override fun onPropertyItemClick(property: Property) {
        val intent = Intent(this, PropertyDetailsActivity::class.java)
        val bundle = Bundle()
        // PropertyDetailsActivity reads this key from the "Bundle" extra.
        bundle.putInt("PROPERTY_ID", property.propertyId)
        intent.putExtra("Bundle", bundle)
        startActivity(intent)
    }

    override fun onPropertyItemPhoneClick(property: Property) {
        // Only the activity is passed; the tapped property is not used.
        Utils.callPhone(this)
    }

    override fun onPropertyFavoriteClick(property: Property) {

    }
}
