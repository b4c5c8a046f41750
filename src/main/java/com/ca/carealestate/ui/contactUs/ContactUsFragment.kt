/*
 * Shows a contact form, checks its fields in a fixed order when it is submitted, and posts them
 * through ApiClient. A non-2xx reply goes down the same failure path as a network error, which
 * shows a retry alert. A successful reply clears the fields, pops the back stack and shows a
 * confirmation.
 */
package com.ca.carealestate.ui.contactUs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.ca.carealestate.R
import com.ca.carealestate.models.ContactUsResponse
import com.ca.carealestate.retrofit.ApiClient
import com.ca.carealestate.utils.Utils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

class ContactUsFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view: View = inflater.inflate(R.layout.fragment_contact_us, container, false)
        val submitButton: Button = view.findViewById(R.id.contact_us_submit_button)
        // A click can only arrive while the view exists, which is what lets submitContactForm call
        // requireView.
        submitButton.setOnClickListener {
            submitContactForm()
        }

        return view
    }

    fun submitContactForm(){

        val nameEditText: EditText = requireView().findViewById(R.id.contact_us_full_name_editText)
        // text is the field's live Editable; it becomes a String only when the request is built.
        val name = nameEditText.text

        // isBlank treats whitespace-only input as empty. The first failing check shows one alert
        // and returns, so later fields go unchecked and nothing is sent.
        if(name.isBlank()){
            activity?.let { Utils.showAlert(it, "Please enter your full name") }
            return
        }

        val emailEditText: EditText = requireView().findViewById(R.id.contact_us_email_editText)
        val email = emailEditText.text
        if(email.isBlank()){
            activity?.let { Utils.showAlert(it, "Please enter your email") }
            return
        }

        // Runs only after the blank check, so an empty email gets the "enter your email" alert
        // rather than the "valid email" one.
        if(!Utils.isEmailValid(email.toString())){
            activity?.let { Utils.showAlert(it, "Please enter a valid email") }
            return
        }

        val phoneEditText: EditText = requireView().findViewById(R.id.contact_us_phone_editText)
        val phone = phoneEditText.text
        if(phone.isBlank()){
            activity?.let { Utils.showAlert(it, "Please enter your phone number") }
            return
        }

        val messageEditText: EditText = requireView().findViewById(R.id.message_editText)
        val message = messageEditText.text
        if(message.isBlank()){
            activity?.let { Utils.showAlert(it, "Please enter your message") }
            return
        }

        // Values are sent untrimmed, in the order name, phone, email, message to match the
        // interface parameters.
        val call = ApiClient.getClient.submitContactForm(name.toString(), phone.toString(), email.toString(), message.toString())
        call.enqueue(object : Callback<List<ContactUsResponse>> {

            // Retrofit calls onResponse for every HTTP status, so only a successful one clears
            // the form and shows the success alert; any other is handled as a failure.
            override fun onResponse(call: Call<List<ContactUsResponse>>, response: Response<List<ContactUsResponse>>) {
                if (response.isSuccessful) onSubmitFormSuccess()
                else onFailure(call, HttpException(response))
            }

            override fun onFailure(call: Call<List<ContactUsResponse>>, t: Throwable) {
                // The cause is only printed; the user sees the same generic alert whatever went
                // wrong.
                System.out.print(t);
                activity?.let { Utils.showAlert(it, "Unable to send your message. Please try again") }
            }
        })

    }

    /**
     * Does nothing if the view is gone by the time the response arrives.
     */
    fun onSubmitFormSuccess(){
        // Unlike requireView, view returns null instead of throwing, so this guard keeps the
        // requireView calls below from failing.
        if (view == null) return
        val emailEditText: EditText = requireView().findViewById(R.id.contact_us_email_editText)
        emailEditText.setText("")

        val nameEditText: EditText = requireView().findViewById(R.id.contact_us_full_name_editText)
        nameEditText.setText("")

        val phoneEditText: EditText = requireView().findViewById(R.id.contact_us_phone_editText)
        phoneEditText.setText("")

        val messageEditText: EditText = requireView().findViewById(R.id.message_editText)
        messageEditText.setText("")

        // popBackStack is asynchronous and the alert goes through the activity rather than this
        // view, so the alert is requested before the fragment actually leaves.
        val fm: FragmentManager? = fragmentManager
        fm?.popBackStack()
        activity?.let { Utils.showAlert(it, "Your message is well received! We will contact you soon.") }

    }
}
