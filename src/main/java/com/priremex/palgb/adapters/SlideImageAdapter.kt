/*
 * Pages through images in a PagerAdapter, one page per name in IMAGES. instantiateItem inflates a
 * page, has Picasso load the image from a fixed base URL plus the name, and adds the page to the
 * container. The inflated view itself serves as the page key, which isViewFromObject compares and
 * destroyItem removes. Tapping an image opens ZoomActivity with that image's name.
 */
package com.priremex.palgb.adapters

import android.content.Context
import android.content.Intent
import android.os.Parcelable
import android.support.v4.view.PagerAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar

import com.priremex.palgb.R
import com.priremex.palgb.activitys.ZoomActivity
import com.squareup.picasso.Picasso

class SlideImageAdapter(private val context: Context, private val IMAGES: ArrayList<String>) : PagerAdapter() {


    private val inflater: LayoutInflater


    init {
        inflater = LayoutInflater.from(context)
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    override fun getCount(): Int {
        return IMAGES.size
    }

    /**
     * The view returned here is the key later given to isViewFromObject and destroyItem.
     */
    override fun instantiateItem(view: ViewGroup, position: Int): Any {
        val imageLayout = inflater.inflate(R.layout.slidingimages_layout, view, false)!!
        val imageView = imageLayout
                .findViewById<ImageView>(R.id.image)

        val pBar = imageLayout
                .findViewById<ProgressBar>(R.id.pbimg)
        pBar.visibility = View.VISIBLE

        // The load URL is the base path joined with the stored name.
        Picasso.get().load("http://store.example/panel/" + IMAGES[position]).into(imageView)
        pBar.visibility = View.GONE

        imageView.setOnClickListener { zZOOM("" + IMAGES[position]) }

        view.addView(imageLayout, 0)

        return imageLayout
    }

    private fun zZOOM(link: String) {
        // Only the bare image name is passed, under the "link" extra, not the full URL.
        context.startActivity(Intent(context, ZoomActivity::class.java)
                .putExtra("link", "" + link))
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    override fun restoreState(state: Parcelable?, loader: ClassLoader?) {

    }

    /**
     * No pager state is saved, so restoreState has nothing to restore and does nothing.
     */
    override fun saveState(): Parcelable? {
        return null
    }
}
