/*
 * Caches zones, property statuses and property types from the API as JSON strings in one private
 * SharedPreferences file, and keeps the chosen country code there too. with must run first to open
 * the preferences. refreshData then fires three independent async requests, and each callback
 * saves its list on success. The get methods read and parse the last saved JSON, so they return
 * what the most recent successful refresh stored, whether or not the newest requests have
 * finished.
 */
package com.ca.carealestate.managers

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import com.ca.carealestate.models.PropertyStatus
import com.ca.carealestate.models.PropertyType
import com.ca.carealestate.models.Zone
import com.ca.carealestate.retrofit.ApiClient
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

object DataManager {

    private const val PREFERENCES_FILE_NAME = "PREFERENCES_FILE_NAME"

    /**
     * Set only by with; because it is lateinit, reading it before that call throws.
     */
    lateinit var preferences: SharedPreferences

    init {
        println("init complete")
    }

    fun with(application: Application) {
        preferences = application.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE)
    }

    /**
     * The three requests are enqueued without waiting on each other, so they may complete in any
     * order, and each one saves only its own key.
     */
    fun refreshData() {
        if (!shouldRefreshData()) return
        refreshZones()
        refreshPropertyStatus()
        refreshPropertyTypes()
    }

    /**
     * Returns true, so every refreshData call sends all three requests.
     */
    private fun shouldRefreshData(): Boolean {
        return true
    }

    private fun refreshZones() {
        ApiClient.getClient.getZones().enqueue(object : Callback<List<Zone>> {
            override fun onResponse(call: Call<List<Zone>>?, response: Response<List<Zone>>?) {
                // An error status has no body; like a failure, it keeps the last list that was
                // saved.
                val zones = response?.body() ?: return
                saveZones(zones)
            }
            override fun onFailure(call: Call<List<Zone>>?, t: Throwable?) {

            }
        })
    }

    fun saveZones(zones: List<Zone>) {
        val gson = GsonBuilder().create()
        val jsonZones = gson.toJson(zones)
        saveInSharedPreferences("zones", jsonZones)
    }

    /**
     * Parses the string that saveZones stored under "zones". The TypeToken supplies the generic
     * List<Zone> type, which Gson cannot recover from the class alone.
     */
    fun getZones(): List<Zone> {
        val jsonZones = readFromSharedPreferences("zones")
        val gson = GsonBuilder().create()
        val zones: List<Zone> = gson.fromJson(jsonZones, object : TypeToken<List<Zone>>() {}.type)
        return zones
    }

    private fun refreshPropertyTypes() {
        ApiClient.getClient.getPropertyTypes().enqueue(object : Callback<List<PropertyType>> {
            override fun onResponse(call: Call<List<PropertyType>>?, response: Response<List<PropertyType>>?) {
                // As with zones, a response without a body returns early and keeps the saved
                // types.
                val propertyTypes = response?.body() ?: return
                savePropertyTypes(propertyTypes)
            }
            override fun onFailure(call: Call<List<PropertyType>>?, t: Throwable?) {

            }
        })
    }

    /**
     * Overwrites the whole stored list under "propertyTypes"; nothing is merged with earlier data.
     */
    fun savePropertyTypes(types: List<PropertyType>) {
        val gson = GsonBuilder().create()
        val jsonPropertyTypes = gson.toJson(types)
        saveInSharedPreferences("propertyTypes", jsonPropertyTypes)
    }

    fun getPropertyTypes(): List<PropertyType> {
        val jsonPropertyTypes = readFromSharedPreferences("propertyTypes")
        val gson = GsonBuilder().create()
        val propertyTypes: List<PropertyType> = gson.fromJson(jsonPropertyTypes, object : TypeToken<List<PropertyType>>() {}.type)
        return propertyTypes
    }

    private fun refreshPropertyStatus() {
        ApiClient.getClient.getPropertyStatus().enqueue(object : Callback<List<PropertyStatus>> {
            override fun onResponse(call: Call<List<PropertyStatus>>?, response: Response<List<PropertyStatus>>?) {
                val propertyStatus = response?.body() ?: return
                savePropertyStatus(propertyStatus)
            }
            override fun onFailure(call: Call<List<PropertyStatus>>?, t: Throwable?) {

            }
        })
    }

    fun savePropertyStatus(types: List<PropertyStatus>) {
        val gson = GsonBuilder().create()
        val jsonPropertyStatus = gson.toJson(types)
        saveInSharedPreferences("propertyStatus", jsonPropertyStatus)
    }

    fun getPropertyStatus(): List<PropertyStatus> {
        val jsonPropertyStatus = readFromSharedPreferences("propertyStatus")
        val gson = GsonBuilder().create()
        val propertyStatus: List<PropertyStatus> = gson.fromJson(jsonPropertyStatus, object : TypeToken<List<PropertyStatus>>() {}.type)
        return propertyStatus
    }

    fun setCountryCode(countryCode: String) {
        saveInSharedPreferences("savedCountryCode", countryCode)
    }

    /**
     * With nothing saved yet, the code falls back to COUNTRY_KEY_LEBANON, and that default is not
     * written back.
     */
    fun getCountryCode(): String {
        val countryCode = readFromSharedPreferences("savedCountryCode")
        if (countryCode != null) return countryCode
        return COUNTRY_KEY_LEBANON
    }

    /**
     * Switches between the two known codes and leaves any other stored value unchanged. For
     * example, with nothing saved, getCountryCode gives "LB", so this call stores "AE" and a
     * second call stores "LB" again.
     */
    fun toggleCountry() {
        val countryCode = getCountryCode()
        if (countryCode == COUNTRY_KEY_LEBANON) setCountryCode(COUNTRY_KEY_UAE)
        else if (countryCode == COUNTRY_KEY_UAE) setCountryCode(COUNTRY_KEY_LEBANON)
    }

    private fun saveInSharedPreferences(key: String, value: String) {
        // apply writes to disk asynchronously, but the in-memory preferences update at once, so a
        // read right after a save already sees the new value.
        preferences.edit().putString(key, value).apply()
    }

    private fun readFromSharedPreferences(key: String): String? {
        return preferences.getString(key, null)
    }

}
