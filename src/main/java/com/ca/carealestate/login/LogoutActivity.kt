/*
 * Confirms logout. Cancel just closes the screen, while confirming clears User.instance, posts a
 * LoginEvent on the default EventBus and closes.
 */
package com.ca.carealestate.login

import android.os.Bundle
import android.widget.Button
import com.ca.carealestate.LoginEvent
import com.ca.carealestate.R
import com.ca.carealestate.commun.GeneralActivity
import com.ca.carealestate.models.User
import org.greenrobot.eventbus.EventBus

class LogoutActivity : GeneralActivity() {

    //region OVERRIDDEN METHODS
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_logout)

        this.initLayout()
    }

    //endregion OVERRIDDEN METHODS

    //region INIT LAYOUT
    fun initLayout() {
        findViewById<Button>(R.id.logout_cancel).setOnClickListener { finish() }
        findViewById<Button>(R.id.logout_button).setOnClickListener {
            // Cleared before the event is posted, so any subscriber reading User.instance finds no
            // user.
            User.instance = null
            EventBus.getDefault().post(LoginEvent())
            finish()
        }
    }

    //endregion INIT LAYOUT
}
