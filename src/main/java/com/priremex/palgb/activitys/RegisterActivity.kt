/*
 * Collects sign-up details, checks them on the device, and sends them through
 * APIInterface.register. A tap on the button reads the five EditText fields. Only when every check
 * passes does it show the spinner and subscribe to the request; otherwise it shows one error
 * toast. On success the returned account fields are saved to the "data" SharedPreferences and the
 * user moves to HomeActivity with the earlier screens closed. On failure the button label and
 * spinner are restored.
 */
package com.priremex.palgb.activitys

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.InputType
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar

import com.priremex.palgb.APIInterface
import com.priremex.palgb.R
import com.priremex.palgb.app.G

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper

class RegisterActivity : AppCompatActivity() {

    /**
     * Wraps the base context with Calligraphy so its font handling applies to the views this
     * activity inflates.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase))
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.register)
        val apii = APIInterface.create()
        // One editor on the private "data" preferences is created here and reused by the success
        // callback below; nothing is written until apply() runs there.
        val editor = getSharedPreferences("data",MODE_PRIVATE).edit()
        findViewById<EditText>(R.id.phoneR).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_phone, 0)
        findViewById<EditText>(R.id.name).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_account, 0)
        findViewById<EditText>(R.id.emailR).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_email, 0)
        findViewById<EditText>(R.id.passR).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_vpn_key_black_24dp, 0)
        findViewById<EditText>(R.id.passR2).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_vpn_key_black_24dp, 0)

        // Setting inputType in code makes both password fields mask their text, whatever the
        // layout declares.
        findViewById<EditText>(R.id.passR).inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        findViewById<EditText>(R.id.passR2).inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD

        findViewById<ProgressBar>(R.id.f).indeterminateDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY)

        findViewById<Button>(R.id.activeR).setOnClickListener {
            if (findViewById<EditText>(R.id.name).text.toString().length >= 3 &&
                    findViewById<EditText>(R.id.phoneR).text.toString().length == 11 &&
                    findViewById<EditText>(R.id.emailR).text.toString().contains("@") &&
                    findViewById<EditText>(R.id.emailR).text.toString().contains(".") &&
                    findViewById<EditText>(R.id.emailR).text.toString().length > 8 &&
                    findViewById<EditText>(R.id.passR).text.toString() == "" + findViewById<EditText>(R.id.passR2).text.toString()) {
                // The spinner is shown and the label cleared while the request runs; the error
                // callback puts both back.
                findViewById<ProgressBar>(R.id.f).visibility = View.VISIBLE
                findViewById<Button>(R.id.activeR).text = ""

                var Name = findViewById<EditText>(R.id.name).text.toString()
                var Email = findViewById<EditText>(R.id.emailR).text.toString()
                var Pass = findViewById<EditText>(R.id.passR).text.toString()
                var Phone = findViewById<EditText>(R.id.phoneR).text.toString()
                // subscribeOn runs the call on the io scheduler and observeOn delivers both
                // callbacks on the main thread, so they can update views directly.
                apii.register(Name, Email, Pass, Phone)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe({ register ->
                            findViewById<ProgressBar>(R.id.f).visibility = View.GONE
                            findViewById<Button>(R.id.activeR).text = ""

                            G.toast("ثبت نام با موفقیت انجام گرفت")

                            // Each value is joined onto "" so putString always receives a String;
                            // a null field would be saved as the text "null". The id is stored in
                            // its toString form.
                            editor.putString("email", "" + register.email)
                            editor.putString("phone","" + register.phone)
                            editor.putString("name","" + register.name)
                            editor.putString("api_token","" + register.apiToken)
                            editor.putString("id", register.id.toString())
                            editor.apply()
                            intent = Intent(this,HomeActivity::class.java)

                            startActivity(intent)
                            // finishAffinity closes this activity together with those beneath it
                            // in the task, so Back from HomeActivity does not return to
                            // registration.
                            finishAffinity()

                        }, { e ->
                            e.printStackTrace()
                            findViewById<ProgressBar>(R.id.f).visibility = View.GONE
                            findViewById<Button>(R.id.activeR).text = "ثبت نام"
                            // Only an error whose message contains "406" gets a toast, the one for
                            // an email that is already registered. Any other failure just prints
                            // the stack trace and restores the button without a message.
                            if (e.message?.contains("406") == true)
                            {
                                G.toast("این ایمیل قبلا ثبت شده است")
                            }


                        })

            } else {

                // The branches run in a fixed order and report only the first failing field: name,
                // then email, then phone, then password match. The combined check above tests
                // phone before email, but an entry with both wrong reports the email.
                if (findViewById<EditText>(R.id.name).text.toString().length < 3) {
                    G.toast("نام و نام خانوادگی خود را به درستی وارد کنید")
                } else if (!findViewById<EditText>(R.id.emailR).text.toString().contains("@") ||
                        !findViewById<EditText>(R.id.emailR).text.toString().contains(".") ||
                        !(findViewById<EditText>(R.id.emailR).text.toString().length > 8))

                    G.toast("پست الکترونیکی خود را به درستی وارد کنید")
                else if (findViewById<EditText>(R.id.phoneR).text.toString().length != 11) {

                    G.toast("شماره موبایل خود را به درستی وارد کنید")
                } else if (findViewById<EditText>(R.id.passR).text.toString() != findViewById<EditText>(R.id.passR2).text.toString()) {

                    G.toast("رمزها تطابق ندارد")
                } else {
                    G.toast("مقادیر را به درستی وارد کنید")
                }
            }

        }
    }

    override fun onResume() {
        super.onResume()
        // Records this activity in the shared G object each time it comes back to the foreground.
        G.Activity = this
    }
}
