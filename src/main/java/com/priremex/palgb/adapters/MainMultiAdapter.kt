/*
 * Builds one RecyclerView list out of discounted items, coming-soon items and products, and ends
 * it with a row of social links. getItemViewType picks a row kind from the position and the list
 * sizes alone, onCreateViewHolder inflates the layout for that kind, and onBindViewHolder fills
 * it. Each kind of row takes its items from its own list through a counter that hands out the next
 * index the first time a position is bound. positionMap keeps that pairing, so a position that is
 * bound again shows the same item. Which item a row shows therefore depends on the order in which
 * positions are first bound.
 */
package com.priremex.palgb.adapters

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.priremex.palgb.R
import com.priremex.palgb.activitys.ShowActivity
import com.priremex.palgb.app.G
import com.priremex.palgb.models.MainModel
import com.squareup.picasso.Picasso

/**
 * data2 is read only in init, for its size; none of its elements are shown.
 */
class MainMultiAdapter(ctx: Context, private val comingsoon: List<MainModel.Comingsoon>, data2: List<String>, discount_price: List<MainModel.DiscountPrice>, private val products: List<MainModel.Product>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Used by the click listeners to start ShowActivity and the external view intents.
     */
    val ctx = ctx
    // Adapter position -> index into the list that backs the item's view type
    private var positionMap: MutableMap<Int, Int> = LinkedHashMap()
    /**
     * Total row count, computed once in init from the four constructor lists.
     */
    val size: Int
    val discount_price: List<MainModel.DiscountPrice> = discount_price
    /**
     * Next unused index into products for MAIN rows. It moves only when a position is bound for
     * the first time.
     */
    private var dataposition1 = 0
    /**
     * Incremented each time the social row is bound.
     */
    private var dataposition2 = 0
    /**
     * Next unused index into discount_price for DISCOUNT_PRICE rows.
     */
    private var dataposition3 = 0
    /**
     * Next unused index into comingsoon for COMMINGSOON rows.
     */
    private var dataposition4 = 0


    /**
     * The row kind comes from the position and the list sizes only. Example with 2 discount, 3
     * coming-soon, 1 data2 and 4 products (size 10): position 0 is MAIN, 1–2 are DISCOUNT_PRICE,
     * 3–5 are COMMINGSOON, 6–8 are MAIN and 9 is SOCIAL.
     */
    override fun getItemViewType(position: Int): Int {
        var type: Int
        // The last position is checked first, so it is the social row whatever the list sizes.
        if (position == this.size - 1) {
            type = SOCIAL
        } else {
            // Position 0, and every position past the discount block, goes on to the inner test.
            // Positions 1 up to discount_price.size become discount rows.
            if (position == 0 || 1 > position || discount_price.size < position) {
                type =
                    if (discount_price.size + 1 > position || discount_price.size + 1 + comingsoon.size <= position) {

                        // Both branches give MAIN, so every row after the coming-soon block is
                        // MAIN.
                        if (discount_price.size + 1 + comingsoon.size > position || discount_price.size + 1 + comingsoon.size + comingsoon.size <= position) {
                            MAIN
                        } else {
                            MAIN
                        }
                    } else {
                        // Reached for positions discount_price.size + 1 up to discount_price.size
                        // + comingsoon.size.
                        COMMINGSOON
                    }

            } else {
                type = DISCOUNT_PRICE
            }
        }
        return type
    }

    /**
     * Maps each view type to its layout. Any type other than MAIN, DISCOUNT_PRICE and COMMINGSOON
     * gets the social layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType != MAIN) {
            if (viewType == DISCOUNT_PRICE) return OffHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.takhfif_row,
                    parent,
                    false
                )
            )
            if (viewType != COMMINGSOON) {
                return SocialHolder(
                    LayoutInflater.from(parent.context).inflate(
                        R.layout.social_row,
                        parent,
                        false
                    )
                )
            }
            return ComingsoonHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.commingsoon_row,
                    parent,
                    false
                )
            )
        }
        return MainHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.mani_row,
                parent,
                false
            )
        )
    }

    /**
     * The row kind is worked out again from the position, not from the holder class.
     * getItemViewType must therefore give the same answer here as it did when the holder was
     * created, or the lookups below would search the wrong layout.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Makes the image square, G.width on each side. The cast needs the image's parent to be a
        // LinearLayout.
        if (getItemViewType(position) == MAIN) {
            (holder.itemView.findViewById<View>(R.id.imgMain).layoutParams as LinearLayout.LayoutParams).width =
                G.width
            (holder.itemView.findViewById<View>(R.id.imgMain).layoutParams as LinearLayout.LayoutParams).height =
                G.width
            // A position bound before reuses its stored product index, so scrolling back to it
            // shows the same product.
            if (positionMap.containsKey(position)) {


                // s is filled from the product type and only logged; it never reaches the view.
                var s = ""

                when (products[positionMap[position]!!].type) {
                    "men" -> s = "مردانه "
                    "women" -> s = "زنانه "
                    "restock" -> s = "بازتولید "
                    "comingsoon" -> s = " به زودی "
                }
                Log.i("TAG", s + "")
                // The price is turned into a string. If it has three characters or fewer, or
                // contains "null", the description is left blank. Example: 950 gives a blank;
                // 125000 is passed to G.getDecimalFormattedString, with a space before it and a
                // fixed suffix after it.
                if (("" + products[positionMap[position]!!].price)
                        .length <= 3 || ("" + products[positionMap[position]!!].price)
                        .contains("null")
                ) {
                    holder.itemView.findViewById<TextView>(R.id.tvDescMain)
                        .setText("")
                } else {
                    holder.itemView.findViewById<TextView>(R.id.tvDescMain)
                        .setText(
                            " " + G.getDecimalFormattedString(products[positionMap[position]!!].price) + " تومان "
                        )
                }
                holder.itemView.findViewById<TextView>(R.id.tvTitleMain).setText(products[positionMap[position]!!].name)
                // Opens ShowActivity with the product id, as a string, in the extra named "id".
                holder.itemView.setOnClickListener {
                    ctx.startActivity(
                        Intent(ctx, ShowActivity::class.java).putExtra(
                            "id",
                            "" + products[positionMap[position]!!].id
                        )
                    )
                }
                // Backslashes in mainPicture become forward slashes before the path is appended to
                // the fixed base URL. Picasso then loads the image into imgMain in the background.
                val url =
                    "http://store.example/panel/" + products[positionMap[position]!!].mainPicture.replace(
                        "\\",
                        "/"
                    )
                Picasso.get().load(url).into(holder.itemView.findViewById<ImageView>(R.id.imgMain))
            } else {

                var s = ""
                // First bind of this position: it takes the next product in order. Example: if
                // positions 0 and then 6 are bound first, they get products[0] and products[1].
                when (products[dataposition1].type) {
                    "men" -> s = "مردانه "
                    "women" -> s = "زنانه "
                    "restock" -> s = "بازتولید "
                    "comingsoon" -> s = " به زودی "
                }
                Log.i("TAG", s + "")

                if (("" + products[dataposition1].price)
                        .length <= 3 || ("" + products[dataposition1].price)
                        .contains("null")
                ) {
                    holder.itemView.findViewById<TextView>(R.id.tvDescMain)
                        .setText("")
                } else {
                    holder.itemView.findViewById<TextView>(R.id.tvDescMain)
                        .setText(
                            " " + G.getDecimalFormattedString(products[dataposition1].price) + " تومان "
                        )
                }
                holder.itemView.findViewById<TextView>(R.id.tvTitleMain)
                    .setText(products[dataposition1].name)
                // The lambda reads positionMap only when the row is clicked. By then the
                // assignment below has stored dataposition1 for this position, so the click opens
                // the product shown.
                holder.itemView.setOnClickListener {
                    ctx.startActivity(
                        Intent(ctx, ShowActivity::class.java).putExtra(
                            "id",
                            "" + products[positionMap[position]!!].id
                        )
                    )
                }
                val url =
                    "http://store.example/panel/" + products[dataposition1].mainPicture.replace(
                        "\\",
                        "/"
                    )
                Picasso.get().load(url).into(holder.itemView.findViewById<ImageView>(R.id.imgMain))
                // The pairing is stored before the counter moves on, so later binds of this
                // position take the branch above.
                positionMap[position] = dataposition1
                // The counter stops growing once it equals products.size. With four products it
                // goes 0, 1, 2, 3, 4 and then stays at 4.
                if (dataposition1 <= products.size - 1) {
                    dataposition1++
                }
            }
        } else if (getItemViewType(position) == DISCOUNT_PRICE) {
            (holder.itemView.findViewById<View>(R.id.Img_Takhfif).layoutParams as LinearLayout.LayoutParams).width =
                G.width
            (holder.itemView.findViewById<View>(R.id.Img_Takhfif).layoutParams as LinearLayout.LayoutParams).height =
                G.width
            // A discount position that was bound before reuses its stored index into
            // discount_price.
            if (positionMap.containsKey(position)) {
                holder.itemView.findViewById<TextView>(R.id.tvTitle)
                    .setText("" + discount_price[positionMap[position]!!].name)
                // Same length and "null" test as the product price, applied to discountPrice. Here
                // a blank price becomes a single space rather than an empty string.
                if (("" + discount_price[positionMap[position]!!].discountPrice.toString())
                        .length <= 3 || ("" + discount_price[positionMap[position]!!].discountPrice.toString())
                        .contains("null")
                ) {
                    holder.itemView.findViewById<TextView>(R.id.tvDesc)
                        .setText(" ")
                } else {
                    holder.itemView.findViewById<TextView>(R.id.tvDesc)
                        .setText(
                            " " + G.getDecimalFormattedString(
                                discount_price[positionMap[position]!!].discountPrice.toString()
                            ) + " تومان "
                        )
                }

                // In discount rows only the image reacts to clicks, not the whole row.
                holder.itemView.findViewById<View>(R.id.Img_Takhfif).setOnClickListener {
                    ctx.startActivity(
                        Intent(ctx, ShowActivity::class.java).putExtra(
                            "id",
                            "" + discount_price[positionMap[position]!!].id
                        )
                    )
                }
                val url =
                    "http://store.example/panel/" + discount_price[positionMap[position]!!].mainPicture.replace(
                        "\\",
                        "/"
                    )
                Picasso.get().load(url).into(holder.itemView.findViewById<ImageView>(R.id.Img_Takhfif))

            } else {
                // First bind of a discount position: it takes discount_price[dataposition3].
                holder.itemView.findViewById<TextView>(R.id.tvTitle)
                    .setText("" + discount_price[dataposition3].name)

                if (("" + discount_price[dataposition3].discountPrice.toString())
                        .length <= 3 || ("" + discount_price[dataposition3].discountPrice.toString()).contains(
                        "null"
                    )
                ) {
                    holder.itemView.findViewById<TextView>(R.id.tvDesc)
                        .setText(" ")
                } else {
                    holder.itemView.findViewById<TextView>(R.id.tvDesc)
                        .setText(
                            " " + G.getDecimalFormattedString(
                                discount_price[dataposition3].discountPrice.toString()
                            ) + " تومان "
                        )
                }

                // Runs only on click, after positionMap[position] has been set below, so it opens
                // the discount item shown.
                holder.itemView.findViewById<View>(R.id.Img_Takhfif).setOnClickListener {
                    ctx.startActivity(
                        Intent(ctx, ShowActivity::class.java).putExtra(
                            "id",
                            "" + discount_price[positionMap[position]!!].id
                        )
                    )
                }
                val url =
                    "http://store.example/panel/" + discount_price[dataposition3].mainPicture.replace(
                        "\\",
                        "/"
                    )
                Picasso.get().load(url).into(holder.itemView.findViewById<ImageView>(R.id.Img_Takhfif))
                // Stored before the counter moves on; the counter stops once it equals
                // discount_price.size.
                positionMap[position] = dataposition3
                if (dataposition3 <= discount_price.size - 1) {
                    dataposition3++
                }
            }
        } else if (getItemViewType(position) == COMMINGSOON) {
            (holder.itemView.findViewById<View>(R.id.imgComing_soon).layoutParams as LinearLayout.LayoutParams).width =
                G.width
            (holder.itemView.findViewById<View>(R.id.imgComing_soon).layoutParams as LinearLayout.LayoutParams).height =
                G.width

            // A coming-soon position that was bound before reuses its stored index into
            // comingsoon.
            if (positionMap.containsKey(position)) {
                holder.itemView.findViewById<TextView>(R.id.tvTitleComming)
                    .setText(" " + comingsoon[positionMap[position]!!].name)
                holder.itemView.findViewById<TextView>(R.id.tvDescComming)
                    .setText("رنگ : " + comingsoon[positionMap[position]!!].color)
                // A null color turns into the text "null" here, and in that case the color line is
                // hidden; otherwise it is shown again, as a recycled holder may have hidden it.
                if (comingsoon[positionMap[position]!!].color.toString() + "" == "null") {
                    holder.itemView.findViewById<TextView>(R.id.tvDescComming).setVisibility(
                        View.GONE
                    )
                } else {
                    holder.itemView.findViewById<TextView>(R.id.tvDescComming).setVisibility(
                        View.VISIBLE
                    )
                }
                holder.itemView.setOnClickListener {
                    ctx.startActivity(
                        Intent(ctx, ShowActivity::class.java).putExtra(
                            "id",
                            "" + comingsoon[positionMap[position]!!].id
                        )
                    )
                }

                // The image path is read from products at the same index as the coming-soon entry,
                // not from the comingsoon list.
                val url =
                    "http://store.example/panel/" + products[positionMap[position]!!].mainPicture.replace(
                        "\\",
                        "/"
                    )
                Picasso.get().load(url).into(holder.itemView.findViewById<ImageView>(R.id.imgComing_soon))
            } else {


                // First bind of a coming-soon position: it takes comingsoon[dataposition4].
                holder.itemView.findViewById<TextView>(R.id.tvTitleComming)
                    .setText(" " + comingsoon[dataposition4].name)
                holder.itemView.findViewById<TextView>(R.id.tvDescComming)
                    .setText("رنگ : " + comingsoon[dataposition4].color)

                if (comingsoon[dataposition4].color.toString() + "" == "null") {
                    holder.itemView.findViewById<TextView>(R.id.tvDescComming).setVisibility(
                        View.GONE
                    )
                } else {
                    holder.itemView.findViewById<TextView>(R.id.tvDescComming).setVisibility(
                        View.VISIBLE
                    )
                }
                // Runs only on click, after positionMap[position] has been set below, so it opens
                // the coming-soon entry shown.
                holder.itemView.setOnClickListener {
                    ctx.startActivity(
                        Intent(ctx, ShowActivity::class.java).putExtra(
                            "id",
                            "" + comingsoon[positionMap[position]!!].id
                        )
                    )
                }
                // As in the branch above, the image path comes from products at the coming-soon
                // index.
                val url =
                    "http://store.example/panel/" + products[dataposition4].mainPicture.replace(
                        "\\",
                        "/"
                    )
                Picasso.get().load(url).into(holder.itemView.findViewById<ImageView>(R.id.imgComing_soon))
                // Stored before the counter moves on; the counter stops once it equals
                // comingsoon.size.
                positionMap[position] = dataposition4
                if (dataposition4 <= comingsoon.size - 1) {
                    dataposition4++
                }
            }
        } else if (getItemViewType(position) == SOCIAL) {
            // Each link sends an ACTION_VIEW intent with a fixed URL, leaving it to the system to
            // pick the app or browser.
            holder.itemView.findViewById<TextView>(R.id.textView2).setOnClickListener {
                ctx.startActivity(
                    Intent(
                        "android.intent.action.VIEW",
                        Uri.parse("https://www.instagram.com/examplestore/")
                    )
                )
            }
            holder.itemView.findViewById<Button>(R.id.Follow).setOnClickListener {
                ctx.startActivity(
                    Intent(
                        "android.intent.action.VIEW",
                        Uri.parse("https://www.instagram.com/examplestore/")
                    )
                )
            }
            holder.itemView.findViewById<ImageView>(R.id.facebook).setOnClickListener {
                ctx.startActivity(
                    Intent(
                        "android.intent.action.VIEW",
                        Uri.parse("https://www.facebook.com/examplestore")
                    )
                )
            }
            holder.itemView.findViewById<ImageView>(R.id.twitter).setOnClickListener {
                ctx.startActivity(
                    Intent(
                        "android.intent.action.VIEW",
                        Uri.parse("https://twitter.com/examplestore")
                    )
                )
            }
            holder.itemView.findViewById<ImageView>(R.id.youtube).setOnClickListener {
                ctx.startActivity(
                    Intent(
                        "android.intent.action.VIEW",
                        Uri.parse("https://www.youtube.com/channel/YOUTUBE_CHANNEL_ID?view_as=subscriber")
                    )
                )
            }
            holder.itemView.findViewById<ImageView>(R.id.telegram).setOnClickListener {
                ctx.startActivity(
                    Intent(
                        "android.intent.action.VIEW",
                        Uri.parse("https://telegram.me/examplestore")
                    )
                )
            }
            holder.itemView.findViewById<ImageView>(R.id.op_icons).setOnClickListener {
                ctx.startActivity(
                    Intent(
                        "android.intent.action.VIEW",
                        Uri.parse("https://store.example/")
                    )
                )
            }

            // These two text links open fixed store pages whose paths are percent-encoded.
            holder.itemView.findViewById<TextView>(R.id.Oudat).setOnClickListener {
                ctx.startActivity(
                    Intent(
                        "android.intent.action.VIEW",
                        Uri.parse("https://store.example/%D9%82%D8%A7%D9%86%D9%88%D9%86-%D9%88-%D9%85%D9%82%D8%B1%D8%B1%D8%A7%D8%AA-%D8%A8%D8%B1%DA%AF%D8%B4%D8%AA-%DA%A9%D8%A7%D9%84%D8%A7/")
                    )
                )
            }
            holder.itemView.findViewById<TextView>(R.id.Role).setOnClickListener {
                ctx.startActivity(
                    Intent(
                        "android.intent.action.VIEW",
                        Uri.parse("https://store.example/%D9%82%D9%88%D8%A7%D9%86%DB%8C%D9%86-%D9%88-%D9%85%D9%82%D8%B1%D8%B1%D8%A7%D8%AA-%D9%88%D8%A8-%D8%B3%D8%A7%DB%8C%D8%AA/")
                    )
                )
            }
            dataposition2++
        }
    }

    /**
     * Equal to size, so the last position, size - 1, is the social row.
     */
    override fun getItemCount(): Int {
        return this.size
    }

    /**
     * The holders keep no view references; binding looks each view up on itemView every time.
     */
    class MainHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    class SocialHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    class OffHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    class ComingsoonHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * View-type ids: getItemViewType returns them, and onCreateViewHolder and onBindViewHolder
     * switch on them.
     */
    companion object {
        const val MAIN = 1
        const val SOCIAL = 2
        const val DISCOUNT_PRICE = 3
        const val COMMINGSOON = 4


    }

    /**
     * The four list sizes are added up. With one social row, the MAIN rows number data2.size +
     * products.size - 1; the example above gives 1 + 4 - 1 = 4 MAIN rows (positions 0 and 6–8).
     */
    init {
        this.size =
            (comingsoon.size + data2.size) + (discount_price.size + products.size)

    }


}
