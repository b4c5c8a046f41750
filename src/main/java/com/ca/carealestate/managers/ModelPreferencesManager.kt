package com.ca.carealestate.managers

import android.app.Application
import android.content.Context
import android.content.SharedPreferences

import com.google.gson.Gson
import com.google.gson.GsonBuilder

object ModelPreferencesManager {
    private const val PREFERENCES_FILE_NAME: String = "PREFERENCES_FILE_NAME"
    /**
     * Set by with(); calling put or get before it throws UninitializedPropertyAccessException.
     */
    lateinit var preferences: SharedPreferences

    fun with(application: Application) {
        preferences = application.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE)
    }

    fun <T> put(`object`: T, key: String) {
        //Convert object to JSON String.
        val jsonString: String = GsonBuilder().create().toJson(`object`)

        //Save that String in SharedPreferences
        preferences.edit().putString(key, jsonString).apply()
    }

    inline fun <reified T> get(key: String): T? {
        //We read JSON String which was saved.
        val value: String? = preferences.getString(key, null)

        //We convert this JSON String to model object.
        val gson: Gson =
            GsonBuilder().create()
        // A missing key gives a null string, which Gson turns into a null result.
        return gson.fromJson<T>(value, T::class.java)
    }
}
