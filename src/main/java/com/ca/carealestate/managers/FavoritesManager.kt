/*
 * Holds the signed-in user's favorite property ids in memory and keeps them in step with the
 * server. Each change is applied to favoritesIds and announced with a FavoritesUpdatedEvent on the
 * default EventBus. Add and remove change the list optimistically right after enqueueing the
 * request. When the reply arrives, the server's list replaces it, with a full refresh as the
 * fallback when that list is missing. A LoginEvent triggers a refresh or a clear, depending on
 * whether User.instance is set.
 */
package com.ca.carealestate.managers

import android.content.Intent
import com.ca.carealestate.FavoritesUpdatedEvent
import com.ca.carealestate.LoginEvent
import com.ca.carealestate.RealEstateApplication
import com.ca.carealestate.login.LoginActivity
import com.ca.carealestate.models.FavoritesResponse
import com.ca.carealestate.models.Property
import com.ca.carealestate.models.User
import com.ca.carealestate.retrofit.ApiClient
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

object FavoritesManager {

    /**
     * Server responses replace the whole list, so a reference held across a FavoritesUpdatedEvent
     * may point to an outdated list.
     */
    var favoritesIds: ArrayList<Int> = ArrayList()

    init {
        println("init favorites manager")
        // Registration happens when the object is first accessed, so LoginEvents posted before
        // anything touches FavoritesManager are not received here.
        EventBus.getDefault().register(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: LoginEvent) {
        if (User.instance == null) clearFavorites()
        else refreshFavorites()
    }

    fun clearFavorites() {
        favoritesIds.clear()
        EventBus.getDefault().post(FavoritesUpdatedEvent())
    }

    /**
     * A missing body and a failed call both empty the list, so an error leaves no favorites shown
     * rather than stale ones.
     */
    fun refreshFavorites() {
        if (User.instance == null) {
            clearFavorites()
            return
        }
        ApiClient.getClient.getFavoritesPropertiesIds(User.instance?.token!!).enqueue(object : Callback<ArrayList<Int>> {
            override fun onResponse(call: Call<ArrayList<Int>>?, response: Response<ArrayList<Int>>?) {
                val responsePropertiesIds = response?.body()
                if (responsePropertiesIds != null) {
                    favoritesIds = responsePropertiesIds
                    EventBus.getDefault().post(FavoritesUpdatedEvent())
                } else {
                    clearFavorites()
                }
            }
            override fun onFailure(call: Call<ArrayList<Int>>?, t: Throwable?) {
                clearFavorites()
            }
        })
    }

    fun isFavorite(property: Property): Boolean {
        return favoritesIds.contains(property.propertyId)
    }

    fun addToFavorites(property: Property) {
        if (User.instance == null) {
            // With no signed-in user, the login screen opens instead. NEW_TASK is needed because
            // the application context, not an activity, starts it.
            val intent = Intent(RealEstateApplication.ctx!!, LoginActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            RealEstateApplication.ctx?.startActivity(intent)
            return
        }
        ApiClient.getClient.addPropertyToFavorites(User.instance?.token!!, property.propertyId).enqueue(object : Callback<FavoritesResponse> {
            override fun onResponse(call: Call<FavoritesResponse>?, response: Response<FavoritesResponse>?) {
                val favoritesResponse = response?.body()
                val responsePropertiesIds = favoritesResponse?.favorites
                if (responsePropertiesIds != null) {
                    favoritesIds = responsePropertiesIds
                    EventBus.getDefault().post(FavoritesUpdatedEvent())
                } else {
                    refreshFavorites()
                }
            }
            override fun onFailure(call: Call<FavoritesResponse>?, t: Throwable?) {
                refreshFavorites()
            }
        })
        // Runs before the reply arrives, since enqueue returns at once. For example, with [3, 7],
        // adding 9 gives [3, 7, 9] and an immediate event. A reply listing [3, 7, 9] then replaces
        // the list and posts again, while a reply without favorites refetches the ids.
        if (!favoritesIds.contains(property.propertyId)) {
            favoritesIds.add(property.propertyId)
            EventBus.getDefault().post(FavoritesUpdatedEvent())
        }
    }

    fun removeFromFavorites(property: Property) {
        ApiClient.getClient.removePropertyFromFavorites(User.instance?.token!!, property.propertyId).enqueue(object : Callback<FavoritesResponse> {
            override fun onResponse(call: Call<FavoritesResponse>?, response: Response<FavoritesResponse>?) {
                val favoritesResponse = response?.body()
                val responsePropertiesIds = favoritesResponse?.favorites
                if (responsePropertiesIds != null) {
                    favoritesIds = responsePropertiesIds
                    EventBus.getDefault().post(FavoritesUpdatedEvent())
                } else {
                    refreshFavorites()
                }
            }
            override fun onFailure(call: Call<FavoritesResponse>?, t: Throwable?) {
                refreshFavorites()
            }
        })
        // Mirrors the optimistic add: the id leaves the local list at once, and the server reply
        // or a refresh settles the final list.
        if (favoritesIds.contains(property.propertyId)) {
            favoritesIds.remove(property.propertyId)
            EventBus.getDefault().post(FavoritesUpdatedEvent())
        }
    }

    fun notifiyFavoritesChanged() {

    }

}
