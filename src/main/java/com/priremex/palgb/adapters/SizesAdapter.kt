/*
 * Shows size labels as a selectable list in which rowIndex marks the one highlighted row. The pos
 * map flags unavailable sizes by position, and a flagged label is drawn in a separate color.
 * Tapping an available size passes its label to the size callback, stores the selection and
 * redraws every row. Tapping an unavailable one only shows a toast.
 */
package com.priremex.palgb.adapters

import android.content.Context
import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.priremex.palgb.R

class SizesAdapter(val ctx: Context,
                   val data: List<CharSequence>,
                   private var pos: Map<String, String>,
                   val size: (text: String) -> Unit)
    : RecyclerView.Adapter<SizesAdapter.ViewHolder>() {

    /**
     * -1 means no size is selected yet, so no row matches and every row is drawn unselected.
     */
    private var rowIndex = -1

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        val v = viewHolder.itemView
        v.findViewById<TextView>(R.id.tvSize).text = data[position]
        /**
         * Each bind sets both the selected and unselected styles, so a recycled view never keeps a
         * stale highlight.
         */
        if (rowIndex == position) {
            v.findViewById<LinearLayout>(R.id.back).background = ctx.resources.getDrawable(R.drawable.shap_sized)
            v.findViewById<TextView>(R.id.tvSize).setTextColor(Color.parseColor("#ffffff"))
        } else {
            v.findViewById<LinearLayout>(R.id.back).background = ctx.resources.getDrawable(R.drawable.shap_size)
            v.findViewById<TextView>(R.id.tvSize).setTextColor(Color.parseColor("#848484"))
        }

        // Sizes listed in pos are unavailable
        if (position.toString() == pos.get(position.toString())) {

            v.findViewById<TextView>(R.id.tvSize).setTextColor(Color.parseColor("#ff0000"))
            // The tag carries availability to the click handler below.
            v.findViewById<TextView>(R.id.tvSize).tag = "false"
        } else {
            v.findViewById<TextView>(R.id.tvSize).tag = "true"
        }
        v.findViewById<TextView>(R.id.tvSize).setOnClickListener {

        }
        /**
         * The listener captures the position from this bind; the full redraw below rebinds every
         * row, which sets fresh listeners.
         */
        v.findViewById<TextView>(R.id.tvSize).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (v.findViewById<TextView>(R.id.tvSize).tag != "false") {
                    size.invoke(data[position].toString())
                    rowIndex = position
                    // Rebinding every row lets the previously selected size lose its highlight.
                    notifyDataSetChanged()
                } else {
                    Toast.makeText(ctx, "این سایز موجود نمیباشد", Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    override fun onCreateViewHolder(parent: ViewGroup, position: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.sizes_row, parent, false))
    }

    override fun getItemCount(): Int {
        return data.size
    }
}
