/*
 * A dialog that takes an email address and posts it to a password-reset endpoint with Volley.
 * onCreate sets up a full-width, title-less window and wires the send button to sendResetPassword.
 * sendResetPassword checks the input, swaps the button label for the progress bar and queues a
 * POST request. Each response listener shows a toast or, on success, alertDialog, then puts the
 * button label back and hides the bar. The confirmation's button dismisses this dialog.
 */
package com.priremex.palgb.dialogs

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.Toast
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.priremex.palgb.APIInterface
import com.priremex.palgb.R

class ResetPasswordDialog   (context: Context) :Dialog(context) {
    val apiInterface = APIInterface.create()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.custome_dialog_resetpassword)

        // The window is stretched to full width and given a transparent background, so only the
        // inflated layout's own content is drawn rather than the default dialog frame.
        window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        window!!.setBackgroundDrawableResource(android.R.color.transparent)
        setCanceledOnTouchOutside(true)

        val progressBar:ProgressBar =findViewById(R.id.f)
        progressBar.indeterminateDrawable.setColorFilter(Color.WHITE, android.graphics.PorterDuff.Mode.MULTIPLY)

        val send:Button =findViewById(R.id.send_resetpassword_button)
        send.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
             sendResetPassword()
            }
        })
    }


    private fun sendResetPassword() {

        val editText:EditText =findViewById(R.id.email_reset_password)
        if(editText.text.toString().contains("@")){
            if(editText.text.toString().length >9  ){

                // The bar stays visible and the label blank until one of the two listeners below
                // restores them.
                findViewById<ProgressBar>(R.id.f).visibility = View.VISIBLE
                findViewById<Button>(R.id.send_resetpassword_button).text = ""
                // A new request queue is built on every send rather than kept on the dialog.
                val queue = Volley.newRequestQueue(context)
                val stringRequest = object : StringRequest(Request.Method.POST, "https://www.shop.example/panel/api/password/email",object :Response.Listener<String>{
                    override fun onResponse(response: String?) {


                        // Success is chosen by a substring in the body, not by status code, so any
                        // other successful body falls through to the generic-error toast.
                        if(response.toString().contains("email send")){
                            alertDialog()


                        }else if(response.toString().contains("user Dose not exist")){
                            Toast.makeText(context, "کاربری با این پست الکترونیکی یافت نشد",Toast.LENGTH_LONG).show()

                        }else{
                            Toast.makeText(context, "خطا نامشخص در انجام عملیات",Toast.LENGTH_LONG).show()

                        }
                        findViewById<ProgressBar>(R.id.f).visibility = View.GONE
                        findViewById<Button>(R.id.send_resetpassword_button).text = "تأیید"


                    }

                },object :Response.ErrorListener{
                    override fun onErrorResponse(error: VolleyError?) {
                        // Only HTTP error responses carry a status code. On a timeout or with no
                        // connection networkResponse is null, so the else branch runs and logs
                        // "null".
                        when (error?.networkResponse?.statusCode) {
                          405 -> {
                                Toast.makeText(context, "اربری با این ایمیل وجود ندارد",Toast.LENGTH_LONG).show()

                            }406 -> {
                              Toast.makeText(context, "\u06cc\u0645\u06cc\u0644 \u0626\u0627\u0631\u062f \u0634\u062f\u0647 \u0645\u0639\u062a\u0628\u0631 \u0646\u0645\u06cc\u0628\u0627\u0634\u062f",Toast.LENGTH_LONG).show()

                        }else -> {
                            Log.e("reset",error?.networkResponse?.statusCode.toString())
                
                            Toast.makeText(context, "خطا در انجام عملیات",Toast.LENGTH_LONG).show()

                        }
                        }
                        findViewById<ProgressBar>(R.id.f).visibility = View.GONE
                        findViewById<Button>(R.id.send_resetpassword_button).text = "تأیید"

                    }

                }){
                    // Volley calls this when it builds the form-encoded body, so the email is read
                    // from the field at that moment rather than captured at the click.
                    override fun getParams(): MutableMap<String, String> {
                        val params = HashMap<String,String>()
                        val editText:EditText =findViewById(R.id.email_reset_password)
                        params.put("email", editText.text.toString() )
                        return params
                    }

                }
                queue.add(stringRequest)

            }else{
                Toast.makeText(context, "ایمیل را به درستی وارد کنید",Toast.LENGTH_LONG).show()
            }
        }else{
            Toast.makeText(context, "ایمیل را به درستی وارد کنید",Toast.LENGTH_LONG).show()

        }

    }

    /**
     * Builds the success confirmation with the app's dialog theme. Its positive button dismisses
     * this reset dialog, and the AlertDialog closes itself on the click.
     */
    fun alertDialog() {
        val dialog: AlertDialog.Builder = AlertDialog.Builder(context, R.style.MyDialogTheme)
        dialog.setTitle("عملیات با موفقیت صورت پذیرفت")
        dialog.setMessage("یک ایمیل حاوی اطلاعات رمز عبور برای شما ارسال گردید، دریافت ایمیل ممکن است کمی تأخیر داشته باشد، لطفا spam ایمیل خود را نیز چک کنید.")
        dialog.setPositiveButton("باشه", object : DialogInterface.OnClickListener {
            override fun onClick(dialogInterface: DialogInterface?, which: Int) {
                dismiss()
            }
        })
               val alertDialog: AlertDialog = dialog.create()
        alertDialog.show()

    }

}
