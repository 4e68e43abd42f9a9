/*
 * Binds a brand-filtered list of promotional rows, each shown either as a video player or as an
 * image and text card, and opens a product, discount or brand screen when a row is tapped. Each
 * bind first hides both layouts, then shows one of them only for rows that pass the type and title
 * checks. For video rows, the caller's playVideo callback receives the VideoView before playback
 * starts, and a play/pause button and a completion listener share one local playing flag.
 * ViewHolder fixes the image and video sizes once, when the holder is created, so recycled holders
 * keep them.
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
import kotlinx.android.synthetic.main.row_nike_main.view.*

class NikeFragmentAdapter(
    val data: List<FirstPageMainItem>,
    val ctx: Context,
    private val brand: String,
    val playVideo: (view: VideoView) -> Unit,

    ) : RecyclerView.Adapter<NikeFragmentAdapter.ViewHolder>() {
    // Inflates without attaching to the parent, because the RecyclerView attaches the row itself.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.row_nike_main, parent, false)
        )

    // Counts every item, including rows that the bind check leaves with both layouts hidden.
    override fun getItemCount(): Int {
        Log.e("counttttt", brand)
        return data.size
    }


    // Turns the stored post path into the mp4 address on the panel server.
    private fun convertLink(value: String): String {
        // The path must contain a dot somewhere after "posts", and only the part before the first
        // dot is kept. For example, "up\posts\2\clip.jpg" gives "\2\clip", which ends up as
        // ".../panel/posts/2/clip.mp4".
        val afterPosts = value.substringAfter("posts", "nott")
        val dot = afterPosts.indexOf(".")
        val path = afterPosts.substring(0, dot)

        // Backslashes in the stored path become URL slashes.
        return ("http://shop.example/panel/posts" + (path.replace("\\", "/")) + ".mp4")
    }

    @SuppressLint("SetTextI18n", "CheckResult")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        Log.e("position", position.toString())

        // Only type 1 rows whose title contains the brand or "all" (ignoring case) are bound.
        // Other rows show neither layout, as a new holder does.
        holder.itemView.rootNike.visibility = View.GONE
        holder.itemView.rootNikeVideo.visibility = View.GONE
        // The row type is converted with toInt before being compared to 1.
        if (data[position].type.toInt() == 1) {
            Log.e("bind nike", "1    ${brand}")
            if (data[position].title.contains(brand, true) || data[position].title.contains(
                    "all",
                    true
                )
            ) {
                // An isvideo value of 1 selects the video layout, and any other value selects the
                // image and text card.
                if (data[position].isvideo == 1) {
                    Log.e("visible ", "aaamadddd")
                    holder.itemView.rootNike.visibility = View.GONE
                    holder.itemView.rootNikeVideo.visibility = View.VISIBLE
                    // The progress bar stays visible until the first video frame renders.
                    // Returning false leaves the event unhandled, so VideoView's own handling
                    // still runs.
                    holder.itemView.vwNikee.setOnInfoListener(MediaPlayer.OnInfoListener { mp, what, extra ->
                        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                            holder.itemView.pbVideoNike.visibility = View.GONE
                            Log.e("video", "start")
                        }
                        return@OnInfoListener false
                    })


                    // The path is set before start is called, so start has a source to play.
                    holder.itemView.vwNikee.setVideoPath(convertLink(data[position].srcvideo))

                    Log.e("video", "bang")
                    // The callback receives the view while it has a path but before start is
                    // called below.
                    playVideo(holder.itemView.vwNikee)

                    holder.itemView.vwNikee.start()

                    // This flag is local to the current bind and is captured by both the button
                    // listener and the completion listener. It starts as true because start has
                    // just been called.
                    var isPlay = true
                    // The icon shows the action the next tap will perform, so the play icon is
                    // shown while the video is paused.
                    holder.itemView.btnPlayPauseNike.setOnClickListener {
                        if (isPlay) {
                            holder.itemView.btnPlayPauseNike.setImageResource(R.drawable.ic_play)
                            holder.itemView.vwNikee.pause()
                            isPlay = false
                        } else {
                            holder.itemView.btnPlayPauseNike.setImageResource(R.drawable.ic_pause)
                            holder.itemView.vwNikee.start()
                            isPlay = true
                        }

                    }
                    // After the video finishes, the next button tap takes the start branch and
                    // plays it again.
                    holder.itemView.vwNikee.setOnCompletionListener {
                        isPlay = false
                        holder.itemView.btnPlayPauseNike.setImageResource(R.drawable.ic_play)
                    }

                    holder.itemView.rootNikeVideo.setOnClickListener {
                        Log.e("vvvvvvvv", "yep")

                        // This is the routing rule. With isshoesid 1 and a title containing "all",
                        // only a log is written. With isshoesid 1 otherwise, ShowActivity opens
                        // with shoesid as the "id" string extra. With any other isshoesid, an
                        // "all" title opens TakhfifActivity with Brand "takhfif", and every other
                        // title opens BrandsActivity with this adapter's brand.
                        try {
                            if (data[position].isshoesid == 1 && data[position].title.contains(
                                    "all",
                                    true
                                )
                            ) {
                                Log.e("tag", "in nike t all/*")
                            } else if (data[position].isshoesid == 1) {

                                ctx.startActivity(
                                    Intent(
                                        ctx,
                                        ShowActivity::class.java
                                    ).putExtra("id", data[position].shoesid.toString())
                                )
                            } else {
                                if (data[position].title.contains("all", true)) {
                                    val i1 = Intent(ctx, TakhfifActivity::class.java)
                                    i1.putExtra("Brand", "takhfif")
                                    ctx.startActivity(i1)
                                } else {
                                    val i = Intent(ctx, BrandsActivity::class.java)
                                    i.putExtra("Brand", brand)
                                    ctx.startActivity(i)
                                }
                            }
                        } catch (e: Exception) {
                            // Any exception in the routing above falls back to the discount or
                            // brand screen, chosen by the same "all" title test.
                            if (data[position].title.contains("all", true)) {
                                val i1 = Intent(ctx, TakhfifActivity::class.java)
                                i1.putExtra("Brand", "takhfif")
                                ctx.startActivity(i1)
                            } else {
                                val i = Intent(ctx, BrandsActivity::class.java)
                                i.putExtra("Brand", brand)
                                ctx.startActivity(i)
                            }
                        }
                    }

                } else {
                    // This is the card layout used for non-video rows.
                    holder.itemView.rootNike.visibility = View.VISIBLE
                    holder.itemView.rootNikeVideo.visibility = View.GONE
                    Log.e("bind nike", "2    ${brand}")
                    holder.itemView.txtNikeMain.text = data[position].titleT
                    // If reading or parsing justtext throws, the catch shows the title and image
                    // instead of the text block.
                    try {
                        val justText = Html.fromHtml(data[position].justtext)
                        // Converting to a String drops the HTML styling and keeps only the plain
                        // text.
                        holder.itemView.txtJustTextNike.text = justText.toString()
                        // A successful parse shows the text alone, hiding the image and both
                        // titles.
                        holder.itemView.imgNikeMain.visibility = View.GONE
                        holder.itemView.txtNikeMain.visibility = View.GONE
                        holder.itemView.txtNikeMainTitle.visibility = View.GONE
                        holder.itemView.txtJustTextNike.visibility = View.VISIBLE
                    } catch (e: Exception) {
                        holder.itemView.txtJustTextNike.visibility = View.GONE
                        holder.itemView.txtNikeMainTitle.visibility = View.VISIBLE
                        // The title is the brand name followed by a fixed suffix.
                        holder.itemView.txtNikeMainTitle.text = "${brand}  نایک  "
                        holder.itemView.txtNikeMain.visibility = View.VISIBLE
                        holder.itemView.txtNikeMain.text = data[position].titleT
                        holder.itemView.imgNikeMain.visibility = View.VISIBLE
                        Log.e("justText", "null")

                    }

                    try {
                        // The stored image path is made relative to the panel base URL, with its
                        // backslashes turned into slashes.
                        val imgs = data[position].image
                            .replace("\\", "/")

                        // Picasso loads the image asynchronously. An exception thrown while
                        // building the request is ignored, and the ImageView is left as it was.
                        Picasso.get()
                            .load("http://shop.example/panel/$imgs")
                            .into(holder.itemView.imgNikeMain)
                    } catch (e: Exception) {
                    }

                    // Taps on the card follow the same routing as the video row above.
                    holder.itemView.rootNike.setOnClickListener {
                        try {
                            if (data[position].isshoesid == 1 && data[position].title.contains(
                                    "all",
                                    true
                                )
                            ) {
                                Log.e("tag", "in nike t all/*")
                            } else if (data[position].isshoesid == 1) {

                                ctx.startActivity(
                                    Intent(
                                        ctx,
                                        ShowActivity::class.java
                                    ).putExtra("id", data[position].shoesid.toString())
                                )
                            } else {
                                if (data[position].title.contains("all", true)) {
                                    val i1 = Intent(ctx, TakhfifActivity::class.java)
                                    i1.putExtra("Brand", "takhfif")
                                    ctx.startActivity(i1)
                                } else {
                                    val i = Intent(ctx, BrandsActivity::class.java)
                                    i.putExtra("Brand", brand)
                                    ctx.startActivity(i)
                                }
                            }
                        } catch (e: Exception) {
                            if (data[position].title.contains("all", true)) {
                                val i1 = Intent(ctx, TakhfifActivity::class.java)
                                i1.putExtra("Brand", "takhfif")
                                ctx.startActivity(i1)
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

    // Sizes are set in init, once per holder, and are not reset when the holder is bound again.
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
          var imgNikeMain : ImageView = itemView.findViewById(R.id.imgNikeMain)
          var vwNikee : VideoView = itemView.findViewById(R.id.vwNikee)
        init {
            // The height is G.width plus half of G.width, using integer division. For example, a
            // width of 1080 gives 1080 by 1620.
            imgNikeMain.layoutParams = RelativeLayout.LayoutParams(G.width, G.width + G.width / 2)
            // The video view is sized to the full display metrics in pixels, as read through the
            // window manager service.
            val displayMetrics = DisplayMetrics()
            val wm: WindowManager =
                G.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            wm.defaultDisplay.getMetrics(displayMetrics)
            vwNikee.layoutParams = RelativeLayout.LayoutParams(
                displayMetrics.widthPixels,
                displayMetrics.heightPixels
            )
        }
    }
}
