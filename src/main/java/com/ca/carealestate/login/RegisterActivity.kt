/*
 * Registration screen. registerClicked checks the email, password and retyped password in turn and
 * stops at the first problem with an alert. performCreateAccount then sends the values with an MD5
 * hash to the register endpoint while the loading dialog is shown. A success body opens
 * VerificationCodeActivity with the returned user id and message; an error body is parsed with
 * Gson into ErrorResponse and its message shown.
 */
package com.ca.carealestate.login

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Patterns
import android.widget.Button
import android.widget.EditText
import com.ca.carealestate.R
import com.ca.carealestate.commun.GeneralActivity
import com.ca.carealestate.models.ErrorResponse
import com.ca.carealestate.models.RegisterResponse
import com.ca.carealestate.retrofit.ApiClient
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.math.BigInteger
import java.security.MessageDigest
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RegisterActivity : GeneralActivity() {

    //region OVERRIDDEN METHODS
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_register)

        this.initToolbar()
        this.initLayout()
    }

    //endregion OVERRIDDEN METHODS

    //region INIT LAYOUT
    fun initLayout() {
        findViewById<Button>(R.id.register_button).setOnClickListener { registerClicked() }
    }

    //endregion INIT LAYOUT

    //region VALIDATE USER INPUT
    fun String.isEmailValid(): Boolean {
        return !TextUtils.isEmpty(this) && Patterns.EMAIL_ADDRESS.matcher(this).matches()
    }

    fun registerClicked() {
        val password = findViewById<EditText>(R.id.password_edit_text).text.toString()
        val retypePassword = findViewById<EditText>(R.id.retype_password_edit_text).text.toString()
        val email = findViewById<EditText>(R.id.email_edit_text).text.toString()

        // Blank input such as three spaces is caught here with the enter-your-email message
        // instead of reaching the format check.
        if (email.isNullOrEmpty() || email.isBlank()) {
            this.showAlert("Please enter your email")
            return
        }

        if (!email.isEmailValid()) {
            this.showAlert("Please enter a valid email")
            return
        }

        if (password.isNullOrEmpty() || password.isBlank()) {
            this.showAlert("Please enter your password")
            return
        }

        if (retypePassword.isNullOrEmpty() || retypePassword.isBlank()) {
            this.showAlert("Please retype your password")
            return
        }

        // Checked last, so both fields are already known to be non-blank; the comparison is exact
        // and case-sensitive.
        if (password != retypePassword) {
            this.showAlert("The passwords entered do not match")
            return
        }

        this.performCreateAccount(email, password)
    }

    //endregion VALIDATE USER INPUT

    //region CREATE ACCOUNT REST API CALL
    fun getHashedSecredKey(email: String, password: String): String {

        // The hash input is the fixed prefix followed directly by the email and then the password,
        // with no separators.
        val value = "YOUR_SECRET_KEY" + email + password

        return md5(value)
    }

    fun md5(input: String): String {
        val md = MessageDigest.getInstance("MD5")

        // Signum 1 makes the 16 digest bytes read as a non-negative number, so no minus sign
        // appears in the hex.
        val bigInt = BigInteger(1, md.digest(input.toByteArray(Charsets.UTF_8)))
        // Pads to 32 hex digits. A digest starting with byte 0x0a would otherwise print only 31
        // digits, because the leading zero is dropped.
        return String.format("%032x", bigInt)
    }

    fun performCreateAccount(email: String, password: String) {
        this.showLoading()
        val hashedSecredKey = getHashedSecredKey(email, password)
        // The email is passed as both of the first two arguments.
        val call = ApiClient.getClient.register(email, email, password, hashedSecredKey)

        call.enqueue(object : Callback<RegisterResponse> {
            override fun onFailure(call: Call<RegisterResponse>, t: Throwable) {

                dismissLoading()

                // A message is shown as a toast; without one, a generic alert appears instead.
                val message = t.message
                if (message != null) {
                    showToast(message)
                } else {
                    showAlert("Error. Please try again")
                }
            }

            override fun onResponse(
                call: Call<RegisterResponse>,
                response: Response<RegisterResponse>
            ) {

                dismissLoading()

                // Retrofit sets errorBody only for non-2xx responses. A 2xx response with an empty
                // body does nothing beyond closing the loading dialog.
                if (response.errorBody() == null) {
                    response.body()?.let { onRegistrationSuccess(it) }
                } else {
                    val gson = Gson()
                    val type = object : TypeToken<ErrorResponse>() {

                    }.type
                    val errorResponse =
                        gson.fromJson<ErrorResponse>(response.errorBody()!!.charStream(), type)

                    // If the error body parses to null or has no message, nothing is shown.
                    errorResponse?.message?.let { showAlert(it) }
                }
            }
        })
    }

    fun onRegistrationSuccess(response: RegisterResponse) {
        val verifCodeActivityIntent = Intent(this, VerificationCodeActivity::class.java)
        verifCodeActivityIntent.putExtra("userId", response.user_id)
        verifCodeActivityIntent.putExtra("message", response.message)
        startActivity(verifCodeActivityIntent)
    }

    //endregion CREATE ACCOUNT REST API CALL
}
