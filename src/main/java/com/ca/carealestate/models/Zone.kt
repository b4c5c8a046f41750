/*
 * Describes a map zone with its id, name and property count. Its coordinates are kept as strings,
 * and a flag marks whether the zone is hidden on the map.
 */
package com.ca.carealestate.models

import com.google.gson.annotations.SerializedName

class Zone (
    @SerializedName("id")
    var zoneId: Int,

    @SerializedName("name")
    var name: String,

    @SerializedName("count")
    var propertiesCount: Int,

    @SerializedName("lng")
    var longitude: String,

    @SerializedName("lat")
    var latitude: String,

    @SerializedName("hide_on_map")
    var hideOnMap: Boolean
)
