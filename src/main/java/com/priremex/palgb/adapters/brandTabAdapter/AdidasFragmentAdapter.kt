/*
 * A RecyclerView adapter that turns a list of FirstPageMainItem records into rows that either play
 * a video or show an image or HTML text for the given brand. onCreateViewHolder inflates
 * row_adidas_main, and the holder sizes its image and video views once. onBindViewHolder then
 * hides both layouts and shows one of them, depending on the item's type, title, isvideo and
 * justtext. Video rows hand their VideoView to the playVideo callback before starting it. A
 * play/pause button and a completion listener share a per-bind flag. Click listeners choose
 * ShowActivity, BrandsActivity or TakhfifActivity from isshoesid and whether the title contains
 * "all".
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
import android.widget.RelativeLayout
import android.widget.VideoView

import com.priremex.palgb.R
import com.priremex.palgb.activitys.BrandsActivity
import com.priremex.palgb.activitys.ShowActivity
import com.priremex.palgb.activitys.TakhfifActivity
import com.priremex.palgb.app.G
import com.priremex.palgb.models.FirstPageMainItem
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.row_adidas_main.view.*

class AdidasFragmentAdapter(val data: List<FirstPageMainItem>,
                            val ctx: Context, private val brand: String, val playVideo: (VideoView) -> Unit) : RecyclerView.Adapter<AdidasFragmentAdapter.ViewHolder>() {
    var shoesId: Int? = null
    // The second argument is the view type RecyclerView passes in, whatever its name here; it is
    // not read, so every row inflates the same layout.
    override fun onCreateViewHolder(parent: ViewGroup, position: Int): AdidasFragmentAdapter.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.row_adidas_main, parent, false)
        return AdidasFragmentAdapter.ViewHolder(view)
    }
    // Counts every item, including those onBindViewHolder leaves blank because their type or title
    // does not match.
    override fun getItemCount() = data.size

    // Layout sizes are set once per holder in init, not per bind, so every recycled row keeps
    // them.
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var imgAdidasMain: ImageView = itemView.findViewById(R.id.imgAdidasMain)
        var vwAdidas: VideoView = itemView.findViewById(R.id.vwAdidas)
        init {
            // The image is G.width wide and one and a half times as tall, using integer division:
            // a width of 720 gives 720 x 1080, and 721 gives 721 x 1081.
            imgAdidasMain.layoutParams = RelativeLayout.LayoutParams(G.width, G.width + G.width / 2)

            val metrics = DisplayMetrics()
            // The video view is sized to the full pixel width and height of the default display,
            // read through the WindowManager from G.context.
            val windowManager = G.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            windowManager.defaultDisplay.getMetrics(metrics)
            vwAdidas.layoutParams = RelativeLayout.LayoutParams(metrics.widthPixels, metrics.heightPixels)

        }
    }

    // Builds the mp4 address from the part of the link after "posts", up to the first dot
    private fun convertLink(link: String): String {
        // If the link has no "posts", body becomes "nott", which has no dot, so the substring call
        // below throws; the same happens when the text after "posts" has no dot.
        val body = link.substringAfter("posts", "nott")
        val dot = body.indexOf(".")
        var path = body.substring(0, dot)
        // Example: "files\posts\a\clip.jpg" gives body "\a\clip.jpg", path "\a\clip", urlPath
        // "/a/clip" and the address ".../panel/posts/a/clip.mp4".
        var urlPath = path.replace("\\", "/")

        val uri = "http://store.example/panel/posts" + urlPath + ".mp4"

        return uri

    }

    // Listeners set here capture this bind's position and read data[position] only when clicked,
    // so they see whatever item sits at that index at click time.
    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        // Only rows of type 1 are bound. Rows of any other type, or whose title has neither the
        // brand nor "all", show neither layout, as a new holder does.
        viewHolder.itemView.rootAdidas.visibility = View.GONE
        viewHolder.itemView.rootAdidasVideo.visibility = View.GONE
        if (data[position].type.toInt() == 1) {
            Log.e("bind", "1")
            // Both checks ignore case, and "all" is matched anywhere in the title: brand "Adidas"
            // matches "adidas shoes", and "all" also matches "Small".
            if (data[position].title.contains(brand, true) || data[position].title.contains("all", true)) {
                if (data[position].isvideo == 1) {
                    viewHolder.itemView.rootAdidas.visibility = View.GONE
                    viewHolder.itemView.rootAdidasVideo.visibility = View.VISIBLE

                    // The progress bar stays visible until the first video frame renders.
                    // Returning false reports the event as not handled.
                    viewHolder.itemView.vwAdidas.setOnInfoListener(object : MediaPlayer.OnInfoListener {
                        override fun onInfo(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
                            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                                viewHolder.itemView.pbVideoAdidas.visibility = View.GONE
                                Log.e("video", "start")
                            }
                            return false
                        }
                    })
                    viewHolder.itemView.vwAdidas.setVideoPath(convertLink(data[position].srcvideo))
                    // The callback gets the VideoView after its path is set but before start() is
                    // called here.
                    playVideo(viewHolder.itemView.vwAdidas)
                    viewHolder.itemView.vwAdidas.start()
                    // A local for each bind, captured by both the button and the completion
                    // listener below; it starts true because start() was just called.
                    var isPlay = true
                    viewHolder.itemView.btnPlayPauseAdidas.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View?) {

                            // Each tap flips between pausing with the play icon and starting with
                            // the pause icon.
                            if (isPlay) {
                                viewHolder.itemView.btnPlayPauseAdidas.setImageResource(R.drawable.ic_play)
                                viewHolder.itemView.vwAdidas.pause()

                                isPlay = false
                            } else {
                                viewHolder.itemView.btnPlayPauseAdidas.setImageResource(R.drawable.ic_pause)
                                viewHolder.itemView.vwAdidas.start()
                                isPlay = true
                            }
                        }
                    }
                    )
                    // After playback ends, the icon and flag say "paused", so the next tap takes
                    // the start branch.
                    viewHolder.itemView.vwAdidas.setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
                        override fun onCompletion(mp: MediaPlayer?) {
                            viewHolder.itemView.btnPlayPauseAdidas.setImageResource(R.drawable.ic_play)

                            isPlay = false
                        }
                    })
                    // With isshoesid 1 this opens ShowActivity with shoesid as the "id" extra.
                    // Otherwise it opens BrandsActivity with "takhfif" for titles containing "all"
                    // and with the brand for the rest.
                    viewHolder.itemView.rootAdidasVideo.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View?) {
                            try {
                                if (data[position].isshoesid == 1) {
                                    Log.e("tag", "in adidas t all-")

                                    ctx.startActivity(Intent(ctx, ShowActivity::class.java).putExtra("id", data[position].shoesid.toString()))
                                } else {
                                    val intent = Intent(ctx, BrandsActivity::class.java)
                                    if (data[position].title.contains("all", true)) {
                                        Log.e("tag", "in adidas t all0")

                                        intent.putExtra("Brand", "takhfif")
                                    } else {
                                        intent.putExtra("Brand", brand)
                                    }
                                    ctx.startActivity(intent)

                                }
                            } catch (e: Exception) {
                                // If anything in the try throws, including the ShowActivity
                                // launch, the same BrandsActivity choice is made without the
                                // shoesid path.
                                val intent = Intent(ctx, BrandsActivity::class.java)
                                if (data[position].title.contains("all", true)) {
                                    intent.putExtra("Brand", "takhfif")
                                } else {
                                    intent.putExtra("Brand", brand)
                                }
                                ctx.startActivity(intent)
                            }
                        }
                    })
                } else {
                    // The image or text branch runs for every matching row whose isvideo is not 1.
                    viewHolder.itemView.rootAdidas.visibility = View.VISIBLE
                    viewHolder.itemView.rootAdidasVideo.visibility = View.GONE
                    Log.e("pp-->", data[position].shoesid.toString())
                    Log.e("ppf-->", data[position].id.toString())

                    try {
                        // On success, only the converted justtext is shown. If the conversion or
                        // assignment throws, the catch shows the title label, titleT and the image
                        // instead.
                        val s = Html.fromHtml(data[position].justtext).toString()
                        viewHolder.itemView.txtJustText.text = s
                        viewHolder.itemView.imgAdidasMain.visibility = View.GONE
                        viewHolder.itemView.txtAdidasMain.visibility = View.GONE
                        viewHolder.itemView.txtAdidasMainTitle.visibility = View.GONE
                        viewHolder.itemView.txtJustText.visibility = View.VISIBLE
                    } catch (ex: Exception) {
                        viewHolder.itemView.txtAdidasMainTitle.visibility = View.VISIBLE
                        viewHolder.itemView.txtJustText.visibility = View.GONE
                        // The label is the brand followed by a fixed text.
                        viewHolder.itemView.txtAdidasMainTitle.text = brand + "  آدیداس  "
                        viewHolder.itemView.txtAdidasMain.visibility = View.VISIBLE
                        Log.e("adidas text :=", data[position].titleT)
                        viewHolder.itemView.txtAdidasMain.text = data[position].titleT
                        viewHolder.itemView.imgAdidasMain.visibility = View.VISIBLE
                        Log.e("justText", "null")
                    }
                    try {
                        // Backslashes become slashes before the path is appended to the panel
                        // address: "img\a.jpg" loads ".../panel/img/a.jpg". Picasso loads the
                        // image in the background into imgAdidasMain.
                        val imgPath = data[position].image.replace("\\", "/")
                        Picasso.get().load("http://store.example/panel/$imgPath").into(viewHolder.itemView.imgAdidasMain)

                    } catch (exx: Exception) {


                    }
                    // With isshoesid 1 and a title containing "all", a tap only logs and opens
                    // nothing. With isshoesid 1 alone, it opens ShowActivity. Otherwise "all"
                    // titles open TakhfifActivity, unlike the video branch, which opens
                    // BrandsActivity.
                    viewHolder.itemView.rootAdidas.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View?) {

                            try {
                                if (data[position].isshoesid == 1 && data[position].title.contains("all", true)) {
                                    Log.e("tag", "in adidas t all/*")

                                } else if (data[position].isshoesid == 1) {
                                    Log.e("tag", "in adidas t all//")

                                    Log.e("tag", data[position].toString())
                                    ctx.startActivity(Intent(ctx, ShowActivity::class.java).putExtra("id", data[position].shoesid.toString()))
                                } else {
                                    if (data[position].title.contains("all", true)) {
                                        Log.e("tag", "in adidas t all**")

                                        val intent = Intent(ctx, TakhfifActivity::class.java)
                                        intent.putExtra("Brand", "takhfif")
                                        ctx.startActivity(intent)

                                    } else {
                                        val intent = Intent(ctx, BrandsActivity::class.java)
                                        intent.putExtra("Brand", brand)
                                        ctx.startActivity(intent)


                                    }
                                }
                            } catch (ex: Exception) {
                                // The fallback skips the shoesid cases and picks TakhfifActivity
                                // or BrandsActivity from the title alone.
                                if (data[position].title.contains("all", true)) {
                                    Log.e("tag", "in adidas t all..")

                                    val intent = Intent(ctx, TakhfifActivity::class.java)
                                    intent.putExtra("Brand", "takhfif")
                                    ctx.startActivity(intent)

                                } else {
                                    val intent = Intent(ctx, BrandsActivity::class.java)
                                    intent.putExtra("Brand", brand)
                                    ctx.startActivity(intent)


                                }
                            }
                        }
                    })


                    // This is set although rootAdidasVideo is hidden in this branch. It replaces
                    // any listener left on a recycled holder by an earlier video binding, and it
                    // follows the same rules as rootAdidas above.
                    viewHolder.itemView.rootAdidasVideo.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View?) {
                            try {
                                if (data[position].isshoesid == 1 && data[position].title.contains("all", true)) {
                                    Log.e("tag", "in adidas t all/**")

                                } else if (data[position].isshoesid == 1) {
                                    Log.e("tag", "in adidas t allvideo")

                                    ctx.startActivity(Intent(ctx, ShowActivity::class.java).putExtra("id", data[position].shoesid.toString()))
                                } else {
                                    if (data[position].title.contains("all", true)) {
                                        Log.e("tag", "in adidas t all1")

                                        val intent = Intent(ctx, TakhfifActivity::class.java)
                                        Log.e("tag", "in adidas t all")

                                        intent.putExtra("Brand", "takhfif")
                                        ctx.startActivity(intent)

                                    } else {
                                        Log.e("tag", "in adidas t all2")

                                        val intent = Intent(ctx, BrandsActivity::class.java)
                                        intent.putExtra("Brand", brand)

                                        ctx.startActivity(intent)


                                    }
                                }
                            } catch (ex: Exception) {
                                // This fallback matches the one for rootAdidas: TakhfifActivity
                                // with "takhfif" for "all" titles, and BrandsActivity with the
                                // brand otherwise.
                                if (data[position].title.contains("all", true)) {
                                    Log.e("tag", "in adidas t all3")

                                    val intent = Intent(ctx, TakhfifActivity::class.java)
                                    intent.putExtra("Brand", "takhfif")
                                    ctx.startActivity(intent)

                                } else {
                                    Log.e("tag", "in adidas t all4")

                                    val intent = Intent(ctx, BrandsActivity::class.java)
                                    intent.putExtra("Brand", brand)

                                    ctx.startActivity(intent)


                                }
                            }
                        }
                    })
                }

            }
        }
    }


}
