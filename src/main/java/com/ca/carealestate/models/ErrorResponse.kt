package com.ca.carealestate.models

import com.google.gson.annotations.SerializedName

/**
 * The body of a failed request; message is shown to the user.
 */
class ErrorResponse(
        @SerializedName("message") var message: String?
)
