/*
 * Gson body of a successful registration: new user's id and message.
 */
package com.ca.carealestate.models

import com.google.gson.annotations.SerializedName

class RegisterResponse(
        @SerializedName("user_id") var user_id: Int,
        @SerializedName("message") var message: String
)
