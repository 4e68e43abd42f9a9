/*
 * Shows a list of FirstPageMainItem rows for one brand string, giving each matching row either a
 * video layout or an image-and-text layout inside the row_asics_main item. onCreateViewHolder
 * inflates the row, and ViewHolder sizes its image and video views once from G.width and the
 * display metrics. onBindViewHolder hides both layouts, then reveals one only for rows that pass
 * the type and title test. Video rows take their address from convertLink, are handed to the
 * playVideo callback and started. Taps on either layout open ShowActivity, TakhfifActivity or
 * BrandsActivity, chosen from isshoesid and the title, and the listeners read data[position] only
 * when tapped.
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
 * ctx is used to start every activity the rows open, brand is both matched against titles and
 * passed on as the "Brand" extra, and playVideo gets each bound VideoView just before start() is
 * called on it.
 */
class AsicsFragmentAdapter(val data: List<FirstPageMainItem>, val ctx: Context, private val brand: String, val playVideo: (VideoView) -> Unit) : RecyclerView.Adapter<AsicsFragmentAdapter.ViewHolder>() {
    /**
     * The second parameter is really the view type and is ignored, so every row inflates the same
     * layout; attachToRoot is false because RecyclerView adds the view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, position: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.row_asics_main, parent, false))
    }

    override fun getItemCount(): Int {
        // Rows that fail the match in onBindViewHolder still count here, so they take a slot but
        // bind with both layouts hidden.
        return data.size
    }

    // Builds the mp4 address from the part of the source path after "posts", up to its first dot
    private fun convertLink(link: String): String {
        // When "posts" is absent, afterPosts becomes "nott", which has no dot, so indexOf returns
        // -1 and substring throws. The same happens when no dot follows "posts", so srcvideo must
        // contain both.
        val afterPosts = link.substringAfter("posts", "nott")
        val dot = afterPosts.indexOf(".", 0, false)
        val path = afterPosts.substring(0, dot)
        // Backslash separators become URL slashes, and any extension is swapped for .mp4. For
        // example, "x\posts\a\b.avi" gives afterPosts "\a\b.avi" and urlPath "/a/b", so the
        // result ends in "/posts/a/b.mp4".
        val urlPath = path.replace("\\", "/")
        // urlPath already begins with the separator that followed "posts", so no slash is added
        // between it and the prefix.
        return "http://shop.example/panel/posts$urlPath.mp4"
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {

        // Only type-1 rows whose title contains the brand or "all" (case-insensitive) are bound.
        // Other rows show neither layout, as a new holder does.
        viewHolder.itemView.findViewById<LinearLayout>(R.id.rootAsics).visibility = View.GONE
        viewHolder.itemView.findViewById<RelativeLayout>(R.id.rootAsicsVideo).visibility = View.GONE
        // Both title checks are case-insensitive substring tests, so the brand or "all" may appear
        // anywhere in the title.
        if (data[position].type.toInt() == 1 && (data[position].title.contains(brand, true) || data[position].title.contains("all", true))) {

            // Only isvideo equal to 1 picks the video layout; any other value falls to the
            // image-and-text branch.
            if (data[position].isvideo == 1) {
                Log.e("asics video", "yes")
                viewHolder.itemView.findViewById<LinearLayout>(R.id.rootAsics).visibility = View.GONE
                viewHolder.itemView.findViewById<RelativeLayout>(R.id.rootAsicsVideo).visibility = View.VISIBLE
                // The progress bar is hidden only once the first video frame renders, and
                // returning false marks the info event as not handled.
                viewHolder.itemView.findViewById<VideoView>(R.id.vwAsicxs).setOnInfoListener { _, what, _ ->
                    if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                        viewHolder.itemView.findViewById<ProgressBar>(R.id.pbVideoAsics).visibility = View.GONE
                        Log.e("video", "start")
                    }
                    false
                }
                // This call sits outside any try, so srcvideo must satisfy convertLink's rule for
                // every video row.
                viewHolder.itemView.findViewById<VideoView>(R.id.vwAsicxs).setVideoPath(convertLink(data[position].srcvideo))
                playVideo(viewHolder.itemView.findViewById(R.id.vwAsicxs))
                viewHolder.itemView.findViewById<VideoView>(R.id.vwAsicxs).start()
                // isPlay is local to this bind and shared by the click and completion listeners
                // below; a rebind makes a fresh flag and replaces both listeners, so the flag
                // follows the row the holder now shows.
                var isPlay = true
                viewHolder.itemView.findViewById<ImageView>(R.id.btnPlayPauseAsics).setOnClickListener {

                    // When playing, the play icon is shown and the video paused; otherwise the
                    // pause icon is shown and playback resumed, so the icon always offers the
                    // opposite action.
                    if (isPlay) {
                        viewHolder.itemView.findViewById<ImageView>(R.id.btnPlayPauseAsics).setImageResource(R.drawable.ic_play)
                        viewHolder.itemView.findViewById<VideoView>(R.id.vwAsicxs).pause()
                        isPlay = false
                    } else {
                        viewHolder.itemView.findViewById<ImageView>(R.id.btnPlayPauseAsics).setImageResource(R.drawable.ic_pause)
                        viewHolder.itemView.findViewById<VideoView>(R.id.vwAsicxs).start()
                        isPlay = true
                    }

                }
                // After playback ends the flag becomes false, so the next tap on the button takes
                // the start() branch.
                viewHolder.itemView.findViewById<VideoView>(R.id.vwAsicxs).setOnCompletionListener {
                    viewHolder.itemView.findViewById<ImageView>(R.id.btnPlayPauseAsics).setImageResource(R.drawable.ic_play)
                    isPlay = false
                }

                viewHolder.itemView.findViewById<RelativeLayout>(R.id.rootAsicsVideo).setOnClickListener {
                    try {
                        Log.e("shiii", String.format("%s", data[position].isshoesid))

                        // isshoesid 1 with an "all" title does nothing; isshoesid 1 otherwise
                        // opens ShowActivity with shoesid as the "id" string. Other rows open
                        // TakhfifActivity with Brand "takhfif" when the title holds "all", or
                        // BrandsActivity with this adapter's brand.
                        if (data[position].isshoesid == 1 && data[position].title.contains("all", true)) {
                            // Do Nothing
                            Log.e("shiii", "in asics t all/*")
                        } else if (data[position].isshoesid == 1) {
                            Log.e("tag", "in asics t all/*2")
                            ctx.startActivity(Intent(ctx, ShowActivity::class.java).putExtra("id", data[position].shoesid.toString()))
                        } else {
                            Log.e("tag", "in asics t all/*3")

                            if (data[position].title.contains("all", true)) {
                                Log.e("tag", "in asics t all/*5")
                                val intent = Intent(ctx, TakhfifActivity::class.java)
                                intent.putExtra("Brand", "takhfif")
                                ctx.startActivity(intent)
                            } else {
                                Log.e("tag", "in asics t all/*55")
                                val intent = Intent(ctx, BrandsActivity::class.java)
                                intent.putExtra("Brand", brand)
                                ctx.startActivity(intent)
                            }
                        }


                    } catch (e: Exception) {
                        Log.e("tag", "in asics t all/*6")
                        if (data[position].title.contains("all", true)) {
                            Log.e("tag", "in asics t all/*7")
                            val intent = Intent(ctx, TakhfifActivity::class.java)
                            intent.putExtra("Brand", "takhfif")
                            ctx.startActivity(intent)
                        } else {
                            Log.e("tag", "in asics t all/*8")
                            val intent = Intent(ctx, BrandsActivity::class.java)
                            intent.putExtra("Brand", brand)
                            ctx.startActivity(intent)
                        }

                    }

                }

            } else {
                viewHolder.itemView.findViewById<LinearLayout>(R.id.rootAsics).visibility = View.VISIBLE
                viewHolder.itemView.findViewById<RelativeLayout>(R.id.rootAsicsVideo).visibility = View.GONE
                try {
                    // When converting justtext succeeds, only the plain-text view shows. When it
                    // throws, the catch shows the title line, titleT and the image instead.
                    val just = Html.fromHtml(data[position].justtext).toString()
                    viewHolder.itemView.findViewById<TextView>(R.id.txtJustTextAsics).text = just
                    viewHolder.itemView.findViewById<ImageView>(R.id.imgAsicsMain).visibility = View.GONE
                    viewHolder.itemView.findViewById<TextView>(R.id.txtAsicsMain).visibility = View.GONE
                    viewHolder.itemView.findViewById<TextView>(R.id.txtAsicsMainTitle).visibility = View.GONE
                    viewHolder.itemView.findViewById<TextView>(R.id.txtJustTextAsics).visibility = View.VISIBLE

                } catch (e: Exception) {
                    viewHolder.itemView.findViewById<TextView>(R.id.txtJustTextAsics).visibility = View.GONE
                    viewHolder.itemView.findViewById<TextView>(R.id.txtAsicsMainTitle).visibility = View.VISIBLE
                    // The title line is the brand followed by a fixed literal.
                    viewHolder.itemView.findViewById<TextView>(R.id.txtAsicsMainTitle).text = "$brand  \u0622\u0633\u06cc\u06a9\u0633  "
                    viewHolder.itemView.findViewById<TextView>(R.id.txtAsicsMain).visibility = View.VISIBLE
                    viewHolder.itemView.findViewById<TextView>(R.id.txtAsicsMain).text = data[position].titleT
                    viewHolder.itemView.findViewById<ImageView>(R.id.imgAsicsMain).visibility = View.VISIBLE
                    Log.e("justText", "null")
                }

                try {
                    // Backslashes in the stored image path become slashes before it is joined to
                    // the panel address. Picasso loads into imgAsicsMain even when the text-only
                    // case has hidden that view, and any exception from building the request is
                    // ignored.
                    val img = data[position].image.replace("\\", "/")
                    val picassoImgLoader = Picasso.get().load("http://shop.example/panel/$img")
                    picassoImgLoader.into(viewHolder.itemView.findViewById<ImageView>(R.id.imgAsicsMain))
                } catch (e: Exception) {
                }

                // Same routing as the video layout's tap handler, with the same title-only
                // fallback when anything in the try throws.
                viewHolder.itemView.findViewById<LinearLayout>(R.id.rootAsics).setOnClickListener {
                    try {
                        if (data[position].isshoesid == 1 && data[position].title.contains("all", true)) {
                            // Do Nothing
                            Log.e("tag", "in renoma t all/*")
                        } else if (data[position].isshoesid == 1) {
                            ctx.startActivity(Intent(ctx, ShowActivity::class.java).putExtra("id", data[position].shoesid.toString()))
                        } else {
                            if (data[position].title.contains("all", true)) {
                                val intent = Intent(ctx, TakhfifActivity::class.java)
                                intent.putExtra("Brand", "takhfif")
                                ctx.startActivity(intent)
                            } else {
                                val intent = Intent(ctx, BrandsActivity::class.java)
                                intent.putExtra("Brand", brand)
                                ctx.startActivity(intent)
                            }

                        }
                    } catch (e: Exception) {
                        Log.e("tag", "in asics t all/*102")
                        if (data[position].title.contains("all", true)) {
                            Log.e("tag", "in asics t all/*..33.")
                            val intent = Intent(ctx, TakhfifActivity::class.java)
                            intent.putExtra("Brand", "takhfif")
                            ctx.startActivity(intent)
                        } else {
                            Log.e("tag", "in asics t all/*.0")
                            val intent = Intent(ctx, BrandsActivity::class.java)
                            intent.putExtra("Brand", brand)
                            ctx.startActivity(intent)
                        }

                    }
                }

            }


        }


    }

    /**
     * Both views are looked up once per holder and given fixed sizes here, so binding never
     * changes their dimensions.
     */
    class ViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        var imgAsicsMain: ImageView = item.findViewById(R.id.imgAsicsMain)
        var vwAsicxs: VideoView = item.findViewById(R.id.vwAsicxs)

        init {

            // Width is G.width and height one and a half times it with integer division, so
            // G.width 720 gives 720 by 1080, and 721 gives 721 by 1081.
            imgAsicsMain.layoutParams = RelativeLayout.LayoutParams(G.width, G.width + G.width / 2)

            val displayMetrics = DisplayMetrics()
            // The display size is read through G.context's WindowManager each time a holder is
            // created, not through ctx.
            val wm = G.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            wm.defaultDisplay.getMetrics(displayMetrics)

            // The video view takes the full display width and height in pixels. Like the image
            // view, it is given RelativeLayout params, which suits a RelativeLayout parent.
            vwAsicxs.layoutParams = RelativeLayout.LayoutParams(displayMetrics.widthPixels, displayMetrics.heightPixels)

        }

    }
}
