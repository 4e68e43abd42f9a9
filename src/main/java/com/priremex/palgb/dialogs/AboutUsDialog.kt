/*
 * Shows a title-less, full-width about dialog whose views each hand off to another app through an
 * implicit intent. Phone views go to the dialer through dial, link views go to a viewer through
 * browser, and the email view opens a send chooser. onCreate wires every listener after
 * setContentView, because findViewById only finds views once the layout is set. Each launch
 * catches ActivityNotFoundException and shows a toast through G instead of crashing when no app
 * can handle the intent.
 */
package com.priremex.palgb.dialogs

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import com.priremex.palgb.R
import com.priremex.palgb.app.G

class AboutUsDialog(context: Context) : Dialog(context) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requestWindowFeature must run before setContentView, since requesting a feature after
        // content is added throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        this.setContentView(R.layout.custom_dialog_aboutus)
        // The width is set after the content so the dialog spans the screen. The transparent
        // background lets the layout's own background show instead of the default dialog frame.
        window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        window!!.setBackgroundDrawableResource(android.R.color.transparent)
        findViewById<View>(R.id.tel1).setOnClickListener {
            // The number is read from the view's text at click time.
            dial(findViewById<TextView>(R.id.tel1).text)
        }
        findViewById<View>(R.id.close).setOnClickListener { dismiss() }
        findViewById<View>(R.id.telegram).setOnClickListener {
            // Each social link is a full https URL, so browser passes it on unchanged.
            val telegram = "https://t.me/exampleshop"
            browser(telegram)
        }
        findViewById<View>(R.id.instagram).setOnClickListener {
            val instagram = "https://instagram.com/example.shop"
            browser(instagram)
        }
        findViewById<View>(R.id.whatsapp).setOnClickListener {
            val whatsapp = "https://wa.me/10000000000"
            browser(whatsapp)
        }
        findViewById<View>(R.id.facebook).setOnClickListener {
            val facebook = "https://facebook.com/exampleshop"
            browser(facebook)
        }
        findViewById<View>(R.id.twitter).setOnClickListener {
            val twitter = "https://twitter.com/exampleshop"
            browser(twitter)
        }
        findViewById<View>(R.id.pintrest).setOnClickListener {
            val pintrest = "https://www.pinterest.co.uk/exampleshop/"
            browser(pintrest)
        }
        findViewById<View>(R.id.aparat).setOnClickListener {
            val aparat = "https://www.aparat.com/exampleshop"
            browser(aparat)
        }
        findViewById<View>(R.id.tel2).setOnClickListener {
            dial(findViewById<TextView>(R.id.tel2).text)
        }
        findViewById<View>(R.id.email2).setOnClickListener {
            // The message/rfc822 type narrows the chooser to apps that declare email handling, and
            // the subject and body start empty.
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "message/rfc822"
            intent.putExtra(Intent.EXTRA_EMAIL, arrayOf("info@shop.example"))
            intent.putExtra(Intent.EXTRA_SUBJECT, "")
            intent.putExtra(Intent.EXTRA_TEXT, "")
            try {
                context.startActivity(
                        Intent.createChooser(
                                intent,
                                "ارسال ایمیل ..."
                        )
                )
            } catch (ex: ActivityNotFoundException) {
                G.toast("هیچ اکانت ایمیلی یافت نشد")
            }
        }
        // Tapping outside the dialog dismisses it, the same as the close view.
        setCanceledOnTouchOutside(true)
    }

    /**
     * Builds a tel: URI straight from the shown text, so a view reading 021 555 becomes tel:021
     * 555 with no reformatting.
     */
    private fun dial(number: CharSequence) {
        // ACTION_DIAL only fills in the dialer and needs no call permission.
        val phoneIntent = Intent(
                "android.intent.action.DIAL",
                Uri.parse("tel:" + number)
        )
        try {
            context.startActivity(phoneIntent)
        } catch (ex: ActivityNotFoundException) {
            G.toast("هیچ برنامه تماسی یافت نشد")
        }
    }

    private fun browser(link: String) {
        // Links without a scheme get "http://" prepended
        var url = link
        if (!url.startsWith("http://") && !url.startsWith("https://"))
            url = "http://$url"
        // ACTION_VIEW with a web URI lets the system pick the app that opens it.
        val openURL = Intent(Intent.ACTION_VIEW)
        openURL.data = Uri.parse(url)
        try {
            context.startActivity(openURL)
        } catch (ex: ActivityNotFoundException) {
            G.toast("هیچ مرورگری یافت نشد")
        }
    }
}
