/*
 * Holds the signed-in user's profile and token. It persists that profile as JSON in shared
 * preferences under the "USER" key. Reading `instance` parses the stored string afresh, and
 * assigning to it writes the value back through ModelPreferencesManager.
 */
package com.ca.carealestate.models

import com.ca.carealestate.managers.ModelPreferencesManager
import com.google.gson.GsonBuilder
import com.google.gson.annotations.SerializedName

/**
 * The constructor parameters are plain parameters, not properties. The init block copies them into
 * the annotated fields that Gson reads and writes.
 */
class User (firstName: String?, lastName: String, phone: String, token: String, email: String, role: String) {
    @SerializedName("first_name")
    var firstName: String? = ""

    @SerializedName("last_name")
    var lastName: String = ""

    @SerializedName("phone")
    var phone: String = ""

    @SerializedName("token")
    var token: String = ""

    @SerializedName("user_email")
    var email: String = ""

    @SerializedName("role")
    var role: String = ""

    init {
        this.firstName = firstName
        this.lastName = lastName
        this.phone = phone
        this.token = token
        this.email = email
        this.role = role
    }

    companion object {

        /**
         * Each read builds a new copy; edits persist only through assignment. Null means signed
         * out, and is stored under the same "USER" key.
         */
        var instance: User?
            get() {
                // A missing "USER" entry gives a null string, and Gson turns that into a null
                // user.
                val gson = GsonBuilder().create()
                val gsonString = ModelPreferencesManager.preferences.getString("USER", null)
                return gson.fromJson(gsonString, User::class.java)
            }
            set(user) = ModelPreferencesManager.put(user, "USER")
    }
}
