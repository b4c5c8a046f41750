/*
 * Robolectric tests of the drawer's About and Contact screens and the country switch, against
 * AppTestBase's per-test backend. open() launches MainActivity and fires a drawer item, and
 * fragment() then finds the screen shown as the nav host's primaryNavigationFragment. The contact
 * tests check both the alerts and backend.contactMessages, the record of what the server received.
 * The country test follows each MainActivity restart and checks that DataManager's country code,
 * its zones and the first page all change together.
 */
package com.ca.carealestate

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.ca.carealestate.managers.DataManager
import com.ca.carealestate.retrofit.ApiClient
import com.ca.carealestate.ui.aboutUs.AboutUsFragment
import com.ca.carealestate.ui.contactUs.ContactUsFragment
import com.ca.carealestate.ui.properties.PropertiesListFragment
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class InfoAndCountryTest : AppTestBase() {

    private fun open(item: Int): MainActivity {
        val activity = launch(MainActivity::class.java)
        assertTrue(menu(activity).performIdentifierAction(item, 0))
        idle(50)
        return activity
    }

    private fun menu(activity: MainActivity) = activity.findViewById<NavigationView>(R.id.nav_view).menu

    /**
     * The nav host keeps the screen shown in its child manager, so the primaryNavigationFragment
     * is the current destination.
     */
    private fun fragment(activity: MainActivity): Fragment? =
        activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.primaryNavigationFragment

    private fun list(activity: MainActivity) = activity.findViewById<RecyclerView>(R.id.properties_list_recycler_view)

    private fun count(activity: MainActivity) = list(activity).adapter?.itemCount

    private fun first(activity: MainActivity) = text(list(activity).getChildAt(0), R.id.propertyNameTextView)

    @Test
    fun aboutUsShowsTheBackendsTextAndImage() {
        val activity = open(R.id.nav_about_us)
        assertTrue(fragment(activity) is AboutUsFragment)
        val image = activity.findViewById<View>(R.id.aboutImageView)
        val progress = image.findViewById<View>(R.id.customImageView_progressBar)
        // The custom image view hides its progress bar once the image has loaded, and only then is
        // a drawable expected.
        waitFor { progress.visibility == View.INVISIBLE }
        assertTrue(image.findViewById<ImageView>(R.id.customImageView_imageView).drawable != null)
        assertTrue(text(activity.window.decorView, R.id.aboutTextView).startsWith("CA Real Estate has helped families"))
    }

    @Test
    fun contactUsSendsACompleteFormAndClearsIt() {
        val activity = open(R.id.nav_contact_us)
        assertTrue(fragment(activity) is ContactUsFragment)
        val values = listOf("Jane Doe", "jane@example.com", "+961 1 234567", "Hello there")
        val fields = FIELDS.map { activity.findViewById<EditText>(it) }
        fields.zip(values).forEach { (f, v) -> f.setText(v) }
        click(activity, R.id.contact_us_submit_button)
        waitFor { alert() == "Your message is well received! We will contact you soon." }
        // The backend records the fields under its own keys, in an order that differs from the
        // form's, so values are matched by index.
        assertEquals(listOf(mapOf("name" to values[0], "phone" to values[2], "email" to values[1], "message" to values[3])),
            backend.contactMessages)
        assertEquals(listOf("", "", "", ""), fields.map { it.text.toString() })
    }

    /**
     * After a recreate, the message still reaches the server but the old screen must show no
     * success alert. A failing send must then show an error and keep what was typed.
     */
    @Test
    fun contactUsClaimsSuccessOnlyWhileShownAndAccepted() {
        val controller = start(MainActivity::class.java)
        assertTrue(menu(controller.get()).performIdentifierAction(R.id.nav_contact_us, 0))
        idle(50)
        val values = listOf("Jane Doe", "jane@example.com", "123", "Hello")
        FIELDS.zip(values).forEach { (f, v) -> type(controller.get(), f, v) }
        click(controller.get(), R.id.contact_us_submit_button)
        controller.recreate()
        waitFor { backend.contactMessages.size == 1 }
        idle(300)
        assertNull(alert())
        // The missing/ path makes the send fail.
        ApiClient.BASE_URL = backend.baseUrl + "missing/"
        click(controller.get(), R.id.contact_us_submit_button)
        waitFor { alert() == "Unable to send your message. Please try again" }
        assertEquals(values, FIELDS.map { controller.get().findViewById<EditText>(it).text.toString() })
    }

    /**
     * Each step fills one more field, satisfying the earlier checks, so every alert names the
     * first check that still fails; a lone space fails like an empty name.
     */
    @Test
    fun contactUsChecksEachFieldInOrderAndSendsNothingUntilComplete() {
        val activity = open(R.id.nav_contact_us)
        listOf(
            Triple(-1, "", "Please enter your full name"),
            Triple(0, " ", "Please enter your full name"),
            Triple(0, "Jane", "Please enter your email"),
            Triple(1, "jane@example", "Please enter a valid email"),
            Triple(1, "jane@example.com", "Please enter your phone number"),
            Triple(2, "123", "Please enter your message"),
        ).forEach { (field, value, expected) ->
            if (field >= 0) type(activity, FIELDS[field], value)
            click(activity, R.id.contact_us_submit_button)
            idle(50)
            // The typed value is the assertion message, naming the step that failed.
            assertEquals(value, expected, alert())
        }
        idle(300)
        // The idle gives any stray request time to land; none may reach the server.
        assertEquals(0, backend.contactMessages.size)
    }

    /**
     * The switch sets the country code at once and finishes the activity; the new MainActivity
     * shows only the item for the other country. The other country's data is four properties (14
     * to 17) and three zones, and switching back restores ten rows and five zones.
     */
    @Test
    fun switchCountryRestartsWithTheOtherCountrysDataAndBack() {
        val lb = launch(MainActivity::class.java)
        waitFor { count(lb) == 10 }
        assertTrue(menu(lb).performIdentifierAction(R.id.nav_swith_to_uae, 0))
        assertEquals("AE", DataManager.getCountryCode())
        assertTrue(lb.isFinishing)
        val ae = follow(lb, MainActivity::class.java)
        assertEquals(listOf(true, false), listOf(menu(ae).findItem(R.id.nav_swith_to_lb).isVisible,
            menu(ae).findItem(R.id.nav_swith_to_uae).isVisible))
        waitFor { count(ae) == 4 && DataManager.getZones().size == 3 }
        assertEquals(listOf(14, 15, 16, 17), (fragment(ae) as PropertiesListFragment).propertiesArray.map { it.propertyId })
        assertEquals("Marina Tower 2BR", first(ae))
        assertEquals("Dubai Marina", DataManager.getZones()[0].name)

        assertTrue(menu(ae).performIdentifierAction(R.id.nav_swith_to_lb, 0))
        assertEquals("LB", DataManager.getCountryCode())
        val back = follow(ae, MainActivity::class.java)
        waitFor { count(back) == 10 && DataManager.getZones().size == 5 }
        assertEquals("Sea View Apartment", first(back))
        assertTrue(menu(back).findItem(R.id.nav_swith_to_uae).isVisible)
    }

    /**
     * Form fields in the order name, email, phone, message, which the contact tests index by.
     */
    companion object {
        val FIELDS = listOf(R.id.contact_us_full_name_editText, R.id.contact_us_email_editText,
            R.id.contact_us_phone_editText, R.id.message_editText)
    }
}
