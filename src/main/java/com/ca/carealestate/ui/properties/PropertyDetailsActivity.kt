/*
 * Loads one property by the id passed in the launching intent and shows it as a single scrolling
 * list. getProperty fetches it, and only a successful body sets property and calls
 * initRecycleView. That method flattens the property into dataArray in display order: images,
 * name, the facts, the true amenities and the description, each group after its own section
 * header. The list is then handed to PropertyDetailsAdapter.
 */
package com.ca.carealestate.ui.properties

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView

import com.ca.carealestate.R
import com.ca.carealestate.commun.GeneralActivity
import com.ca.carealestate.models.Amenity
import com.ca.carealestate.models.BigHeaderModel
import com.ca.carealestate.models.Fact
import com.ca.carealestate.models.ImagesModel
import com.ca.carealestate.models.Property
import com.ca.carealestate.models.SectionHeaderModel
import com.ca.carealestate.retrofit.ApiClient

import galdenor.com.retrofitwithkotlin.adapters.PropertyDetailsAdapter

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PropertyDetailsActivity : GeneralActivity() {
    /**
     * Set in getProperty's response before initRecycleView reads it.
     */
    private lateinit var property: Property
    private lateinit var adapter: PropertyDetailsAdapter
    /**
     * Holds models of several types in the order they are displayed.
     */
    var dataArray = ArrayList<Any>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_property_details)

        // Put there by PropertiesMapActivity.onPropertyItemClick; the !! throws if the activity
        // starts without this extra.
        val bundle = intent.getBundleExtra("Bundle")!!

        // Bundle.getInt gives 0 when the key is absent.
        val propertyId = bundle.getInt("PROPERTY_ID")

        getProperty(propertyId)

        // The toolbar is set up while the request is still in flight.
        initToolbar()
    }

    private fun getProperty(propertyId: Int){
        ApiClient.getClient.getProperty(propertyId).enqueue(object: Callback<Property>{
            override fun onResponse(call: Call<Property>, response: Response<Property>) {
                findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE

                property = response.body() ?: return

                // The list is built only once the property has arrived. On failure or an error
                // status, only the progress bar is hidden.
                initRecycleView()
            }

            override fun onFailure(call: Call<Property>, t: Throwable) {
                findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
            }
        })
    }

    fun initRecycleView(){
        adapter = PropertyDetailsAdapter(this)

        val imagesModel = ImagesModel(property.images, property)
        dataArray.add(imagesModel)

        dataArray.add(BigHeaderModel(property.name))

        dataArray.add(SectionHeaderModel("Facts".toUpperCase()))

        val factArray = ArrayList<Fact>()

        // The zone fact is optional, so the facts group has 8 or 9 rows.
        if(property.zone != null) {
            val zoneFact = Fact("Zone", property.zone!!.name)
            factArray.add(zoneFact)
        }

        val priceFact = Fact("Price", property.price.toString())
        factArray.add(priceFact)

        val typeFact = Fact("Type", property.type.name)
        factArray.add(typeFact)

        val statusFact = Fact("Status", property.status.name)
        factArray.add(statusFact)

        val referenceFact = Fact("Reference", property.reference)
        factArray.add(referenceFact)

        val levelFact = Fact("Level", property.level)
        factArray.add(levelFact)

        val bedroomsFact = Fact("Bedrooms", property.bedrooms.toString())
        factArray.add(bedroomsFact)

        val bathroomsFact = Fact("Bathrooms", property.bathrooms.toString())
        factArray.add(bathroomsFact)

        val areaFact = Fact("Area", property.size.toString())
        factArray.add(areaFact)

        dataArray.addAll(factArray)

        val amenitiesArray = ArrayList<Amenity>()

        // Only amenities whose value is true are listed.
        property.amenities.forEach {
            if(it.value == true){
                amenitiesArray.add(it)
            }
        }

        // The header is added even when no amenity is true.
        dataArray.add(SectionHeaderModel("Amenities".toUpperCase()))
        dataArray.addAll(amenitiesArray)

        dataArray.add(SectionHeaderModel("Description".toUpperCase()))
        // The description goes in a Fact's first field with an empty second field.
        val descriptionFact = Fact(property.propertyDescription, "")
        dataArray.add(descriptionFact)

        // Example: a property with a zone and 2 true amenities gives 3 leading items, 9 facts, 1
        // header, 2 amenities, 1 header and 1 description, 17 items in all.
        adapter.setItems(dataArray)

        findViewById<RecyclerView>(R.id.property_details_recycler_view).adapter = adapter

        // Draws a line between vertical items.
        val itemDecor = DividerItemDecoration (this, DividerItemDecoration.VERTICAL)

        findViewById<RecyclerView>(R.id.property_details_recycler_view).addItemDecoration(itemDecor)
    }
}
