package com.ca.carealestate.utils

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.util.Patterns
import androidx.appcompat.app.AlertDialog
import com.ca.carealestate.R

object Utils {

    /**
     * The same dialog as GeneralActivity.showAlert, for screens that are not a GeneralActivity.
     */
    fun showAlert(activity: Activity, message: String) {
        val builder = AlertDialog.Builder(activity)
        builder.setTitle("CA Real Estate")
        builder.setMessage(message)
        val listener = DialogInterface.OnClickListener { dialog, which -> }//do nothing
        builder.setPositiveButton("Ok", listener)
        builder.show()
    }

    /**
     * The same rule as RegisterActivity's String.isEmailValid.
     */
    fun isEmailValid(email: String): Boolean {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }

    /**
     * Opens the dialer on the agency's number; the user still places the call.
     */
    fun callPhone(activity: Activity) {
        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + activity.getString(R.string.agency_phone)))
        activity.startActivity(intent)
    }

    fun email(activity: Activity) {
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + activity.getString(R.string.agency_email)))
        activity.startActivity(intent)
    }
}
