/*
 * Covers the account flows against the server that AppTest starts. It checks registering from the
 * login screen, the refusals for a taken email and a wrong password, the password reset dialogs,
 * and viewing, editing and logging out from the profile. Each user gets a nanoTime-based email, so
 * tests do not collide at the shared server. The helpers read the same data preferences file that
 * the app writes.
 */
package com.priremex.palgb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.priremex.palgb.activitys.HomeActivity;
import com.priremex.palgb.activitys.LoginActivity;
import com.priremex.palgb.activitys.RegisterActivity;
import com.priremex.palgb.activitys.SplashActivity;
import com.priremex.palgb.activitys.UserActivity;
import com.priremex.palgb.models.Register;
import com.priremex.palgb.models.UserInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Login, register and reset password (J11); the profile: view, edit, log out (J12). */
public class AccountTest extends AppTest {

    /**
     * The same file name and mode that G.onCreate opens, so the tests see what the app stored.
     */
    private static SharedPreferences prefs() {
        return app().getSharedPreferences("data", Context.MODE_PRIVATE);
    }

    /**
     * Builds the activity an intent names: the class comes from the component's class name, and
     * the intent is passed along so the activity gets its extras.
     */
    private static Activity start(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    /**
     * Sets the text directly, without input events; the id must belong to that activity's layout.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Polls through AppTest.await because replies arrive asynchronously; only the latest toast is
     * checked, so a matching toast shown earlier also satisfies it.
     */
    private static void awaitToast(String text) {
        await("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Goes from the login screen to the register screen through the registerf click, fills all
     * five fields with matching passwords, then taps activeR. The reply is not awaited; callers
     * check the result and get the register activity back to see whether it finished.
     */
    private static Activity register(String email) throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.registerf).performClick();
        // Builds the register screen from the intent that the registerf click started.
        Activity reg = start(nextStarted());
        type(reg, R.id.name, "Nima");
        type(reg, R.id.emailR, email);
        type(reg, R.id.phoneR, "09123334444");
        type(reg, R.id.passR, "pass1234");
        type(reg, R.id.passR2, "pass1234");
        reg.findViewById(R.id.activeR).performClick();
        return reg;
    }

    @Test
    public void newUserRegistersFromTheProfileIconAndHomeOpens() throws Exception {
        // home(null) also waits for the brand tabs, so the next started intent comes from the
        // profile click.
        Activity home = home(null).get();
        home.findViewById(R.id.imgProfile).performClick();
        Intent login = nextStarted();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // nanoTime gives an email that no earlier run or other test has registered.
        String email = "nima" + System.nanoTime() + "@mail.example";
        Activity reg = register(email);
        // nextStarted waits for the reply; a successful registration opens Home and finishes the
        // register screen.
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(reg.isFinishing());
        assertEquals(email, prefs().getString("email", null));
        assertEquals("Nima", prefs().getString("name", null));
        // Only the token's length, 60 characters, is checked, because its value comes from the
        // server.
        assertEquals(60, prefs().getString("api_token", "").length());
    }

    @Test
    public void takenEmailAndWrongPasswordAreRefused() throws Exception {
        // login() has already registered this email, so registering it again hits the taken-email
        // case.
        Register user = login();
        Activity reg = register(user.getEmail());
        awaitToast("این ایمیل قبلا ثبت شده است");
        // A refusal leaves the register screen open.
        assertFalse(reg.isFinishing());

        // Clearing the stored login first means the null token check below reflects this failed
        // attempt, not the token login() stored.
        prefs().edit().clear().apply();
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.email, user.getEmail());
        type(login, R.id.pass, "wrong-pass");
        login.findViewById(R.id.login).performClick();
        awaitToast("اطلاعات وارد شده اشتباه میباشد");
        assertFalse(login.isFinishing());
        assertNull(prefs().getString("api_token", null));
    }

    @Test
    public void resetShowsTheConfirmDialogForAKnownEmailOnly() throws Exception {
        // The first attempt uses a fresh email that no user has; the second uses the real address
        // from login().
        Register user = login();
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.forgottenpass).performClick();
        // Right after the click, the reset dialog is the latest dialog.
        Dialog reset = ShadowDialog.getLatestDialog();
        ((EditText) reset.findViewById(R.id.email_reset_password)).setText("nobody" + System.nanoTime() + "@mail.example");
        reset.findViewById(R.id.send_resetpassword_button).performClick();
        awaitToast("کاربری با این پست الکترونیکی یافت نشد");
        // An unknown email keeps the dialog open for another try.
        assertTrue(reset.isShowing());

        ((EditText) reset.findViewById(R.id.email_reset_password)).setText(user.getEmail());
        reset.findViewById(R.id.send_resetpassword_button).performClick();
        // The confirm step is told apart from the reset dialog by its type, AlertDialog.
        await("the confirm dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming also closes the reset dialog, which can happen after a reply, so this is
        // awaited rather than asserted at once.
        await("the reset dialog to close", () -> !reset.isShowing());
    }

    @Test
    public void profileShowsTheUserEditsThemAndLogsOutThenInAgain() throws Exception {
        Register user = login();
        Activity home = home(null).get();
        home.findViewById(R.id.imgProfile).performClick();
        // The profile appears on Home once the user info reply arrives, showing the fields that
        // login() registered.
        await("the profile", () -> texts(home).contains(user.getEmail()));
        assertTrue(texts(home).containsAll(java.util.List.of("Sara", "09120000000")));

        home.findViewById(R.id.Edit_Button_Info).performClick();
        Intent edit = nextStarted();
        assertEquals(UserActivity.class.getName(), edit.getComponent().getClassName());
        Activity userActivity = start(edit);
        type(userActivity, R.id.Name_Edit, "Maryam Karimi");
        // The phone number is typed into LastN_Edit, and the phone stored on the server is checked
        // against it below.
        type(userActivity, R.id.LastN_Edit, "09125556666");
        type(userActivity, R.id.Password_Edit, "typed-here");
        userActivity.findViewById(R.id.Button_Edit).performClick();
        awaitToast("انجام شد");
        await("the new values", () -> texts(userActivity).containsAll(java.util.List.of("Maryam Karimi", "09125556666", user.getEmail())));
        // Reads the user back from the server with the bearer token, to check the edit was stored
        // and not only shown.
        UserInfo stored = APIInterface.Factory.create().getUserInfo("Bearer " + user.getApiToken(), String.valueOf(user.getId())).blockingFirst();
        assertEquals("Maryam Karimi", stored.getName());
        assertEquals("09125556666", stored.getPhone());
        // Also covers the text typed into Password_Edit.
        assertNull(prefs().getString("password", null));  // a password is never kept on the device

        // Logging out opens the splash screen and removes the token, but keeps the email, as the
        // prefilled login field shows.
        userActivity.findViewById(R.id.Exit_Button_Info).performClick();
        assertEquals(SplashActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertNull(prefs().getString("api_token", null));
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(user.getEmail(), ((EditText) login.findViewById(R.id.email)).getText().toString());
        // Logging in with the password login() registered still succeeds, so the text typed into
        // Password_Edit did not change the server's password.
        type(login, R.id.pass, "secret123");
        login.findViewById(R.id.login).performClick();
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The server returns the same token as before, and the stored name is the edited one.
        assertEquals(user.getApiToken(), prefs().getString("api_token", null));
        assertEquals("Maryam Karimi", prefs().getString("name", null));
        assertNull(prefs().getString("password", null));
    }
}
