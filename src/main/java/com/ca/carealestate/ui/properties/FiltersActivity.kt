/*
 * Edits the shared MainActivity.propertiesFilter through spinners and seek bars. onCreate fills
 * every control from the current filter, the toolbar's apply item copies control values back into
 * it, and the reset button replaces it with a new FilterModel; both paths set result code 1 and
 * finish. Spinner positions map to DataManager lists by index, so those lists must be in the same
 * order when the screen opens and when it applies. Each seek bar's end value means no limit: 900
 * for price in thousands, 500 for maximum area, 50 for minimum area.
 */
package com.ca.carealestate.ui.properties

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.Button
import com.ca.carealestate.MainActivity
import com.ca.carealestate.R
import com.ca.carealestate.commun.GeneralActivity
import com.ca.carealestate.managers.DataManager
import com.ca.carealestate.models.FilterModel
import com.ca.carealestate.utils.Utils
import com.skydoves.powerspinner.PowerSpinnerView
import com.warkiz.widget.IndicatorSeekBar

class FiltersActivity : GeneralActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_filters)

        initToolbar()
        initLayout()
        initFilters()

    }

    fun initLayout(){

        findViewById<Button>(R.id.reset_button).setOnClickListener{
            resetClicked()
        }

    }

    fun initFilters(){

        val zones = DataManager.getZones()
        val zonesMapItems = ArrayList<String?>()
        var selectedIndex  = -1
        zones.forEachIndexed { index, zone ->
            zonesMapItems.add(zone.name)
            // Only the first zone in the filter is matched, so a filter holding several zones
            // shows just that one; with no match selectedIndex stays -1.
            if(MainActivity.propertiesFilter.zones != null && MainActivity.propertiesFilter.zones?.size!! > 0 && MainActivity.propertiesFilter.zones!![0].zoneId == zone.zoneId) selectedIndex = index
        }
        findViewById<PowerSpinnerView>(R.id.zone_spinner).setItems(zonesMapItems)
        // The selection is cleared after setItems so the spinner shows nothing unless a match was
        // found, which applyClicked then reads as index -1.
        findViewById<PowerSpinnerView>(R.id.zone_spinner).clearSelectedItem()
        if(selectedIndex > -1) findViewById<PowerSpinnerView>(R.id.zone_spinner).selectItemByIndex(selectedIndex)


        // The price bar works in thousands with integer division: maxPrice 250500 gives progress
        // 250. No price limit puts the bar at 900, its no-limit value.
        if(MainActivity.propertiesFilter.maxPrice != null ) findViewById<IndicatorSeekBar>(R.id.max_price_seek_bar).setProgress((MainActivity.propertiesFilter.maxPrice!!/1000).toFloat())
        else findViewById<IndicatorSeekBar>(R.id.max_price_seek_bar).setProgress(900f)
        // Area bars use the stored numbers as they are; 500 and 50 are the no-limit positions.
        if(MainActivity.propertiesFilter.maxSize != null ) findViewById<IndicatorSeekBar>(R.id.max_area_seek_bar).setProgress(MainActivity.propertiesFilter.maxSize!!.toFloat())
        else findViewById<IndicatorSeekBar>(R.id.max_area_seek_bar).setProgress(500f)
        if(MainActivity.propertiesFilter.minSize != null ) findViewById<IndicatorSeekBar>(R.id.min_area_seek_bar).setProgress(MainActivity.propertiesFilter.minSize!!.toFloat())
        else findViewById<IndicatorSeekBar>(R.id.min_area_seek_bar).setProgress(50f)

        // Entry i means i + 1 rooms, so nbrRooms 3 selects index 2.
        val roomsItems = ArrayList<String>()
        roomsItems.add("1")
        roomsItems.add("2")
        roomsItems.add("3")
        roomsItems.add("4")
        findViewById<PowerSpinnerView>(R.id.rooms_spinner).setItems(roomsItems)
        findViewById<PowerSpinnerView>(R.id.rooms_spinner).clearSelectedItem()
        // The > 0 check keeps a zero room count from selecting index -1.
        if(MainActivity.propertiesFilter.nbrRooms != null && MainActivity.propertiesFilter.nbrRooms!! > 0) findViewById<PowerSpinnerView>(R.id.rooms_spinner).selectItemByIndex(MainActivity.propertiesFilter.nbrRooms!! - 1)

        val propertyStatus = DataManager.getPropertyStatus()
        val propertyStatusItems = ArrayList<String?>()
        selectedIndex = -1
        propertyStatus.forEachIndexed { index, propertyStatusModel ->
            propertyStatusItems.add(propertyStatusModel.name)
            // Statuses are matched by statusId rather than by object identity.
            if(MainActivity.propertiesFilter.propertyStatus != null && (MainActivity.propertiesFilter.propertyStatus?.statusId == propertyStatusModel.statusId)) selectedIndex = index
        }
        findViewById<PowerSpinnerView>(R.id.status_spinner).setItems(propertyStatusItems)
        findViewById<PowerSpinnerView>(R.id.status_spinner).clearSelectedItem()
        if(selectedIndex > -1) findViewById<PowerSpinnerView>(R.id.status_spinner).selectItemByIndex(selectedIndex)


        val propertyTypes = DataManager.getPropertyTypes()
        val propertyTypeItems = ArrayList<String?>()
        selectedIndex = -1
        propertyTypes.forEachIndexed { index, propertyTypesModel ->
            propertyTypeItems.add(propertyTypesModel.name)
            // Types are matched by typeId, as statuses are.
            if(MainActivity.propertiesFilter.propertyType != null && MainActivity.propertiesFilter.propertyType?.typeId == propertyTypesModel.typeId) selectedIndex = index
        }
        findViewById<PowerSpinnerView>(R.id.type_spinner).setItems(propertyTypeItems)
        findViewById<PowerSpinnerView>(R.id.type_spinner).clearSelectedItem()
        if(selectedIndex > -1) findViewById<PowerSpinnerView>(R.id.type_spinner).selectItemByIndex(selectedIndex)

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.filter_activity_menu, menu)
        // Returning true makes the inflated menu, with its apply item, show.
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.apply_filter ->{
                applyClicked()

                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }


    fun resetClicked(){

        // Reset skips applyClicked: the filter becomes a fresh FilterModel, the controls are
        // refilled from it, and the screen closes with the same result code as apply.
        MainActivity.propertiesFilter = FilterModel()
        initFilters()
        setResult(1)
        finish()
    }


    fun applyClicked(){

        // The spinner index is used directly as a position in DataManager.getZones(), so that list
        // must match the one shown.
        var index = findViewById<PowerSpinnerView>(R.id.zone_spinner).selectedIndex
        if(index > -1){
            val zone = DataManager.getZones()[index]
            // The filter's zone list is cleared before adding, so after apply it holds at most one
            // zone; the list itself must be non-null.
            MainActivity.propertiesFilter.zones!!.clear()
            MainActivity.propertiesFilter.zones!!.add(zone)
        } else MainActivity.propertiesFilter.zones!!.clear()


        val progressMaxPrice = findViewById<IndicatorSeekBar>(R.id.max_price_seek_bar).progress
        // Progress 899 stores 899000; the bar's end at 900 clears the limit.
        if(progressMaxPrice < 900) MainActivity.propertiesFilter.maxPrice = progressMaxPrice * 1000
        else MainActivity.propertiesFilter.maxPrice = null

        val progressMaxSize = findViewById<IndicatorSeekBar>(R.id.max_area_seek_bar).progress
        val progressMinSize = findViewById<IndicatorSeekBar>(R.id.min_area_seek_bar).progress
        // Zone and price are already written to the shared filter when this check stops, so a
        // rejected apply leaves them changed while the screen stays open. Equal values pass.
        if(progressMaxSize < progressMinSize){
            Utils.showAlert(
                this,
                "The minimum area cannot be greater than the maximum area"
            )
            return
        }
        // Example: min 80 and max 120 are both stored; max 500 and min 50 store null, meaning no
        // bound.
        if(progressMaxSize < 500) MainActivity.propertiesFilter.maxSize = progressMaxSize
        else MainActivity.propertiesFilter.maxSize = null
        if(progressMinSize > 50) MainActivity.propertiesFilter.minSize = progressMinSize
        else MainActivity.propertiesFilter.minSize = null

        // Index 0 stores 1 room; no selection clears the count.
        if(findViewById<PowerSpinnerView>(R.id.rooms_spinner).selectedIndex > -1) MainActivity.propertiesFilter.nbrRooms = findViewById<PowerSpinnerView>(R.id.rooms_spinner).selectedIndex + 1
        else MainActivity.propertiesFilter.nbrRooms = null

        index = findViewById<PowerSpinnerView>(R.id.status_spinner).selectedIndex
        if(index > -1) {
            // The index maps into DataManager.getPropertyStatus() as the zone index does.
            val status = DataManager.getPropertyStatus()[index]
            MainActivity.propertiesFilter.propertyStatus = status
        } else MainActivity.propertiesFilter.propertyStatus = null

        index = findViewById<PowerSpinnerView>(R.id.type_spinner).selectedIndex
        if(index > -1) {
            // The index maps into DataManager.getPropertyTypes(), the list the spinner was filled
            // from.
            val type = DataManager.getPropertyTypes()[index]
            MainActivity.propertiesFilter.propertyType = type
        } else MainActivity.propertiesFilter.propertyType = null

        // Result code 1 is sent whether the filter was applied or reset.
        setResult(1)
        finish()
    }

}
