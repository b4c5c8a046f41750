/*
 * Hosts the navigation drawer and toolbar, wires them to the navigation controller, loads the user
 * profile and favorites, and shows or hides drawer items by login state and current country.
 * Switching country finishes this activity and starts a fresh one, so everything in onCreate runs
 * again. It listens on the default EventBus for LoginEvent, registering in onCreate and
 * unregistering in onDestroy, and redoes the menu and data refresh when one arrives. Six seconds
 * after creation it prompts a logged-in user who has no phone number to open the profile item.
 */
package com.ca.carealestate

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.navigation.findNavController
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.navigateUp
import androidx.navigation.ui.setupActionBarWithNavController
import androidx.navigation.ui.setupWithNavController
import com.ca.carealestate.managers.COUNTRY_KEY_LEBANON
import com.ca.carealestate.managers.DataManager
import com.ca.carealestate.managers.FavoritesManager
import com.ca.carealestate.models.FilterModel
import com.ca.carealestate.models.User
import com.ca.carealestate.retrofit.ApiClient
import com.google.android.material.navigation.NavigationView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MainActivity : AppCompatActivity() {


    companion object{
        /**
         * Held in the companion object rather than the instance, so the filter outlives the
         * activity restart that toggleCountry performs.
         */
        var propertiesFilter: FilterModel = FilterModel()
    }

    private lateinit var appBarConfiguration: AppBarConfiguration


    lateinit var drawerLayout : DrawerLayout
    lateinit var navView: NavigationView


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val toolbar: Toolbar = findViewById(R.id.toolbar)

        toolbar.setTitleTextColor(resources.getColor(R.color.colorBlack));
        setSupportActionBar(toolbar)

        drawerLayout = findViewById(R.id.drawer_layout)
        navView = findViewById(R.id.nav_view)
        val navController = findNavController(R.id.nav_host_fragment)
        // Passing each menu ID as a set of Ids because each
        // menu should be considered as top level destinations.
        appBarConfiguration = AppBarConfiguration(
                setOf(
                        R.id.nav_properties, R.id.nav_hot_deals,R.id.nav_about_us,
                        R.id.nav_contact_us, R.id.nav_login,R.id.nav_logout),drawerLayout)

        setupActionBarWithNavController(navController, appBarConfiguration)
        navView.setupWithNavController(navController)


        // refreshMenu reads navView, so it must come after the findViewById calls above; EventBus
        // registration comes after the menu is set up.
        initData()
        DataManager.refreshData()
        refreshMenu()
        EventBus.getDefault().register(this)

        // The no-argument Handler binds to the current looper, which is the main thread in
        // onCreate, so the dialog is built on the UI thread 6000 ms later.
        Handler().postDelayed({ checkPhoneNumber() }, 6000)

    }

    /**
     * Does nothing when logged out, when a phone number is already set, or once this activity is
     * finishing, as after a country switch.
     */
    fun checkPhoneNumber(){
        if (isFinishing || User.instance == null)
            return
        val user = User.instance!!
        if (user.phone.isNotEmpty())
            return
        val builder = AlertDialog.Builder(this)
        builder.setTitle("CA Real Estate")
        builder.setMessage("Your profile is missing your phone number!")
        builder.setIcon(android.R.drawable.ic_dialog_alert)
        // Fires the drawer's nav_profile item as if it were tapped, instead of navigating
        // directly.
        builder.setPositiveButton("Update phone number") { _, _ ->
            navView.menu.performIdentifierAction(R.id.nav_profile, 0)
        }
        builder.setNeutralButton("Cancel") { _, _ ->

        }
        val dialog: AlertDialog = builder.create()
        // Back and outside taps cannot dismiss it, so the user must pick one of the two buttons.
        dialog.setCancelable(false)
        dialog.show()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Without this, the bus would keep a reference to the destroyed activity and keep
        // delivering events to it.
        EventBus.getDefault().unregister(this)
    }

    /**
     * Called at start and on every LoginEvent; listeners are set again on each call, replacing the
     * earlier ones.
     */
    fun refreshMenu(){
        val menu = navView.menu
        if (User.instance == null) {
            menu.findItem(R.id.nav_logout).setVisible(false)
            menu.findItem(R.id.nav_login).setVisible(true)
            menu.findItem(R.id.nav_profile).setVisible(false)
        } else {
            menu.findItem(R.id.nav_logout).setVisible(true)
            menu.findItem(R.id.nav_login).setVisible(false)
            menu.findItem(R.id.nav_profile).setVisible(true)
        }
        // For example, when the code is Lebanon, only the switch-to-UAE item shows, and otherwise
        // only the switch-to-Lebanon item shows.
        if (DataManager.getCountryCode() == COUNTRY_KEY_LEBANON){
            menu.findItem(R.id.nav_swith_to_lb).setVisible(false)
            menu.findItem(R.id.nav_swith_to_uae).isVisible = true
        }else{
            menu.findItem(R.id.nav_swith_to_lb).setVisible(true)
            menu.findItem(R.id.nav_swith_to_uae).isVisible = false
        }
        // Both items call toggleCountry; only the item for the country not in use is visible.
        menu.findItem(R.id.nav_swith_to_lb).setOnMenuItemClickListener {
            toggleCountry()
            true
        }
        menu.findItem(R.id.nav_swith_to_uae).setOnMenuItemClickListener {
            toggleCountry()
            true
        }
    }

    fun toggleCountry(){
        DataManager.toggleCountry()
        // finish plus a new start reruns onCreate, so refreshData and refreshMenu pick up the
        // switched country.
        val intent = Intent(this, MainActivity::class.java)
        finish()
        startActivity(intent);
    }

    override fun onSupportNavigateUp(): Boolean {
        val navController = findNavController(R.id.nav_host_fragment)
        // With the drawer in appBarConfiguration, navigating up from a top-level destination opens
        // the drawer instead of going back.
        return navController.navigateUp(appBarConfiguration)
                || super.onSupportNavigateUp()
    }
    // This method will be called when a LoginEvent is posted
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: LoginEvent?) {
        // The menu is updated first so the login and logout items match the new User.instance
        // before the data reload starts.
        refreshMenu()
        initData()
    }

    /**
     * The profile refresh returns at once when logged out, but the favorites refresh always runs.
     */
    fun initData(){
        refreshUserProfile()
        FavoritesManager.refreshFavorites()
    }

    fun refreshUserProfile(){
        if (User.instance == null)
            return
        ApiClient.getClient.getUser(User.instance!!.token).enqueue(object : Callback<User>{
            override fun onResponse(call: Call<User>, response: Response<User>) {
                // A null body, as with an error status, leaves the cached user unchanged, and
                // failures are ignored as well.
                val user = response.body()
                if (user != null){
                    // The fetched object replaces instance wholesale, so the current token is
                    // copied onto it first.
                    user.token = User.instance!!.token
                    User.instance = user
                }
            }

            override fun onFailure(call: Call<User>, t: Throwable) {
            }

        })
    }

}
