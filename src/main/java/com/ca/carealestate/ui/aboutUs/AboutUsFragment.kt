/*
 * Shows the about page: once the activity is created, it fetches the about data asynchronously and
 * fills an image view and a text view from the response.
 */
package com.ca.carealestate.ui.aboutUs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.ca.carealestate.R
import com.ca.carealestate.models.AboutResponse
import com.ca.carealestate.retrofit.ApiClient
import com.ca.carealestate.views.CustomImageView
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AboutUsFragment : Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_about_us, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Each call starts a new request, since no about data is kept between calls.
        getAboutData()

    }
    fun getAboutData(){
        val call = ApiClient.getClient.getAbout()

        // On Android, Retrofit delivers these callbacks on the main thread, so the views can be
        // changed directly.
        call.enqueue(object : Callback<AboutResponse> {

            override fun onResponse(
                call: Call<AboutResponse>,
                response: Response<AboutResponse>
            ) {
                // The view may already be gone, and error responses carry no body
                val rootView = view ?: return
                val about = response.body() ?: return

                // The !! throws if the inflated layout has no view with this id.
                val imageView: CustomImageView = rootView.findViewById(R.id.aboutImageView)!!
                imageView.loadUrl(about.image)

                val aboutTextView: TextView = rootView.findViewById(R.id.aboutTextView)!!
                aboutTextView.text = about.text

            }

            // Failures are ignored, so the views keep whatever the layout shows by default.
            override fun onFailure(call: Call<AboutResponse>, t: Throwable) {

            }
        })
    }
}
