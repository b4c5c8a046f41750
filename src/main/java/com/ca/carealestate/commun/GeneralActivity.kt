/*
 * Base activity that gives subclasses a toolbar with an up arrow, a blocking loading dialog,
 * toasts and one-button alerts. The loading dialog is held in progressDialog: showLoading creates
 * and shows it, and dismissLoading closes whichever one was created last. The two calls must
 * therefore be paired, in that order.
 */
package com.ca.carealestate.commun

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.ca.carealestate.R

open class GeneralActivity : AppCompatActivity() {

    var progressDialog: Dialog? = null

    /**
     * Needs a layout that contains R.id.toolbar, already set by setContentView; otherwise the
     * lookup gives null and the first call on it throws.
     */
    fun initToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)

        toolbar.setTitleTextColor(this.resources.getColor(R.color.colorBlack))

        setSupportActionBar(toolbar)

        // Show and enable the back arrow menu on action bar
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDefaultDisplayHomeAsUpEnabled(true)

        supportActionBar?.setHomeButtonEnabled(true)

        supportActionBar?.setDisplayShowTitleEnabled(true)
    }

    /**
     * Treats the toolbar's up arrow like the back button; returning true marks the navigation as
     * handled.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    open fun showLoading() {
        // Each call builds a new dialog and overwrites the field, so an earlier dialog still
        // showing can no longer be dismissed through it.
        this.progressDialog = Dialog(this)

        val progressDialog = this.progressDialog
        if (progressDialog != null) {
            // Must run before setContentView, because Android rejects window features requested
            // after content is set.
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            progressDialog.setContentView(R.layout.custom_dialog_progress)

            val textView = progressDialog.findViewById(R.id.progress_tv) as TextView
            textView.text = this.resources.getString(R.string.loading)
            textView.textSize = 19f

            progressDialog.window!!.setBackgroundDrawable(
                ColorDrawable(
                    Color.TRANSPARENT
                )
            )

            // Back presses do not close it; only dismissLoading does.
            progressDialog.setCancelable(false)
            progressDialog.show()
        }
    }

    open fun dismissLoading() {
        progressDialog!!.dismiss()
    }

    open fun showToast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    open fun showAlert(message: String) {
        val builder = AlertDialog.Builder(this)

        //set title for alert dialog
        builder.setTitle("CA Real Estate")

        //set message for alert dialog

        builder.setMessage(message)

        //performing positive action
        val listener = DialogInterface.OnClickListener { dialog, which -> }//do nothing
        builder.setPositiveButton("Ok", listener)
        builder.show()
    }
}
