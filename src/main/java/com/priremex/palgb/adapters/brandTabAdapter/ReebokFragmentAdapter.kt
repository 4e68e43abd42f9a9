/*
 * Shows a list of FirstPageMainItem rows in a RecyclerView, each drawn either as a playing video
 * or as a text or image block, and opens other screens when a row is tapped. onCreateViewHolder
 * inflates one row layout, and the ViewHolder sizes its image and video views once.
 * onBindViewHolder hands each row to getData, which filters the item, picks one of two layouts,
 * loads the media and sets the tap listeners. The data list, the brand string and ctx are shared
 * by every bind and every listener; playVideo receives each video view just before it starts.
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
 * brand is matched case-insensitively as a substring of item titles and is also sent as the
 * "Brand" extra; ctx must be able to start activities, since every tap handler calls
 * ctx.startActivity.
 */
class ReebokFragmentAdapter(
    val data: List<FirstPageMainItem>,
    val ctx: Context, private val brand: String, val playVideo: (VideoView) -> Unit
) : RecyclerView.Adapter<ReebokFragmentAdapter.ViewHolder>() {


    /**
     * RecyclerView passes the view type as the second argument; with a single row layout it is not
     * used.
     */
    override fun onCreateViewHolder(parent: ViewGroup, position: Int): ReebokFragmentAdapter.ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.row_reebok_main, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return data.size
    }

    // Builds the mp4 URL from the part of the stored path after "posts", with backslashes turned into slashes
    private fun convertLink(link: String): String {
        // The path must contain "posts" followed later by a dot; otherwise indexOf returns -1 (the
        // default "nott" has no dot) and substring throws. Example: "files\posts\a\clip.mov" gives
        // "\a\clip.mov", the dot is at 7, path "\a\clip" becomes "/a/clip", and the result ends in
        // "posts/a/clip.mp4". The first dot ends the path, and any extension is replaced by
        // ".mp4".
        val afterPosts = link.substringAfter("posts", "nott")
        val dot = afterPosts.indexOf(".")
        val path = afterPosts.substring(0, dot)
        return "http://shop.example/panel/posts" + "${path.replace("\\", "/")}" + ".mp4"
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var vwReebok: VideoView = itemView.findViewById(R.id.vwReebok)
        var imgReebokMain: ImageView = itemView.findViewById(R.id.imgReebokMain)


        init {
            // The main image takes width G.width and a height of one and a half times that, so 400
            // gives 400 by 600.
            imgReebokMain.layoutParams = RelativeLayout.LayoutParams(G.width, G.width + (G.width / 2))

            // The video view is sized to the full display in pixels, read through the window
            // service of G.context rather than the row's own context.
            val metrics = DisplayMetrics()
            val windowManager = G.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            windowManager.defaultDisplay.getMetrics(metrics)
            vwReebok.layoutParams = RelativeLayout.LayoutParams(metrics.widthPixels, metrics.heightPixels)

        }
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {

        getData(viewHolder, position)

    }


    // Only items of type 1 whose title matches this brand or "all" are bound
    private fun getData(holder: ViewHolder, position: Int) {

        // Rows failing this test show neither layout, as a new holder does. Both title checks
        // ignore case.
        holder.itemView.findViewById<LinearLayout>(R.id.rootReebok).visibility = View.GONE
        // Holders are recycled, so both layouts are hidden first; otherwise a row skipped by the
        // test below could keep showing the layout of an earlier item.
        holder.itemView.findViewById<RelativeLayout>(R.id.rootReebokVideo).visibility = View.GONE
        // Example: with brand "reebok", the titles "Reebok sale" and "ALL" both pass. Any title
        // containing the letters "all" anywhere, such as "small", also passes.
        if (data[position].type.toInt() == 1 && (data[position].title.contains(brand, true) || data[position].title.contains("all", true))) {

            // Only isvideo == 1 selects the video layout; every other value falls through to the
            // text and image layout.
            if (data[position].isvideo == 1) {
                //layout
                holder.itemView.findViewById<LinearLayout>(R.id.rootReebok).visibility = View.GONE
                holder.itemView.findViewById<RelativeLayout>(R.id.rootReebokVideo).visibility = View.VISIBLE
                // The progress bar stays visible until the first video frame renders. The listener
                // then returns false, reporting the event as not handled.
                holder.itemView.findViewById<VideoView>(R.id.vwReebok).setOnInfoListener(MediaPlayer.OnInfoListener { mp, what, extra ->
                    when (what) {
                        MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START -> {
                            holder.itemView.findViewById<ProgressBar>(R.id.pbVideoReebok).visibility = View.GONE
                            Log.e("video", "start")
                        }
                    }

                    false
                })
                //link
                val link = data[position].srcvideo
                holder.itemView.findViewById<VideoView>(R.id.vwReebok).setVideoPath(convertLink(link))

                //play
                playVideo(holder.itemView.findViewById<VideoView>(R.id.vwReebok))
                holder.itemView.findViewById<VideoView>(R.id.vwReebok).start()

                // isPlay is a local shared by the button and completion listeners of this bind
                // only; each rebind resets it to true.
                var isPlay = true
                holder.itemView.findViewById<ImageView>(R.id.btnPlayPauseReebok).setOnClickListener {
                    if (isPlay) {
                        holder.itemView.findViewById<ImageView>(R.id.btnPlayPauseReebok).setImageResource(R.drawable.ic_play)
                        holder.itemView.findViewById<VideoView>(R.id.vwReebok).pause()
                        isPlay = false
                    } else {
                        holder.itemView.findViewById<ImageView>(R.id.btnPlayPauseReebok).setImageResource(R.drawable.ic_pause)
                        holder.itemView.findViewById<VideoView>(R.id.vwReebok).start()
                        isPlay = true
                    }
                }

                // When playback ends, the icon and flag switch to the paused state, so the next
                // button tap calls start instead of pause.
                holder.itemView.findViewById<VideoView>(R.id.vwReebok).setOnCompletionListener { mp ->

                    holder.itemView.findViewById<ImageView>(R.id.btnPlayPauseReebok).setImageResource(R.drawable.ic_play)
                    isPlay = false

                }


                // Taps are routed by isshoesid and title. An item with shoe id 1 and an "all"
                // title only logs. A shoe id opens ShowActivity with shoesid as the "id" string.
                // Otherwise an "all" title opens TakhfifActivity with Brand "takhfif", and any
                // other title opens BrandsActivity with this brand. position is the one captured
                // at bind time.
                holder.itemView.findViewById<RelativeLayout>(R.id.rootReebokVideo).setOnClickListener {

                    try {
                        if (data[position].isshoesid == 1 && data[position].title.contains("all", true)) {
                            Log.e("tag", "in reebok t all/*")
                        } else if (data[position].isshoesid == 1) {
                            ctx.startActivity(Intent(ctx, ShowActivity::class.java).putExtra("id", data[position].shoesid.toString()))
                        } else {
                            if (data[position].title.contains("all", true)) {
                                val i = Intent(ctx, TakhfifActivity::class.java)
                                i.putExtra("Brand", "takhfif")
                                ctx.startActivity(i)
                            } else {
                                val i = Intent(ctx, BrandsActivity::class.java)
                                i.putExtra("Brand", brand)
                                ctx.startActivity(i)
                            }
                        }
                    } catch (e: Exception) {
                        if (data[position].title.contains("all", true)) {
                            val i = Intent(ctx, TakhfifActivity::class.java)
                            i.putExtra("Brand", "takhfif")
                            ctx.startActivity(i)
                        } else {
                            val i = Intent(ctx, BrandsActivity::class.java)
                            i.putExtra("Brand", brand)
                            ctx.startActivity(i)
                        }
                    }
                }

            } else {
                // Text/image layout: whether a row shows plain text or the title and image depends
                // on whether the HTML conversion below succeeds.
                holder.itemView.findViewById<LinearLayout>(R.id.rootReebok).visibility = View.VISIBLE
                holder.itemView.findViewById<RelativeLayout>(R.id.rootReebokVideo).visibility = View.GONE
                try {
                    // On success, only the converted plain text is shown and the image and both
                    // title views are hidden.
                    val justText = Html.fromHtml(data[position].justtext).toString()

                    holder.itemView.findViewById<TextView>(R.id.txtJustTextReebok).text = justText
                    holder.itemView.findViewById<ImageView>(R.id.imgReebokMain).visibility = View.GONE
                    holder.itemView.findViewById<TextView>(R.id.txtReebokMain).visibility = View.GONE
                    holder.itemView.findViewById<TextView>(R.id.txtReebokMainTitle).visibility = View.GONE
                    holder.itemView.findViewById<TextView>(R.id.txtJustTextReebok).visibility = View.VISIBLE
                } catch (e: Exception) {
                    // If the conversion throws, the title row is shown instead, made from brand, a
                    // fixed label and titleT, together with the image.
                    holder.itemView.findViewById<TextView>(R.id.txtJustTextReebok).visibility = View.GONE
                    holder.itemView.findViewById<TextView>(R.id.txtReebokMainTitle).visibility = View.VISIBLE
                    holder.itemView.findViewById<TextView>(R.id.txtReebokMainTitle).text = "$brand" + "  " + "ریبوک" + "  "
                    holder.itemView.findViewById<TextView>(R.id.txtReebokMain).visibility = View.VISIBLE
                    holder.itemView.findViewById<TextView>(R.id.txtReebokMain).text = data[position].titleT
                    holder.itemView.findViewById<ImageView>(R.id.imgReebokMain).visibility = View.VISIBLE
                    Log.e("justText", "null")
                }

                try {
                    // Backslashes in the stored path become slashes, so "img\a.jpg" loads from
                    // ".../panel/img/a.jpg". Picasso loads it asynchronously into the main image
                    // view.
                    val link = data[position].image.replace("\\", "/")
                    val imgLink = "http://shop.example/panel/" + link
                    val creator = Picasso.get().load(imgLink)

                    creator.into(holder.itemView.findViewById<ImageView>(R.id.imgReebokMain))

                } catch (e: Exception) {
                }

                // Same routing and exception fallback as the video root, applied to taps on the
                // text/image layout.
                holder.itemView.findViewById<LinearLayout>(R.id.rootReebok).setOnClickListener {
                    try {
                        if (data[position].isshoesid == 1 && data[position].title.contains("all", true)) {
                            Log.e("tag", "in reebok t all/*")
                        } else if (data[position].isshoesid == 1) {
                            ctx.startActivity(Intent(ctx, ShowActivity::class.java).putExtra("id", data[position].shoesid.toString()))
                        } else {
                            if (data[position].title.contains("all", true)) {
                                val i = Intent(ctx, TakhfifActivity::class.java)
                                i.putExtra("Brand", "takhfif")
                                ctx.startActivity(i)
                            } else {
                                val i = Intent(ctx, BrandsActivity::class.java)
                                i.putExtra("Brand", brand)
                                ctx.startActivity(i)
                            }
                        }
                    } catch (e: Exception) {
                        if (data[position].title.contains("all", true)) {
                            val i = Intent(ctx, TakhfifActivity::class.java)
                            i.putExtra("Brand", "takhfif")
                            ctx.startActivity(i)
                        } else {
                            val i = Intent(ctx, BrandsActivity::class.java)
                            i.putExtra("Brand", brand)
                            ctx.startActivity(i)
                        }
                    }

                }
            }

        }
    }

}
