/*
 * Shows a list of FirstPage entries in a RecyclerView, using two view types: content rows and a
 * footer with phone, email and website actions. The constructor attaches a scroll listener that
 * calls the registered OnLoadMoreListener once the last visible position comes within five items
 * of the end. Tapping a row opens ShowActivity or QueryActivity, depending on whether the entry's
 * query contains an id= clause. Every read of the list goes through FirstPages.
 */
package com.priremex.palgb.adapters

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.priremex.palgb.R
import com.priremex.palgb.activitys.QueryActivity
import com.priremex.palgb.activitys.ShowActivity
import com.priremex.palgb.app.G
import com.priremex.palgb.models.FirstPage
import com.squareup.picasso.Picasso

class FirstPageAdapter(private val mactivity: Activity,private  val FirstPages: MutableList<FirstPage>?, recyclerView: RecyclerView) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Footer view type: getItemViewType returns it and onCreateViewHolder inflates the footer
     * layout for it.
     */
    private val viewTypeLoading=1
    /**
     * Set to true once load-more fires, so that later scroll events do not call onLoadMore again;
     * nothing in this class sets it back to false.
     */
    private var isLoading: Boolean = false
    private val visibleThreshold = 5
    private var lastVisibleItem: Int = 0
    private var totalItemCount: Int = 0
    /**
     * Row view type. Any value other than this one gets the footer layout in onCreateViewHolder.
     */
    private var viewTypeItem=0
    private var onLoadMoreListener: OnLoadMoreListener? = null

    //row handler
    private var listener: OnItemClickListener? = null
    interface OnItemClickListener {
        fun onItemClick(item: FirstPage)
    }

    //pagenate handler
    interface OnLoadMoreListener {
        fun onLoadMore()
    }

    init {

    // The RecyclerView must already have a LinearLayoutManager when the adapter is built. The cast
    // happens here, and onScrolled dereferences the result with !!.
    val linearLayoutManager = recyclerView
        .layoutManager as LinearLayoutManager?
    recyclerView
        .addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                totalItemCount = linearLayoutManager!!.itemCount
                lastVisibleItem = linearLayoutManager
                    .findLastVisibleItemPosition()
                // Example: with 20 items and the last visible position at 15, 20 <= 15 + 5 holds,
                // so onLoadMore runs and isLoading becomes true.
                if (!isLoading && totalItemCount <= lastVisibleItem + visibleThreshold) {
                    if (onLoadMoreListener != null) {
                        onLoadMoreListener!!.onLoadMore()
                    }
                    isLoading = true
                }
            }
        })

}


    /**
     * Inserts into the shared list and notifies only that position, so the other bound rows stay
     * in place.
     */
    fun add(position: Int, item: FirstPage) {
        FirstPages!!.add(position, item)
        notifyItemInserted(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder: RecyclerView.ViewHolder


       if(viewType==viewTypeItem){
           val v1 = LayoutInflater.from(mactivity).inflate(R.layout.first_page_row, parent, false)
           viewHolder = ViewHolderRow(v1)

       }else {
           val v1 = LayoutInflater.from(mactivity).inflate(R.layout.footer, parent, false)
           viewHolder = ViewHolderLoading(v1)

       }




        return viewHolder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {



/*
*  *******************************
*  ******* Rows Adapter
*  *******************************
* */

        if (holder is ViewHolderRow) {
            // Guards against a row holder bound at a position past the end of the list.
            if ( position >= FirstPages!!.size)
                return
            holder.title.text = FirstPages!![position].title
            holder.tvDescMain.text =""
            // Backslashes in the stored image path become forward slashes before the path is
            // joined to the base URL.
            Picasso.get().load("http://shop.example/panel/"+FirstPages!![position].image.replace("\\","/")).into(holder.image)

           // bind sets a root click listener that calls OnItemClickListener. The
           // setOnClickListener call just below replaces it, so a tap runs the query-based
           // navigation.
           holder.bind(FirstPages!![position], listener)

            holder.root.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {


                    var query=FirstPages!![position].query
                    // Example: the query "ID=42" is lowercased to "id=42", and removing "id="
                    // leaves "42", which goes to ShowActivity as the "id" extra.
                    if (query.contains("id=") || query.contains("ID=")) {//a query with id= opens the item itself, using the value after id=
                        var id: String = query.toLowerCase()
                        id = id.replace("id=", "")
                        mactivity.startActivity(Intent(mactivity, ShowActivity::class.java).putExtra("id", ""+id))
                    } else {

                        mactivity.startActivity(Intent(mactivity, QueryActivity::class.java).putExtra("query", ""+query))

                    }

                }
            })



        }
        else if (holder is ViewHolderLoading) {
            // The footer actions open the dialer with a fixed number. The user still has to place
            // the call.
            holder.tel1.setOnClickListener {
                val intent = Intent(Intent.ACTION_DIAL)
                intent.data = Uri.parse("tel:02100000001")
                mactivity.startActivity(intent)
            }

            holder.tel2.setOnClickListener {
                val intent = Intent(Intent.ACTION_DIAL)
                intent.data = Uri.parse("tel:08100000002")
                mactivity.startActivity(intent)
            }

            holder.email.setOnClickListener {
                val intent = Intent(Intent.ACTION_SEND)
                intent.type = "message/rfc822"
                intent.putExtra(Intent.EXTRA_EMAIL, arrayOf("info@shop.example"))
                intent.putExtra(Intent.EXTRA_SUBJECT, "")
                intent.putExtra(Intent.EXTRA_TEXT, "")
                // The chooser is started inside a try block, so when startActivity throws
                // ActivityNotFoundException a toast is shown instead of a crash.
                try {
                    mactivity.startActivity(Intent.createChooser(intent, "ارسال ایمیل ..."))
                } catch (ex: ActivityNotFoundException) {
                    G.toast("هیچ اکانت ایمیلی یافت نشد")
                }
            }

            holder.logoinfooter.setOnClickListener {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://shop.example"))
                try {
                    mactivity.startActivity(intent)
                } catch (ex: ActivityNotFoundException) {
                    G.toast("هیچ مرورگری یافت نشد")
                }
            }
        }



    }

    inner class ViewHolderRow(v: View) : RecyclerView.ViewHolder(v) {
        internal var title: TextView= v.findViewById(R.id.title)
        internal var tvDescMain: TextView= v.findViewById(R.id.tvDescMain)
        internal var image: ImageView=v.findViewById(R.id.image)

        init {
            // Replaces the image's layout params so its height is one and a half times its width.
            // Example: if G.width is 400, the image is 400 by 600.
            image.layoutParams=LinearLayout.LayoutParams(G.width,G.width+G.width/2)
        }

        internal var root: ViewGroup = v.findViewById(R.id.root)

        fun bind(item: FirstPage, listener: OnItemClickListener?) {
            root.setOnClickListener({
                listener!!.onItemClick(item)
            })
        }

    }

    inner class ViewHolderLoading(v: View) : RecyclerView.ViewHolder(v) {
        internal var tel1: TextView = v.findViewById(R.id.tel1)
        internal var tel2: TextView = v.findViewById(R.id.tel2)
        internal var email: TextView = v.findViewById(R.id.email)
        internal var logoinfooter:ImageView= v.findViewById(R.id.logoinfooter)
    }



    override fun getItemCount(): Int {
        // A null list counts as empty, so no holders are created.
        return if (FirstPages == null) 0 else FirstPages!!.size

    }

    /**
     * Only one listener is kept, and each call replaces the last. The scroll callback skips the
     * call while this is null but still sets isLoading.
     */
    fun setOnLoadMoreListener(mOnLoadMoreListener: OnLoadMoreListener) {
        this.onLoadMoreListener = mOnLoadMoreListener
    }

    override fun getItemViewType(position: Int): Int {
        // An entry whose id is -1010 is shown with the footer layout instead of as a row.
        return if (FirstPages!![position].id==-1010) {
             viewTypeLoading
        } else if (position < FirstPages!!.size) {
             viewTypeItem
        } else {
            viewTypeLoading
        }
    }



}
