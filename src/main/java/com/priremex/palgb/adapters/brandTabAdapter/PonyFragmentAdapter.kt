/*
 * Binds a list of FirstPageMainItem rows into a RecyclerView. Only type-1 rows whose title names
 * the given brand or "all" are shown, each as either an autoplaying video or a text/image card.
 * onCreateViewHolder inflates row_pony_main, and its ViewHolder sizes the image and video views
 * once. onBindViewHolder then picks the layout, builds the media URL and wires click listeners
 * that open ShowActivity, TakhfifActivity or BrandsActivity. The playVideo callback receives each
 * video view before playback starts.
 */
package com.priremex.palgb.adapters.brandTabAdapter

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.VideoView

import com.priremex.palgb.R
import com.priremex.palgb.activitys.BrandsActivity
import com.priremex.palgb.activitys.ShowActivity
import com.priremex.palgb.activitys.TakhfifActivity
import com.priremex.palgb.app.G
import com.priremex.palgb.models.FirstPageMainItem
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.row_pony_main.view.*

class PonyFragmentAdapter(val data: List<FirstPageMainItem>, val ctx: Context, private val brand: String, val playVideo:(VideoView)->Unit) : RecyclerView.Adapter<PonyFragmentAdapter.ViewHolder>() {
    // The second argument is the view type rather than a position; it is ignored, so every row
    // inflates the same layout.
    override fun onCreateViewHolder(parent: ViewGroup, position: Int): ViewHolder {
        // Passing parent with attachToRoot false lets the XML layout params resolve against the
        // parent, while RecyclerView attaches the view itself.
        val v = LayoutInflater.from(parent.context).inflate(R.layout.row_pony_main, parent, false)
        return ViewHolder(v)
    }


    // The count includes rows that onBindViewHolder leaves hidden, so those rows occupy a slot but
    // show neither layout.
    override fun getItemCount(): Int {
        return data.size
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The !! makes holder creation throw if the layout lacks vwPony.
         */
        var vwPony = itemView.findViewById<VideoView>(R.id.vwPony)!!
        var imgPonyMain= itemView.findViewById<ImageView>(R.id.imgPonyMain)
        init {
            // The image gets width G.width and a height 1.5 times that under integer division, for
            // example 720 gives 720 by 1080.
            imgPonyMain.layoutParams=RelativeLayout.LayoutParams(G.width,G.width+G.width/2)
            val displaymetrics = DisplayMetrics()
            val wm = G.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            // Reads the default display's current pixel size on each holder creation, so the video
            // view spans the full screen width and height.
            wm.defaultDisplay.getMetrics(displaymetrics)
            vwPony.layoutParams=RelativeLayout.LayoutParams(displaymetrics.widthPixels,displaymetrics.heightPixels)
        }
    }

