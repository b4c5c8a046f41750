/*
 * Holds an image string and text, read from same-named JSON keys.
 */
package com.ca.carealestate.models

import com.google.gson.annotations.SerializedName

class AboutResponse(
        @SerializedName("image") var image: String,
        @SerializedName("text") var text: String
)
