/*
 * Signs a user in: the login button checks the shape of the email field, then sends the lowercased
 * email and the password through apiInterface.login off the main thread. On the main thread it
 * saves the returned profile and token into the private "data" SharedPreferences. It then reads
 * that store back to decide whether login succeeded, and on success sets isLogin and replaces the
 * whole task with HomeActivity. preferences and editor are set in onCreate and must exist before
 * any click handler runs.
 */
package com.priremex.palgb.activitys

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.app.AppCompatDelegate
import android.text.InputType
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView

import com.priremex.palgb.APIInterface
import com.priremex.palgb.R
import com.priremex.palgb.app.G
import com.priremex.palgb.dialogs.ResetPasswordDialog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper

class LoginActivity : AppCompatActivity() {

    /**
     * Both are null until onCreate assigns them; the click callbacks below dereference them with
     * !!, so they depend on onCreate having run first.
     */
    var preferences: SharedPreferences? = null
    var editor: SharedPreferences.Editor? = null

    val apiInterface = APIInterface.create()

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase))
    }

    override fun onResume() {
        super.onResume()
        G.Activity = this@LoginActivity
    }

    /**
     * Does not call super, so Back never closes this screen; it starts HomeActivity on top
     * instead.
     */
    override fun onBackPressed() {
        startActivity(Intent(this@LoginActivity, HomeActivity::class.java))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        setContentView(R.layout.login)

        preferences = getSharedPreferences("data", Context.MODE_PRIVATE)
        editor = preferences!!.edit()



        val email = findViewById<EditText>(R.id.email)
        email.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_email, 0)


        val pass = findViewById<EditText>(R.id.pass)
        pass.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_vpn_key_black_24dp, 0)
        // Combining the text class with the password variation masks the typed characters.
        pass.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD

        val progressBar = findViewById<ProgressBar>(R.id.f)
        progressBar.indeterminateDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY)
        // Prefills the email from the "emailout" key and falls back to an empty field when that
        // key is absent.
        findViewById<EditText>(R.id.email).setText("" + preferences!!.getString("emailout", ""))

        findViewById<Button>(R.id.login)
                .setOnClickListener {
                    if (findViewById<EditText>(R.id.email).text.toString().contains("@") && findViewById<EditText>(R.id.email).text.toString().contains(".") && findViewById<EditText>(R.id.email).text.toString().length > 8) {
                        // Shows the spinner and blanks the button text while the request is in
                        // flight; both the success and error branches restore them.
                        findViewById<ProgressBar>(R.id.f).visibility = View.VISIBLE
                        findViewById<Button>(R.id.login).text = ""
                        // The email is lowercased before sending; the password is sent exactly as
                        // typed.
                        apiInterface.login(findViewById<EditText>(R.id.email).text.toString().toLowerCase(), findViewById<EditText>(R.id.pass).text.toString())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribeOn(Schedulers.io())
                                .subscribe({
                                    editor!!.putString("name", it.name)
                                    editor!!.putString("email", it.email)
                                    editor!!.putString("phone", it.phone)
                                    editor!!.putString("api_token", it.apiToken)
                                    editor!!.putString("id", it.id.toString())
                                    // Drops any previously stored "password" entry once the token
                                    // is saved.
                                    editor!!.remove("password")


                                    // Rewrites name with every "null" substring removed, so "null"
                                    // becomes an empty string; one-character names keep the raw
                                    // value written above.
                                    if (it.name.length > 1) {

                                        editor!!.putString("name", (""+it.name).replace("null", ""))
                                    }
                                    // lastname is written only when it is present and longer than
                                    // one character; otherwise any lastname stored earlier stays.
                                    if (it.lastname!=null)
                                    if (it.lastname!!.length > 1) {
                                        editor!!.putString("lastname", (""+it.lastname).replace("null", ""))
                                    }
                                    editor!!.apply()



                                    // apply() updates the in-memory preferences at once, so this
                                    // reads the email just saved; a null email in the response is
                                    // stored as a removal, getString then returns "no email" and
                                    // the else branch runs.
                                    if (preferences!!.getString("email", "no email")!!.contains("no email").not()) {
                                        G.toast("خوش آمدید")
                                        editor!!.putString("isLogin", "true").apply()
                                        intent = Intent(this@LoginActivity, HomeActivity::class.java)
                                        startActivity(intent)
                                        // finishAffinity closes every activity in this task, so
                                        // Back from HomeActivity cannot return to the login form.
                                        finishAffinity()


                                    } else {
                                        G.toast("اطلاعات کاربری اشتباه است...")
                                    }


                                    // Runs after either outcome of the check above, even though on
                                    // success the activity is already finishing.
                                    findViewById<ProgressBar>(R.id.f).visibility = View.GONE
                                    findViewById<Button>(R.id.login).text = "ورود"

                                }, {
                                    it.printStackTrace()

                                    // Only an error whose message mentions 406 passes a message to
                                    // G.toast; any other failure only prints the stack trace and
                                    // resets the button.
                                    if (it.message?.contains("406") == true) {
                                        G.toast("اطلاعات وارد شده اشتباه میباشد")
                                    }

                                    findViewById<ProgressBar>(R.id.f).visibility = View.GONE
                                    findViewById<Button>(R.id.login).text = "ورود"


                                })
                    } else if (findViewById<EditText>(R.id.email).text.toString().contains("@") && findViewById<EditText>(R.id.email).text.toString().contains(".") && findViewById<EditText>(R.id.email).text.toString().length > 8) {
                        G.toast("مقادیر را به درستی وارد کنید")
                    } else {
                        G.toast("پست الکترونیکی خود را به درستی وارد کنید")
                    }


                }


        findViewById<TextView>(R.id.registerf)
                .setOnClickListener {
                    val i = Intent(this@LoginActivity, RegisterActivity::class.java)
                    startActivity(i)


                }


        findViewById<TextView>(R.id.forgottenpass)
                .setOnClickListener {
                    ResetPasswordDialog(this@LoginActivity)
                            .show()
                }


    }



}
