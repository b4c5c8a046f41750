/*
 * One media item's type, URL and thumbnail, read from same-named JSON keys.
 */
package com.ca.carealestate.models

import com.google.gson.annotations.SerializedName

data class Media(
    @SerializedName("type") var type: String,
    @SerializedName("url") val url: String,
    @SerializedName("thumb") val thumb: String
)
