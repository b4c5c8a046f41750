/*
 * Shows the stored user's profile in editable fields and sends edits to the server. onViewCreated
 * fills the fields from the shared User.instance and wires the save button. saveClicked shows a
 * loading indicator, sends the token and three of the fields through ApiClient, and on a response
 * without an error body copies those field values back into User.instance. Both callbacks dismiss
 * the indicator before checking that the view still exists.
 */
package com.ca.carealestate.ui.profile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import com.ca.carealestate.R
import com.ca.carealestate.commun.GeneralFragment
import com.ca.carealestate.models.UpdateProfileResponse
import com.ca.carealestate.models.User
import com.ca.carealestate.retrofit.ApiClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ProfileFragment : GeneralFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // The view is inflated with attachToRoot false because the fragment attaches the returned
        // view itself.
        val root: View = inflater.inflate(R.layout.fragment_profile, container, false)

        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // initData runs here, not in onCreateView, because it reads fields through requireView(),
        // which throws until onCreateView has returned a view.
        initData()

        view.findViewById<Button>(R.id.profile_save_button).setOnClickListener{
            saveClicked()
        }

    }

    fun initData(){
        // With no stored user every field keeps its layout text; each null property is skipped on
        // its own, so only known values are written.
        val user = User.instance ?: return

        user.firstName?.let { requireView().findViewById<EditText>(R.id.first_name_edit_text).setText(it) }
        user.lastName?.let { requireView().findViewById<EditText>(R.id.last_name_edit_text).setText(it) }
        // The email is shown here but saveClicked neither sends nor stores it.
        user.email?.let { requireView().findViewById<EditText>(R.id.profile_email_edit_text).setText(it) }
        user.phone?.let { requireView().findViewById<EditText>(R.id.phone_edit_text).setText(it) }
    }

    fun saveClicked(){

        showLoading()

        // Arguments go as token, first name, last name, phone in that order; unlike initData, this
        // requires User.instance to be set, or !! throws.
        ApiClient.getClient.updateProfile(User.instance!!.token, requireView().findViewById<EditText>(R.id.first_name_edit_text).text.toString(), requireView().findViewById<EditText>(R.id.last_name_edit_text).text.toString(), requireView().findViewById<EditText>(R.id.phone_edit_text).text.toString()).enqueue(object : Callback<UpdateProfileResponse?> {
            override fun onResponse(call: Call<UpdateProfileResponse?>, response: Response<UpdateProfileResponse?>?) {
                // Called first in both callbacks so the loading indicator closes on every outcome.
                // Nothing more is done once the view is gone, as after a rotation.
                dismissLoading()
                if (view == null) return
                // Success is judged only by a missing error body, so a null response also takes
                // this branch.
                if (response?.errorBody() == null) {

                    val user = User.instance!!
                    // The fields are read again at response time rather than reusing the strings
                    // that were sent.
                    user.phone = requireView().findViewById<EditText>(R.id.phone_edit_text).text.toString()
                    user.firstName = requireView().findViewById<EditText>(R.id.first_name_edit_text).text.toString()
                    user.lastName = requireView().findViewById<EditText>(R.id.last_name_edit_text).text.toString()
                    User.instance = user

                    showToast("Profile has been updated successfully")
                } else {
                    showAlert("Unable to update profile. Please try again")
                }
            }

            override fun onFailure(call: Call<UpdateProfileResponse?>, t: Throwable?) {
                dismissLoading()
                if (view == null) return
                // Uses the throwable's message when there is one, else the generic text.
                t?.message?.let {
                    showAlert(it)
                } ?: showAlert("Unable to update profile. Please try again")
            }
        })

    }
}
