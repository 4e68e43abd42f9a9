/*
 * Shows a brand-filtered list of rows in a RecyclerView, where each row becomes either a video
 * player or an image-and-text card, and a tap on it opens another screen. Every row inflates the
 * same layout. The ViewHolder sizes the image and video views once, when it is created.
 * onBindViewHolder reads the item at the given position, hides both row layouts, and then shows
 * one of them only for items that pass the type and title filter. It also attaches the playback
 * and tap listeners for that row. Video rows hand their VideoView to the playVideo callback before
 * playback starts.
 */
package com.priremex.palgb.adapters.brandTabAdapter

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
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.VideoView

import com.priremex.palgb.R
import com.priremex.palgb.activitys.BrandsActivity
import com.priremex.palgb.activitys.ShowActivity
import com.priremex.palgb.activitys.TakhfifActivity
import com.priremex.palgb.app.G
import com.priremex.palgb.models.FirstPageMainItem
import com.squareup.picasso.Picasso

/**
 * The adapter never modifies data; it reads data by index both while binding and later inside
 * click listeners. brand picks which rows appear, is logged, forms the card caption and is passed
 * to BrandsActivity. ctx is used only to start the next activity.
 */
class NewBalanFragmentAdapter(
    val data: List<FirstPageMainItem>,
    val ctx: Context,
    private val brand: String,
    val playVideo: (VideoView) -> Unit
) : RecyclerView.Adapter<NewBalanFragmentAdapter.ViewHolder>() {
    /**
     * Every holder uses the same row layout, so holders are interchangeable and onBindViewHolder
     * alone decides which half of the row is visible.
     */
    override fun onCreateViewHolder(parent: ViewGroup, position: Int): ViewHolder {
        Log.e("brando", brand)

        val view: View =
            LayoutInflater.from(parent.context).inflate(R.layout.row_newbalan_main, parent, false)
        return ViewHolder(view)
    }

    /**
     * Rows that fail the filter in onBindViewHolder still count here, so they take a slot while
     * showing nothing.
     */
    override fun getItemCount(): Int {
        return data.size
    }


    // Turns the stored video link into a panel URL: the part after "posts" up to the extension, with "/" separators and ".mp4"
    private fun convertLink(link: String): String {
        // If "posts" is missing, the fallback "nott" is used in its place. Example:
        // "up\posts\clip\a1.avi" becomes "\clip\a1.avi", then "\clip\a1", then "/clip/a1", so the
        // URL ends in "posts/clip/a1.mp4".
        var sp = link.substringAfter("posts", "nott")
        // The cut stops at the first dot after "posts", so a dot in a folder name shortens the
        // path. With no dot, indexOf returns -1 and substring throws, and nothing in
        // onBindViewHolder catches that.
        var dot = sp.indexOf(".")
        sp = sp.substring(0, dot).replace("\\", "/")
        return "http://store.example/panel/posts${sp}.mp4"

    }

    /**
     * Every lookup goes through findViewById on itemView, and all listeners are replaced on each
     * bind. The listeners capture this position and this holder's views.
     */
    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        // Brand and "all" are matched case-insensitively anywhere in the title. Any other row
        // shows neither layout, as a new holder does.
        viewHolder.itemView.findViewById<LinearLayout>(R.id.rootNewBalance).visibility = View.GONE
        viewHolder.itemView.findViewById<RelativeLayout>(R.id.rootNewbalanceVideo).visibility = View.GONE
        // Resetting both layouts first matters because holders are recycled; without it, a hidden
        // row could keep the layout of the row the holder last showed. type.toInt() must succeed
        // for every item, because this call is not inside a try.
        if (data[position].type.toInt() == 1 && (data[position].title.contains(
                brand,
                true
            ) || data[position].title.contains("all", true))
        ) {

            // Only isvideo == 1 selects the video layout. Any other value falls through to the
            // image/text card.
            if (data[position].isvideo == 1) {
                viewHolder.itemView.findViewById<LinearLayout>(R.id.rootNewBalance).visibility = View.GONE
                viewHolder.itemView.findViewById<RelativeLayout>(R.id.rootNewbalanceVideo).visibility =
                    View.VISIBLE
                var vw = viewHolder.itemView.findViewById<VideoView>(R.id.vwNewbalancee)
                // The spinner is hidden only when the first frame is drawn, not when the video is
                // prepared. Returning false reports the event as unhandled.
                vw.setOnInfoListener(object : MediaPlayer.OnInfoListener {
                    override fun onInfo(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
                        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                            viewHolder.itemView.findViewById<ProgressBar>(R.id.pbVideoNewbalance).visibility =
                                View.GONE
                            Log.e("video", "start")
                        }
                        return false
                    }
                })
                // The steps run in a fixed order: set the path, hand the view to playVideo, then
                // start it. The callback therefore always sees the view before playback begins,
                // and each bind starts playback again.
                viewHolder.itemView.findViewById<VideoView>(R.id.vwNewbalancee)
                    .setVideoPath(convertLink(data[position].srcvideo))
                playVideo(viewHolder.itemView.findViewById(R.id.vwNewbalancee))
                viewHolder.itemView.findViewById<VideoView>(R.id.vwNewbalancee).start()
                // isPlay is local to this bind and shared by the play/pause and completion
                // listeners. It starts as true because start() was just called, so the first tap
                // pauses.
                var isPlay = true
                viewHolder.itemView.findViewById<ImageView>(R.id.btnPlayPauseNewbalance)
                    .setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View?) {
                            if (isPlay) {
                                viewHolder.itemView.findViewById<ImageView>(R.id.btnPlayPauseNewbalance)
                                    .setImageResource(R.drawable.ic_play)
                                viewHolder.itemView.findViewById<VideoView>(R.id.vwNewbalancee).pause()
                                isPlay = false
                            } else {
                                viewHolder.itemView.findViewById<ImageView>(R.id.btnPlayPauseNewbalance)
                                    .setImageResource(R.drawable.ic_pause)
                                viewHolder.itemView.findViewById<VideoView>(R.id.vwNewbalancee).start()
                                isPlay = true
                            }
                        }
                    })
                // When playback ends, the flag and icon are reset so the next tap calls start()
                // again and replays the video.
                viewHolder.itemView.findViewById<VideoView>(R.id.vwNewbalancee)
                    .setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
                        override fun onCompletion(player: MediaPlayer?) {
                            viewHolder.itemView.findViewById<ImageView>(R.id.btnPlayPauseNewbalance)
                                .setImageResource(R.drawable.ic_play)
                            isPlay = false
                        }

                    })


                // Tap routing checks in this order: isshoesid == 1 with "all" in the title only
                // logs and opens nothing; isshoesid == 1 alone opens ShowActivity with shoesid as
                // a string "id"; "all" opens TakhfifActivity; anything else opens BrandsActivity
                // with this adapter's brand.
                viewHolder.itemView.findViewById<RelativeLayout>(R.id.rootNewbalanceVideo)
                    .setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View?) {
                            Log.e("brand", brand)
                            try {
                                if (data[position].isshoesid == 1 && data[position].title.contains(
                                        "all", true
                                    )
                                ) {
                                    Log.e("tag", "in newbalance t all/*")
                                } else if (data[position].isshoesid == 1) {

                                    ctx.startActivity(
                                        Intent(ctx, ShowActivity::class.java).putExtra(
                                            "id",
                                            data[position].shoesid.toString()
                                        )
                                    )
                                } else if (data[position].title.contains("all", true)) {
                                    var i = Intent(ctx, TakhfifActivity::class.java)
                                    i.putExtra("Brand", "takhfif")
                                    ctx.startActivity(i)
                                } else {
                                    var i = Intent(ctx, BrandsActivity::class.java)
                                    i.putExtra("Brand", brand)
                                    ctx.startActivity(i)
                                }
                            } catch (e: Exception) {
                                // If any branch throws, including startActivity or reading
                                // shoesid, the choice is made again from the title alone. In that
                                // case an isshoesid item with "all" in its title does open
                                // TakhfifActivity.
                                if (data[position].title.contains("all", true)) {
                                    var i = Intent(ctx, TakhfifActivity::class.java)
                                    i.putExtra("Brand", "takhfif")
                                    ctx.startActivity(i)
                                } else {
                                    var i = Intent(ctx, BrandsActivity::class.java)
                                    i.putExtra("Brand", brand)
                                    ctx.startActivity(i)
                                }
                            }
                        }
                    })


            } else {
                // This is the card branch. It shows either the HTML text alone or the image, title
                // and caption, depending on whether building justText succeeds.
                viewHolder.itemView.findViewById<LinearLayout>(R.id.rootNewBalance).visibility =
                    View.VISIBLE
                viewHolder.itemView.findViewById<RelativeLayout>(R.id.rootNewbalanceVideo).visibility =
                    View.GONE

                try {
                    // The HTML is rendered to a plain string, so any markup formatting is lost. On
                    // success, the image and both title views are hidden, so a text card shows no
                    // picture.
                    var justText = Html.fromHtml(data[position].justtext).toString()
                    viewHolder.itemView.findViewById<TextView>(R.id.txtJustTextNewbalance).text = justText
                    viewHolder.itemView.findViewById<ImageView>(R.id.imgNewBalanMain).visibility = View.GONE
                    viewHolder.itemView.findViewById<TextView>(R.id.txtNewBalanMain).visibility = View.GONE
                    viewHolder.itemView.findViewById<TextView>(R.id.txtNewBalanceMainTitle).visibility =
                        View.GONE
                    viewHolder.itemView.findViewById<TextView>(R.id.txtJustTextNewbalance).visibility = View.VISIBLE
                } catch (e: Exception) {
                    // Any exception while setting up the text switches the row to the image form.
                    // The title view shows the brand followed by a fixed caption, and the second
                    // text view shows titleT.
                    viewHolder.itemView.findViewById<TextView>(R.id.txtJustTextNewbalance).visibility = View.GONE

                    viewHolder.itemView.findViewById<TextView>(R.id.txtNewBalanceMainTitle).visibility =
                        View.VISIBLE
                    viewHolder.itemView.findViewById<TextView>(R.id.txtNewBalanceMainTitle).text =
                        "$brand  نیو بالانس  "
                    viewHolder.itemView.findViewById<TextView>(R.id.txtNewBalanMain).visibility =
                        View.VISIBLE
                    viewHolder.itemView.findViewById<TextView>(R.id.txtNewBalanMain).text =
                        data[position].titleT
                    viewHolder.itemView.findViewById<ImageView>(R.id.imgNewBalanMain).visibility =
                        View.VISIBLE
                    Log.e("justText", "null")
                }

                try {


                    // Backslashes in the stored image path become URL slashes, and the path is
                    // appended to the panel base. The catch only covers exceptions thrown while
                    // building the request; Picasso reports download failures later, outside this
                    // try.
                    var imgLink = data[position].image.replace("\\", "/")
                    Picasso.get().load("http://store.example/panel/${imgLink}")
                        .into(viewHolder.itemView.findViewById<ImageView>(R.id.imgNewBalanMain))
                } catch (e: Exception) {
                }

                // This uses the same routing as the video tap, minus the brand log, and the same
                // title-only fallback when a branch throws.
                viewHolder.itemView.findViewById<LinearLayout>(R.id.rootNewBalance)
                    .setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View?) {
                            try {
                                if (data[position].isshoesid == 1 && data[position].title.contains(
                                        "all", true
                                    )
                                ) {
                                    Log.e("tag", "in newbalance t all/*")
                                } else if (data[position].isshoesid == 1) {
                                    Log.e("b1", brand)
                                    ctx.startActivity(
                                        Intent(ctx, ShowActivity::class.java).putExtra(
                                            "id",
                                            data[position].shoesid.toString()
                                        )
                                    )
                                } else if (data[position].title.contains("all", true)) {
                                    var i = Intent(ctx, TakhfifActivity::class.java)
                                    i.putExtra("Brand", "takhfif")
                                    ctx.startActivity(i)
                                } else {
                                    var i = Intent(ctx, BrandsActivity::class.java)
                                    i.putExtra("Brand", brand)
                                    ctx.startActivity(i)
                                }
                            } catch (e: Exception) {
                                if (data[position].title.contains("all", true)) {
                                    var i = Intent(ctx, TakhfifActivity::class.java)
                                    i.putExtra("Brand", "takhfif")
                                    ctx.startActivity(i)
                                } else {
                                    var i = Intent(ctx, BrandsActivity::class.java)
                                    i.putExtra("Brand", brand)
                                    ctx.startActivity(i)
                                }
                            }
                        }
                    })
            }
        }

    }


    /**
     * Views are resized once per holder, so the sizes stay fixed across every bind of that holder.
     * The RelativeLayout params assume both views sit directly in a RelativeLayout.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var vwNewbalancee: VideoView = itemView.findViewById(R.id.vwNewbalancee)

        var imgNewBalanMain: ImageView = itemView.findViewById(R.id.imgNewBalanMain)

        init {
            // The height is G.width plus half of it. For example, 720 gives a 720 by 1080 image.
            imgNewBalanMain.layoutParams = RelativeLayout.LayoutParams(
                G.width,
                G.width + (G.width / 2)
            )
            // The video fills the whole screen
            val displayMetrics = DisplayMetrics()
            // The size comes from the default display's metrics at the moment the holder is
            // created, so a later rotation does not resize holders that already exist.
            val windowManager: WindowManager = G.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            windowManager.getDefaultDisplay().getMetrics(displayMetrics)

            vwNewbalancee.layoutParams = RelativeLayout.LayoutParams(
                displayMetrics.widthPixels,
                displayMetrics.heightPixels
            )
        }


    }

}
