/*
 * Login screen that sends the typed email and password to the login endpoint. On success it stores
 * the returned User in User.instance, posts a LoginEvent on the default EventBus and closes. A
 * progress bar shows during the request and is hidden on both outcomes. The screen also opens
 * RegisterActivity.
 */
package com.ca.carealestate.login

import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import com.ca.carealestate.LoginEvent
import com.ca.carealestate.R
import com.ca.carealestate.commun.GeneralActivity
import com.ca.carealestate.models.User
import com.ca.carealestate.retrofit.ApiClient
import org.greenrobot.eventbus.EventBus
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LoginActivity : GeneralActivity() {

    //region OVERRIDDEN METHODS
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_login)

        this.initToolbar()
        this.initLayout()

        // Runs after initLayout, so the click listener stays attached, but a logged-in user cannot
        // press the hidden button.
        if (User.instance != null) {
            val loginButton = findViewById(R.id.login_button) as Button
            loginButton.visibility = View.GONE
        }
    }

    //endregion OVERRIDDEN METHODS

    //region INIT LAYOUT
    fun initLayout() {
        findViewById<Button>(R.id.login_button).setOnClickListener { loginClicked() }

        findViewById<Button>(R.id.register_button).setOnClickListener { registerClicked() }
        findViewById<Button>(R.id.register_button).paintFlags =
            findViewById<Button>(R.id.register_button).paintFlags or Paint.UNDERLINE_TEXT_FLAG

        findViewById<Button>(R.id.forgot_password_button).paintFlags =
            findViewById<Button>(R.id.register_button).paintFlags or Paint.UNDERLINE_TEXT_FLAG

        findViewById<Button>(R.id.forgot_password_button).setOnClickListener {
            // No action yet
        }
    }

    //endregion INIT LAYOUT

    fun registerClicked() {
        val registerActivityIntent = Intent(this, RegisterActivity::class.java)
        startActivity(registerActivityIntent)
    }

    fun loginClicked() {

        // Both fields are sent as typed, with no trimming or emptiness check.
        val password = findViewById<EditText>(R.id.password_edit_text).text.toString()
        val email = findViewById<EditText>(R.id.email_edit_text).text.toString()

        performLogin(email, password)
    }

    fun performLogin(email: String, password: String) {
        findViewById<ProgressBar>(R.id.loading).visibility = View.VISIBLE

        // On Android, Retrofit runs the request off the main thread and delivers these callbacks
        // on it, so views and dialogs can be touched directly.
        ApiClient.getClient.login(email, password).enqueue(object : Callback<User> {
            override fun onFailure(call: Call<User>, t: Throwable) {
                findViewById<ProgressBar>(R.id.loading).visibility = View.GONE
                // A failure with no message text falls back to the generic alert.
                showAlert(t.message ?: "Error. Please try again")
            }

            override fun onResponse(call: Call<User>, response: Response<User>) {
                findViewById<ProgressBar>(R.id.loading).visibility = View.GONE
                // An error status, such as a wrong password, has no body.
                User.instance = response.body() ?: return showAlert("Unable to login. Please try again")
                // Posted only after User.instance is set, so subscribers that read it see the new
                // user.
                EventBus.getDefault().post(LoginEvent())
                this@LoginActivity.finish()
            }
        })

    }
}
