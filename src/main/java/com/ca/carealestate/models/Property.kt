/*
 * Models a real-estate listing parsed by Gson, mapping each JSON key onto a property through its
 * annotation. A few derived values are computed on every read and are never stored. Favorite
 * status is not part of the payload; it is looked up in FavoritesManager each time.
 */
package com.ca.carealestate.models

import com.ca.carealestate.managers.FavoritesManager
import com.google.gson.annotations.SerializedName

data class Property (
    @SerializedName("id")
    var propertyId: Int,

    @SerializedName("name")
    var name: String,

    @SerializedName("slug")
    val slug: String,

    @SerializedName("excerpt")
    val excerpt: String,

    @SerializedName("description")
    val propertyDescription: String,

    @SerializedName("size")
    val size: Int,

    @SerializedName("price")
    val price: Int,

    @SerializedName("bedrooms")
    val bedrooms: Int,

    @SerializedName("bathrooms")
    val bathrooms: Int,

    @SerializedName("level")
    val level: String,

    @SerializedName("reference")
    val reference: String,

    @SerializedName("image")
    val mainImage: Media,

    @SerializedName("status")
    val status: PropertyStatus,

    @SerializedName("type")
    val type: PropertyType,

    @SerializedName("zone")
    val zone: Zone,

    @SerializedName("amenities")
    val amenities: ArrayList<Amenity>,

    @SerializedName("gallery")
    val images: ArrayList<Media>,

    @SerializedName("highlight")
    val isHighlighted: Boolean,

    @SerializedName("hot")
    val isHotDeal: Boolean,

    @SerializedName("payment")
    val paymentMethod: Int
) {

    /**
     * Appends the currency with no space and no formatting, so a price of 1500 reads "1500USD".
     */
    val priceDescription: String
        get() = price.toString() + "USD"

    /**
     * Payment code 2 gives "Cash Only" and code 1 gives "Banker Cheque". Any other code, including
     * 0, gives null, so callers must handle the missing text.
     */
    fun paymentMethodDescription(): String? {
        if (paymentMethod == 2) return "Cash Only"
        if (paymentMethod == 1) return "Banker Cheque"
        return null
    }

    /**
     * This has no backing field, so Gson never serializes it and the answer follows the manager's
     * current state.
     */
    val isFavorite: Boolean
        get() = FavoritesManager.isFavorite(this)
}
