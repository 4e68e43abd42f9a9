/*
 * Shows one brand's promotional rows in a RecyclerView, drawing each row either as a full-screen
 * video or as an image-and-text card. onBindViewHolder keeps only items of type 1 whose title
 * names the brand or "all", then picks the layout from isvideo and fills it. It also wires taps
 * that open a shoe detail screen, the brand listing or the discount screen. For video rows, the
 * VideoView is handed to the playVideo callback before playback starts, and the play/pause button
 * and the completion listener share one flag per binding.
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
 * The data list is read by position both at bind time and later, when a click happens, so it
 * should not change under the adapter without a notify call. The brand is matched against titles
 * and passed on to BrandsActivity.
 */
class RenomaFragmentAdapter(val data:List<FirstPageMainItem>,val ctx:Context,private val brand:String,val playVideo:(VideoView)->Unit):RecyclerView.Adapter<RenomaFragmentAdapter.ViewHolder>() {


    /**
     * The holder only sizes its two views. Binding looks views up again by id rather than using
     * these fields.
     */
    class ViewHolder(itemView:View):RecyclerView.ViewHolder(itemView){
        var vwRenoma:VideoView=itemView.findViewById(R.id.vwRenoma)
        var imgRenomaMain:ImageView=itemView.findViewById(R.id.imgRenomaMain)
        init {
            // The image keeps a 2:3 shape from G.width, so a width of 400 gives a 400 by 600
            // image.
            imgRenomaMain.layoutParams= RelativeLayout.LayoutParams(G.width,G.width+G.width/2)
            val displayMetrics = DisplayMetrics()
            val windowManager = G.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            windowManager.defaultDisplay.getMetrics(displayMetrics)
            // The video view is sized to the full display in pixels, read from the window
            // manager's default display, so each video row fills one screen.
            vwRenoma.layoutParams=RelativeLayout.LayoutParams(displayMetrics.widthPixels,displayMetrics.heightPixels)

        }
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Every row inflates the same layout, which holds both the card root and the video root;
        // binding decides which one is visible.
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.row_renoma_main,parent,false))
    }

    override fun getItemCount(): Int {
        return data.size

    }

    // Builds the mp4 URL from the part of the stored path after "posts", up to its extension
    private fun convertLink(link:String):String{
        // If "posts" is absent, the default "nott" is used. For "files\posts\clip\a.mov" this
        // gives "\clip\a.mov", the dot sits at index 7, and the path becomes "/clip/a".
        val afterPosts = link.substringAfter("posts","nott")
        val dot = afterPosts.indexOf(".")
        val path = afterPosts.substring(0,dot).replace("\\", "/")

        return "http://store.example/panel/posts$path.mp4"
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {




        // Only items of type 1 are drawn. Any other item, or a title that fails the check below,
        // shows neither layout, as a new holder does.
        viewHolder.itemView.findViewById<LinearLayout>(R.id.rootRenoma).visibility = View.GONE
        viewHolder.itemView.findViewById<RelativeLayout>(R.id.rootRenomaVideo).visibility = View.GONE
        // Items failing either check keep both roots hidden, so they take up no visible space.
        if (data[position].type.toInt()==1){
            // The match ignores case, so with brand "Renoma" a title such as "renoma sale" or "ALL
            // items" passes.
            if (data[position].title.contains(brand,true) || data[position].title.contains("all",true)){
                if (data[position].isvideo==1){
                    viewHolder.itemView.findViewById<LinearLayout>(R.id.rootRenoma).visibility = View.GONE
                    viewHolder.itemView.findViewById<RelativeLayout>(R.id.rootRenomaVideo).visibility = View.VISIBLE




                    viewHolder.itemView.findViewById<VideoView>(R.id.vwRenoma).setOnInfoListener(object:MediaPlayer.OnInfoListener{
                        override fun onInfo(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
                            // The progress bar stays up until the first video frame is actually
                            // drawn, not merely when preparation ends. Returning false leaves the
                            // event unhandled.
                            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {

                                viewHolder.itemView.findViewById<ProgressBar>(R.id.pbVideoRenoma).visibility = View.GONE
                                Log.e("video", "start")
                            }
                            return false
                        }


                    })




                    viewHolder.itemView.findViewById<VideoView>(R.id.vwRenoma).setVideoPath(convertLink(data[position].srcvideo))


                    // The callback receives the view before start() below, so whatever it does
                    // with the view happens before playback begins.
                    playVideo.invoke(viewHolder.itemView.findViewById<VideoView>(R.id.vwRenoma))











                    viewHolder.itemView.findViewById<VideoView>(R.id.vwRenoma).start()

                    // This flag is local to this binding and captured by both the button and the
                    // completion listener. It starts true because start() was just called.
                    var isPlay=true
                    viewHolder.itemView.findViewById<ImageView>(R.id.btnPlayPauseRenoma).setOnClickListener{
                        if (isPlay){
                            viewHolder.itemView.findViewById<ImageView>(R.id.btnPlayPauseRenoma).setImageResource(R.drawable.ic_play)
                            viewHolder.itemView.findViewById<VideoView>(R.id.vwRenoma).pause()
                            isPlay=false
                        }else{
                            viewHolder.itemView.findViewById<ImageView>(R.id.btnPlayPauseRenoma).setImageResource(R.drawable.ic_pause)
                            viewHolder.itemView.findViewById<VideoView>(R.id.vwRenoma).start()
                            isPlay=true
                        }
                    }
                    viewHolder.itemView.findViewById<VideoView>(R.id.vwRenoma).setOnCompletionListener {
                        viewHolder.itemView.findViewById<ImageView>(R.id.btnPlayPauseRenoma).setImageResource(R.drawable.ic_play)
                        // After playback ends, the button shows the play icon and the flag is
                        // false, so the next tap calls start() again.
                        isPlay=false

                    }
                    // The position captured here is used when the tap happens.
                    viewHolder.itemView.findViewById<RelativeLayout>(R.id.rootRenomaVideo).setOnClickListener{
                        try {
                            // When a shoe id is set and the title contains "all", the tap only
                            // logs and opens nothing. Otherwise a shoe id opens ShowActivity with
                            // the id as a string.
                            if (data[position].isshoesid==1 && data[position].title.contains("all",true)){
                                Log.e("tag","in renoma t all/*")

                            }else if (data[position].isshoesid==1){
                                ctx.startActivity(Intent(ctx,ShowActivity::class.java).putExtra("id",data[position].shoesid.toString()))

                            }else{
                                // Rows with no shoe id route by title: "all" opens the discount
                                // screen with Brand set to "takhfif", and any other title opens
                                // the brand listing for this adapter's brand.
                                if (data[position].title.contains("all",true)){
                                    val intent=Intent(ctx, TakhfifActivity::class.java)
                                    intent.putExtra("Brand","takhfif")

                                    ctx.startActivity(intent)
                                }else{
                                    val intent=Intent(ctx,BrandsActivity::class.java)
                                    intent.putExtra("Brand",brand)
                                    ctx.startActivity(intent)
                                }

                            }
                        }catch (e:Exception){
                            // If anything above throws, the tap falls back to the same title-based
                            // routing, so it still opens a screen.
                            if (data[position].title.contains("all",true)){
                                val intent=Intent(ctx, TakhfifActivity::class.java)
                                intent.putExtra("Brand","takhfif")

                                ctx.startActivity(intent)
                            }else{
                                val intent=Intent(ctx,BrandsActivity::class.java)
                                intent.putExtra("Brand",brand)
                                ctx.startActivity(intent)
                            }

                        }
                    }



                }else{
                    viewHolder.itemView.findViewById<LinearLayout>(R.id.rootRenoma).visibility = View.VISIBLE
                    viewHolder.itemView.findViewById<RelativeLayout>(R.id.rootRenomaVideo).visibility = View.GONE
                    try {
                        // When the HTML text converts and sets without error, only the plain-text
                        // view stays visible and the image and title views are hidden.
                        viewHolder.itemView.findViewById<TextView>(R.id.txtJustTextRenoma).text=
                                Html.fromHtml(data[position].justtext).toString()
                        viewHolder.itemView.findViewById<ImageView>(R.id.imgRenomaMain).visibility=View.GONE
                        viewHolder.itemView.findViewById<TextView>(R.id.txtRenomaMain).visibility=View.GONE
                        viewHolder.itemView.findViewById<TextView>(R.id.txtRenomaMainTitle).visibility=View.GONE
                        viewHolder.itemView.findViewById<TextView>(R.id.txtJustTextRenoma).visibility=View.VISIBLE


                    }catch (e:Exception){
                        // If setting the text throws, the row switches to the card form: the brand
                        // followed by a fixed label as heading, titleT as body, and the image.
                        viewHolder.itemView.findViewById<TextView>(R.id.txtJustTextRenoma).visibility=View.GONE
                        viewHolder.itemView.findViewById<TextView>(R.id.txtRenomaMainTitle).visibility=View.VISIBLE

                        viewHolder.itemView.findViewById<TextView>(R.id.txtRenomaMainTitle).text=brand+"  رنوما  "
                        viewHolder.itemView.findViewById<TextView>(R.id.txtRenomaMain).visibility=View.VISIBLE
                        viewHolder.itemView.findViewById<TextView>(R.id.txtRenomaMain).text=data[position].titleT
                        viewHolder.itemView.findViewById<ImageView>(R.id.imgRenomaMain).visibility=View.VISIBLE
                        Log.e("justText","null")
                    }

                    try {
                        // Backslashes in the stored image path become slashes before loading. Any
                        // exception is swallowed so that binding still reaches the click wiring
                        // below.
                        Picasso.get().load("http://store.example/panel/"+"${data[position].image.replace("\\","/")}").into(viewHolder.itemView.findViewById<ImageView>(R.id.imgRenomaMain))
                    }catch (e:Exception){

                    }
                    // The card's tap uses the same routing as the video root. The shoe id is tried
                    // first and the title-based fallback runs on any exception.
                    viewHolder.itemView.findViewById<LinearLayout>(R.id.rootRenoma).setOnClickListener{
                        try {
                            if (data[position].isshoesid==1 && data[position].title.contains("all",true)){
                                Log.e("tag","in renoma t all/*")

                            }else if (data[position].isshoesid==1){
                                ctx.startActivity(Intent(ctx,ShowActivity::class.java).putExtra("id",data[position].shoesid.toString()))


                            }
                            else {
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
                        }catch (e:Exception){
                            if (data[position].title.contains("all",true)){
                                val intent=Intent(ctx, TakhfifActivity::class.java)
                                intent.putExtra("Brand","takhfif")

                                ctx.startActivity(intent)
                            }else{
                                val intent=Intent(ctx,BrandsActivity::class.java)
                                intent.putExtra("Brand",brand)
                                ctx.startActivity(intent)
                            }
                        }
                    }
                }

            }
        }


    }
}
