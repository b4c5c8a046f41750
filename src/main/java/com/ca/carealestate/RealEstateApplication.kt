/*
 * Runs at process start, before any activity is created. It stores the application context in a
 * static field and hands it to DataManager and ModelPreferencesManager.
 */
package com.ca.carealestate

import android.app.Application
import android.content.Context
import com.ca.carealestate.managers.DataManager
import com.ca.carealestate.managers.ModelPreferencesManager

class RealEstateApplication : Application() {
    companion object {

        var ctx: Context? = null
    }

    override fun onCreate() {
        super.onCreate()
        ctx = applicationContext
        DataManager.with(this)
        ModelPreferencesManager.with(this)
    }
}