    // Builds the mp4 URL from the part of the link after "posts", up to the first dot
    private fun convertLink(link: String): String {
        // Keeps the text after the first "posts" in the link, or the literal "nott" when "posts"
        // does not occur.
        var str = link.substringAfter("posts", "nott")
        // Cuts at the first dot, dropping the extension, for example "\vid\clip.png" becomes
        // "\vid\clip".
        val sub = str.substring(0, str.indexOf("."))
        // Backslashes become slashes and ".mp4" is appended, so "\vid\clip" yields
        // ".../panel/posts/vid/clip.mp4".
        return ("http://media.example/panel/posts" + sub.replace("\\", "/") + ".mp4")
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        // Only rows of type 1 whose title holds the brand or "all" are bound. Other rows show
        // neither layout, as a new holder does.
        viewHolder.itemView.rootPony.visibility=View.GONE
        viewHolder.itemView.rootPonyVideo.visibility=View.GONE
        // The title match ignores case, so "ALL sale" qualifies just as "all" does.
        if (data[position].type.toInt() == 1 && (data[position].title.contains(brand, ignoreCase = true) || data[position].title.contains("all", ignoreCase = true))) {
            // An isvideo value of 1 selects the video layout; any other value selects the
            // text/image card.
            if(data[position].isvideo==1){
                viewHolder.itemView.rootPony.visibility=View.GONE
                viewHolder.itemView.rootPonyVideo.visibility=View.VISIBLE
                // Hides the progress bar once the first video frame renders; returning false
                // reports the info event as unhandled.
                viewHolder.itemView.vwPony.setOnInfoListener(object : MediaPlayer.OnInfoListener {
                    override fun onInfo(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
                        when {
                            what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START -> {
                                viewHolder.itemView.pbVideoPony.visibility = View.GONE
                                Log.e("video", "start")
                            }
                        }
                        return false
                    }

                })
                viewHolder.itemView.vwPony.setVideoPath(convertLink(data[position].srcvideo))
                // The callback gets the VideoView after its path is set but before start() runs.
                playVideo(viewHolder.itemView.vwPony)
                viewHolder.itemView.vwPony.start()
                // The flag starts true to match the start() call above. It is created fresh on
                // each bind and shared by the play/pause and completion listeners.
                var isPlay=true
                viewHolder.itemView.btnPlayPausePony.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // Each tap flips between pause with a play icon and start with a pause
                        // icon.
                        if(isPlay){
                            viewHolder.itemView.btnPlayPausePony.setImageResource(R.drawable.ic_play)
                            viewHolder.itemView.vwPony.pause()
                            isPlay=false
                        }
                        else{
                            viewHolder.itemView.btnPlayPausePony.setImageResource(R.drawable.ic_pause)
                            viewHolder.itemView.vwPony.start()
                            isPlay=true
                        }
                    }

                })
                // When playback ends, the icon and flag are reset, so the next tap goes through
                // the start() branch.
                viewHolder.itemView.vwPony.setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
                    override fun onCompletion(mp: MediaPlayer?) {
                        viewHolder.itemView.btnPlayPausePony.setImageResource(R.drawable.ic_play)
                        isPlay=false

                    }

                })
                // Tapping the video area routes by isshoesid and title. A shoe row titled "all"
                // only logs, and any other shoe row opens ShowActivity with shoesid as a string.
                // Otherwise an "all" title opens TakhfifActivity, and the remaining rows open
                // BrandsActivity for this brand.
                viewHolder.itemView.rootPonyVideo.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        try {

                            if (data[position].isshoesid==1 && data[position].title.contains("all", ignoreCase = true)) {
                                Log.e("tag","in pony t all/*")
                            }
                            else if (data[position].isshoesid==1) {
                                ctx.startActivity(
                                    Intent(ctx, ShowActivity::class.java).putExtra(
                                        "id",
                                        data[position].shoesid.toString()
                                    )
                                )
                            } else if (data[position].title.contains("all", ignoreCase = true)) {
                                ctx.startActivity(
                                    Intent(
                                        ctx,
                                        TakhfifActivity::class.java
                                    ).putExtra("Brand", "takhfif")
                                )
                            } else {
                                ctx.startActivity(
                                    Intent(
                                        ctx,
                                        BrandsActivity::class.java
                                    ).putExtra("Brand", brand)
                                )

                            }
                        } catch (ex: Exception) {
                            // If routing throws, only the title decides between TakhfifActivity
                            // and BrandsActivity, skipping the shoe check.
                            if (data[position].title.contains("all", ignoreCase = true)) {
                                ctx.startActivity(
                                    Intent(
                                        ctx,
                                        TakhfifActivity::class.java
                                    ).putExtra("Brand", "takhfif")
                                )
                            } else {
                                ctx.startActivity(
                                    Intent(
                                        ctx,
                                        BrandsActivity::class.java
                                    ).putExtra("Brand", brand)
                                )

                            }
                        }
                    }
                })
            }

            else{
                // The card layout first tries the plain-text variant and falls back to the
                // title-and-image variant.
                viewHolder.itemView.rootPony.visibility=View.VISIBLE
                viewHolder.itemView.rootPonyVideo.visibility=View.GONE
                try{
                    // Html.fromHtml parses the HTML markup into styled text, and toString keeps
                    // only its characters. On success, the text view is the only visible part of
                    // the card.
                    val justText=Html.fromHtml(data[position].justtext).toString()
                    viewHolder.itemView.txtJustTextPony.text=justText
                    viewHolder.itemView.imgPonyMain.visibility=View.GONE
                    viewHolder.itemView.txtPonyMain.visibility=View.GONE
                    viewHolder.itemView.txtPonyMainTitle.visibility=View.GONE
                    viewHolder.itemView.txtJustTextPony.visibility=View.VISIBLE

                }
                catch (ex:Exception){
                    // When converting justtext throws, the card shows the brand label, titleT and
                    // the image instead of the text.
                    viewHolder.itemView.txtJustTextPony.visibility=View.GONE
                    viewHolder.itemView.txtPonyMainTitle.visibility=View.VISIBLE
                    // The label is the brand followed by a fixed Persian word.
                    viewHolder.itemView.txtPonyMainTitle.text = "${brand}  پونی  "
                    viewHolder.itemView.txtPonyMain.visibility=View.VISIBLE
                    viewHolder.itemView.txtPonyMain.text = data[position].titleT
                    viewHolder.itemView.imgPonyMain.visibility=View.VISIBLE
                    Log.e("justText","null")
                }

                try {
                    // The image path runs on every card, even when the image view was hidden
                    // above; backslashes become slashes so the path fits the URL.
                    val imgUrl = data[position].image.replace("\\", "/")
                    // Picasso loads asynchronously into the view, and any exception thrown by this
                    // call is swallowed so the card still binds.
                    Picasso.get().load("http://media.example/panel/$imgUrl").into(viewHolder.itemView.imgPonyMain)
                } catch (ex: Exception) {
                }
                // Uses the same routing and fallback rules as the video area's click listener.
                viewHolder.itemView.rootPony.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        try {

                            if (data[position].isshoesid==1 && data[position].title.contains("all", ignoreCase = true)) {
                                Log.e("tag","in pony t all/*")
                            }
                            else if (data[position].isshoesid==1) {
                                ctx.startActivity(
                                    Intent(ctx, ShowActivity::class.java).putExtra(
                                        "id",
                                        data[position].shoesid.toString()
                                    )
                                )
                            } else if (data[position].title.contains("all", ignoreCase = true)) {
                                ctx.startActivity(
                                    Intent(
                                        ctx,
                                        TakhfifActivity::class.java
                                    ).putExtra("Brand", "takhfif")
                                )
                            } else {
                                ctx.startActivity(
                                    Intent(
                                        ctx,
                                        BrandsActivity::class.java
                                    ).putExtra("Brand", brand)
                                )

                            }
                        } catch (ex: Exception) {
                            if (data[position].title.contains("all", ignoreCase = true)) {
                                ctx.startActivity(
                                    Intent(
                                        ctx,
                                        TakhfifActivity::class.java
                                    ).putExtra("Brand", "takhfif")
                                )
                            } else {
                                ctx.startActivity(
                                    Intent(
                                        ctx,
                                        BrandsActivity::class.java
                                    ).putExtra("Brand", brand)
                                )

                            }
                        }
                    }
                })
            }

        }


    }

}
