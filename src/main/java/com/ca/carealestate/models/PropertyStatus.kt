/*
 * Holds a listing's status as an id and name pair, read from JSON.
 */
package com.ca.carealestate.models

import com.google.gson.annotations.SerializedName

class PropertyStatus (
    @SerializedName("id")
    var statusId: Int,

    @SerializedName("name")
    var name: String
)
