/*
 * Robolectric tests of the account flows (login, registration, verification, logout, profile
 * editing and the missing-phone prompt), driven through the real activities against the per-test
 * backend from AppTestBase. Each test launches screens with launch or start, moves between them
 * with follow, which reads the intent the previous screen started, and uses waitFor to run the
 * main looper until the backend's answer has arrived. State shared across screens lives in
 * User.instance and FavoritesManager.favoritesIds, which the tests read directly to check what the
 * app kept. The backend's verificationCodes map is read to learn the code it generated for a new
 * account.
 */
package com.ca.carealestate

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.widget.EditText
import androidx.navigation.findNavController
import com.ca.carealestate.login.LoginActivity
import com.ca.carealestate.login.LogoutActivity
import com.ca.carealestate.login.RegisterActivity
import com.ca.carealestate.login.VerificationCodeActivity
import com.ca.carealestate.managers.FavoritesManager
import com.ca.carealestate.models.User
import com.ca.carealestate.retrofit.ApiClient
import com.ca.carealestate.ui.profile.ProfileFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class AccountTest : AppTestBase() {
    /**
     * Expected visibility in the order drawer() reads the items (Login, Logout, Profile): signed
     * in hides Login and shows the other two, signed out is the reverse.
     */
    private val signedIn = listOf(false, true, true)
    private val signedOut = listOf(true, false, false)
    /**
     * An address with no account yet, so registering it succeeds, unlike EMAIL, which the backend
     * already knows.
     */
    private val newEmail = "new@example.com"

    /** Visibility of the drawer's Login, Logout and Profile items. */
    private fun drawer(a: MainActivity) = listOf(R.id.nav_login, R.id.nav_logout, R.id.nav_profile).map { a.navView.menu.findItem(it).isVisible }

    /**
     * Fires the drawer item as if tapped and asserts the menu handled it, then runs the looper
     * briefly so the navigation or started activity takes effect.
     */
    private fun nav(a: MainActivity, id: Int) {
        assertTrue(a.navView.menu.performIdentifierAction(id, 0))
        idle(50)
    }

    /**
     * Goes Login, then the register button, then RegisterActivity, and submits the form; retype
     * defaults to pw, so the passwords match unless a test passes another.
     */
    private fun register(email: String, pw: String = "secret1", retype: String = pw): RegisterActivity {
        val login = launch(LoginActivity::class.java)
        click(login, R.id.register_button)
        val reg = follow(login, RegisterActivity::class.java)
        fill(reg, email, pw, retype)
        return reg
    }

    /**
     * Sets all three fields before each submit, so repeated calls on the same activity fully
     * replace the previous attempt.
     */
    private fun fill(reg: Activity, email: String, pw: String, retype: String) {
        type(reg, R.id.email_edit_text, email); type(reg, R.id.password_edit_text, pw)
        type(reg, R.id.retype_password_edit_text, retype); click(reg, R.id.register_button)
    }

    /**
     * Peeks rather than pops, so the intent stays queued for a later follow(); it waits because
     * the start can come only after an asynchronous request.
     */
    private fun started(a: Activity): Intent {
        waitFor { shadowOf(a).peekNextStartedActivity() != null }
        return shadowOf(a).peekNextStartedActivity()
    }

    /**
     * Logs in through the API client, bypassing the UI, to learn the token the app should have
     * stored; !! fails the test if no body comes back.
     */
    private fun backendToken(email: String, pw: String) = ApiClient.getClient.login(email, pw).execute().body()!!.token

    /**
     * A wrong password must leave the login screen open with no user. The right one finishes it,
     * stores the backend's token and flips the drawer, both on the MainActivity already open and
     * on a newly launched one.
     */
    @Test
    fun loginSignsInKeepsTheUserAndSwitchesTheDrawer() {
        val main = launch(MainActivity::class.java)
        assertEquals(signedOut, drawer(main))
        nav(main, R.id.nav_login)
        val login = follow(main, LoginActivity::class.java)
        type(login, R.id.email_edit_text, EMAIL); type(login, R.id.password_edit_text, "wrong")
        click(login, R.id.login_button)
        // waitFor rather than a direct check, since the alert appears only once the backend
        // rejects the login.
        waitFor { alert() == "Unable to login. Please try again" }
        assertFalse(login.isFinishing)
        assertNull(User.instance)
        type(login, R.id.password_edit_text, PASSWORD)
        click(login, R.id.login_button)
        waitFor { login.isFinishing }
        assertEquals(backendToken(EMAIL, PASSWORD), User.instance!!.token)
        assertEquals(signedIn, drawer(main))
        assertEquals(signedIn, drawer(launch(MainActivity::class.java)))
    }

    /**
     * Registration must start VerificationCodeActivity with the backend's message and the new
     * user's id; single() also asserts that exactly one code was generated.
     */
    @Test
    fun registerOpensVerificationWithTheBackendsMessage() {
        val intent = started(register(newEmail))
        assertEquals(VerificationCodeActivity::class.java.name, intent.component?.className)
        assertEquals("We sent a verification code to $newEmail", intent.getStringExtra("message"))
        assertEquals(backend.verificationCodes.keys.single(), intent.getIntExtra("userId", 0))
    }

    /**
     * Each bad form breaks only the check it targets, so the expected alerts show the order: empty
     * email, email format, password, retype, then match.
     */
    @Test
    fun registerChecksItsFieldsInOrderAndShowsBackendErrors() {
        val reg = register("")
        assertEquals("Please enter your email", alert())
        listOf(
            listOf("demo", "a", "a") to "Please enter a valid email",
            listOf(newEmail, "", "") to "Please enter your password",
            listOf(newEmail, "a", "") to "Please retype your password",
            listOf(newEmail, "a", "b") to "The passwords entered do not match",
        ).forEach { (f, msg) -> fill(reg, f[0], f[1], f[2]); assertEquals(msg, alert()) }
        // No code exists, so none of the invalid forms created an account on the backend.
        assertTrue(backend.verificationCodes.isEmpty())
        // A valid form for an existing account reaches the backend; its error is shown and no
        // screen is started.
        fill(reg, EMAIL, "a", "a")
        waitFor { alert() == "An account with $EMAIL already exists." }
        assertNull(shadowOf(reg).nextStartedActivity)
    }

    @Test
    fun verifyChecksTheCodeAndSignsTheUserIn() {
        val reg = register(newEmail)
        // Waits for the verification intent to be started, so that follow can then pop it.
        started(reg)
        val verify = follow(reg, VerificationCodeActivity::class.java)
        assertEquals("We sent a verification code to $newEmail", text(verify.window.decorView, R.id.verification_code_title_text_view))
        click(verify, R.id.verify_button)
        // An empty code is rejected at once, before any request is made.
        assertEquals("Please enter your verification code", alert())
        val code = verify.findViewById<EditText>(R.id.verification_code_edit_text)
        code.setText("x")
        click(verify, R.id.verify_button)
        waitFor { alert() == "Invalid verification code." }
        assertEquals("", code.text.toString())
        code.setText(backend.verificationCodes.values.single())
        click(verify, R.id.verify_button)
        assertEquals(MainActivity::class.java.name, started(verify).component?.className)
        // The new account's password is register's default, secret1, so the stored token must
        // equal a fresh login with it.
        assertEquals(backendToken(newEmail, "secret1"), User.instance!!.token)
    }

    @Test
    fun logoutForgetsTheUserAndCancelKeepsIt() {
        val token = signIn().token
        // Seeds a server favourite, so the favourites the app loads at launch give logout
        // something to clear.
        ApiClient.getClient.addPropertyToFavorites(token, 1).execute()
        val main = launch(MainActivity::class.java)
        waitFor { FavoritesManager.favoritesIds == listOf(1) }
        nav(main, R.id.nav_logout)
        val cancel = follow(main, LogoutActivity::class.java)
        // Cancel must finish the screen and leave the token, the favourites and the drawer
        // untouched.
        click(cancel, R.id.logout_cancel)
        assertTrue(cancel.isFinishing)
        assertEquals(token, User.instance?.token)
        assertEquals(listOf(1), FavoritesManager.favoritesIds)
        assertEquals(signedIn, drawer(main))
        nav(main, R.id.nav_logout)
        val logout = follow(main, LogoutActivity::class.java)
        // The real logout clears the user and favourites and resets the drawer; the idle lets that
        // work settle before the checks.
        click(logout, R.id.logout_button)
        idle(50)
        assertTrue(logout.isFinishing)
        assertNull(User.instance)
        assertTrue(FavoritesManager.favoritesIds.isEmpty())
        assertEquals(signedOut, drawer(main))
    }

    @Test
    fun profileShowsTheUserAndSavesThePhone() {
        val token = signIn().token
        val main = launch(MainActivity::class.java)
        nav(main, R.id.nav_profile)
        val profile = main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
            .childFragmentManager.primaryNavigationFragment as ProfileFragment
        val v = profile.requireView()
        // The seeded account has no phone, hence the empty last field.
        assertEquals(listOf("Demo", "User", EMAIL, ""), listOf(R.id.first_name_edit_text, R.id.last_name_edit_text,
            R.id.profile_email_edit_text, R.id.phone_edit_text).map { text(v, it) })
        v.findViewById<EditText>(R.id.phone_edit_text).setText("71123456")
        v.findViewById<android.view.View>(R.id.profile_save_button).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "Profile has been updated successfully" }
        // The phone reached the server and was also copied into the in-memory User.
        assertEquals("71123456", ApiClient.getClient.getUser(token).execute().body()!!.phone)
        assertEquals("71123456", User.instance!!.phone)
    }

    /**
     * Recreates the activity while the save request is in flight. The loading dialog from before
     * the rotation must still be dismissed, and the late reply must not throw.
     */
    @Test
    fun profileSaveAnsweredAfterARotation() {
        signIn()
        val controller = start(MainActivity::class.java)
        nav(controller.get(), R.id.nav_profile)
        click(controller.get(), R.id.profile_save_button)
        val loading = ShadowDialog.getLatestDialog()
        controller.recreate()
        waitFor { !loading.isShowing }
        idle(50)
    }

    /**
     * Switching country finishes the first MainActivity and starts another. Only one phone prompt
     * may appear, and its OK must move the activity still shown to the profile.
     */
    @Test
    fun missingPhoneDialogOpensTheProfileOnlyFromTheActivityStillShown() {
        signIn()
        val first = launch(MainActivity::class.java)
        nav(first, R.id.nav_swith_to_uae)
        val main = follow(first, MainActivity::class.java)
        // Advances the looper clock far enough for the delayed phone prompt to fire.
        idle(6100)
        assertEquals(1, ShadowDialog.getShownDialogs().size)
        assertEquals("Your profile is missing your phone number!", alert())
        (ShadowDialog.getLatestDialog() as android.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle(50)
        assertEquals(R.id.nav_profile, main.findNavController(R.id.nav_host_fragment).currentDestination?.id)
    }

    /**
     * No prompt for a signed-out launch, nor for a user who has a phone. The phone is set through
     * the API first, and signIn is repeated so that User.instance carries it.
     */
    @Test
    fun noPhoneDialogWhenSignedOutOrWithAPhone() {
        launch(MainActivity::class.java)
        idle(6100)
        ApiClient.getClient.updateProfile(signIn().token, "Demo", "User", "71123456").execute()
        signIn()
        launch(MainActivity::class.java)
        idle(6100)
        assertNull(ShadowDialog.getLatestDialog())
    }
}
