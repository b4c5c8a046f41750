/*
 * Pairs a name with a boolean value, read from JSON by Gson.
 */
package com.ca.carealestate.models

import com.google.gson.annotations.SerializedName

class Amenity(
        @SerializedName("value") var value: Boolean,
        @SerializedName("name") var name: String
)
