/*
 * Takes a verification code for the user id passed in by the launching intent and sends both to
 * the verify endpoint. onCreate reads the extras and wires the button; verifyClicked checks the
 * field, shows a loading indicator and enqueues the request. A successful reply becomes
 * User.instance and replaces the whole task with MainActivity. An error reply shows the server's
 * message and clears the field.
 */
package com.ca.carealestate.login

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.ca.carealestate.MainActivity
import com.ca.carealestate.R
import com.ca.carealestate.commun.GeneralActivity
import com.ca.carealestate.models.ErrorResponse
import com.ca.carealestate.models.User
import com.ca.carealestate.retrofit.ApiClient
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class VerificationCodeActivity : GeneralActivity() {

    /**
     * Zero until onCreate reads the userId extra. It also stays zero when that extra is absent,
     * and zero is then the id that gets sent.
     */
    private var userId: Int = 0

    /**
     * Overrides the GeneralActivity hook so that it sees the id this screen is verifying.
     */
    override fun getUserId(): Int {
        return userId
    }

    fun setUserId(userId: Int) {
        this.userId = userId
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_verification_code)

        initToolbar()

        setUserId(intent.getIntExtra("userId", 0))
        val message = intent.getStringExtra("message")

        val titleTextView = findViewById(R.id.verification_code_title_text_view) as TextView
        titleTextView.setText(message)

        val verifyButton = findViewById(R.id.verify_button) as Button
        verifyButton.setOnClickListener {
            verifyClicked()
        }

    }
    


    fun verifyClicked() {
        val editText = findViewById(R.id.verification_code_edit_text) as EditText
        val verificationCode = editText.text.toString()
        // isBlank also covers the empty string, so an empty or whitespace-only code shows an alert
        // and sends nothing.
        if ( verificationCode.isEmpty() || verificationCode.isBlank()) {
            showAlert("Please enter your verification code")
            return
        }
        showLoading()
        ApiClient.getClient.verifyUser(userId, verificationCode).enqueue(object : Callback<User> {
            override fun onResponse(call: Call<User>?, response: Response<User>?) {
                dismissLoading()
                // A null error body is taken as success, and the returned user becomes the shared
                // User.instance.
                if (response?.errorBody() == null) {
                    val user = response!!.body()!!
                    User.instance = user
                    val intent = Intent(applicationContext, MainActivity::class.java)
                    // Together these flags drop every activity in the current task so MainActivity
                    // starts as its new root, and finish closes this screen as well.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.putExtra("EXIT", true)
                    startActivity(intent)
                    finish()
                } else {
                    // The error body is parsed as JSON into ErrorResponse. Its message is shown
                    // only when present, and the field is emptied either way.
                    val errorResponse = Gson().fromJson<ErrorResponse>(response.errorBody()!!.charStream(), object : TypeToken<ErrorResponse>() {}.type)
                    errorResponse?.message?.let {
                        showAlert(it)
                    }
                    val editText = findViewById(R.id.verification_code_edit_text) as EditText
                    editText.setText("")
                }
            }
            override fun onFailure(call: Call<User>?, t: Throwable?) {
                dismissLoading()
                // A transport failure shows its own message as a toast, or a generic alert when it
                // has none.
                if (t?.message != null) {
                    showToast(t?.message!!)
                } else {
                    showAlert("Error. Please try again")
                }
            }
        })
    }
}
