package com.priremex.palgb.activitys

import android.content.Context
import android.content.Intent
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
     * Calligraphy has to wrap the base context before any layout is inflated, so that the font
     * settings reach every view this activity creates.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase))
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.register)
        val apii = APIInterface.create()
        // The editor is made once here and reused by the success callback. apply() writes it to
        // disk in the background.
        val editor = getSharedPreferences("data",MODE_PRIVATE).edit()
        (findViewById<View>(R.id.phoneR) as EditText).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_phone, 0)
        (findViewById<View>(R.id.name) as EditText).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_account, 0)
        (findViewById<View>(R.id.emailR) as EditText).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_email, 0)
        (findViewById<View>(R.id.passR) as EditText).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_vpn_key_black_24dp, 0)
        (findViewById<View>(R.id.passR2) as EditText).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_vpn_key_black_24dp, 0)

        (findViewById<View>(R.id.passR) as EditText).inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        (findViewById<View>(R.id.passR2) as EditText).inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD

        (findViewById<View>(R.id.f) as ProgressBar).indeterminateDrawable.setColorFilter(-0x1, PorterDuff.Mode.MULTIPLY)

        (findViewById<View>(R.id.activeR) as Button).setOnClickListener {
            if ((findViewById<View>(R.id.name) as EditText).text.toString().length >= 3 &&
                    (findViewById<View>(R.id.phoneR) as EditText).text.toString().length == 11 &&
                    (findViewById<View>(R.id.emailR) as EditText).text.toString().contains("@") &&
                    (findViewById<View>(R.id.emailR) as EditText).text.toString().contains(".") &&
                    (findViewById<View>(R.id.emailR) as EditText).text.toString().length > 8 &&
                    (findViewById<View>(R.id.passR) as EditText).text.toString() == "" + (findViewById<View>(R.id.passR2) as EditText).text.toString()) {
                (findViewById<View>(R.id.f) as ProgressBar).visibility = View.VISIBLE
                (findViewById<View>(R.id.activeR) as Button).text = ""

                var Name = (findViewById<View>(R.id.name) as EditText).text.toString()
                var Email = (findViewById<View>(R.id.emailR) as EditText).text.toString()
                var Pass = (findViewById<View>(R.id.passR) as EditText).text.toString()
                var Phone = (findViewById<View>(R.id.phoneR) as EditText).text.toString()
                // The request runs on the io scheduler and both callbacks run on the main thread,
                // which is why they can touch views directly.
                apii.register(Name, Email, Pass, Phone)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe({ register ->
                            (findViewById<View>(R.id.f) as ProgressBar).visibility = View.GONE
                            (findViewById<View>(R.id.activeR) as Button).text = ""

                            G.toast("ثبت نام با موفقیت انجام گرفت")

                            // Kotlin string concatenation turns a null field into the text "null",
                            // so every key always gets a non-null string.
                            editor.putString("email", "" + register.email)
                            editor.putString("phone","" + register.phone)
                            editor.putString("name","" + register.name)
                            editor.putString("api_token","" + register.apiToken)
                            editor.putString("id", register.id.toString())
                            editor.apply()
                            // This assigns the activity's own intent property rather than a local
                            // variable.
                            intent = Intent(this,HomeActivity::class.java)

                            startActivity(intent)
                            // finishAffinity closes this activity and those below it in the task,
                            // so Back from HomeActivity does not return to registration.
                            finishAffinity()

                        }, { e ->
                            e.printStackTrace()
                            (findViewById<View>(R.id.f) as ProgressBar).visibility = View.GONE
                            (findViewById<View>(R.id.activeR) as Button).text = "ثبت نام"
                            // Only an error whose message contains "406" gets a specific toast.
                            // Every other failure only resets the progress bar and the button.
                            if (e.message?.contains("406") == true)
                            {
                                G.toast("این ایمیل قبلا ثبت شده است")
                            }


                        })

            } else {

                // Only the first failing rule is reported, in this order: name, email, phone,
                // passwords. That order differs from the order of the checks above.
                if ((findViewById<View>(R.id.name) as EditText).text.toString().length < 3) {
                    G.toast("نام و نام خانوادگی خود را به درستی وارد کنید")
                } else if (!(findViewById<View>(R.id.emailR) as EditText).text.toString().contains("@") ||
                        !(findViewById<View>(R.id.emailR) as EditText).text.toString().contains(".") ||
                        !((findViewById<View>(R.id.emailR) as EditText).text.toString().length > 8))

                    G.toast("پست الکترونیکی خود را به درستی وارد کنید")
                else if ((findViewById<View>(R.id.phoneR) as EditText).text.toString().length != 11) {

                    G.toast("شماره موبایل خود را به درستی وارد کنید")
                } else if ((findViewById<View>(R.id.passR) as EditText).text.toString() != (findViewById<View>(R.id.passR2) as EditText).text.toString()) {

                    G.toast("رمزها تطابق ندارد")
                } else {
                    G.toast("مقادیر را به درستی وارد کنید")
                }
            }

        }
    }

    override fun onResume() {
        super.onResume()
        // Each resume records this activity in G, so G always refers to the activity in the
        // foreground.
        G.Activity = this
    }
}
