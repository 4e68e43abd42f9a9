/*
 * Feeds a two-level list from one list of countries: groups and their rows come from the list
 * itself, while child counts and rows come from each country's al_state list. Both are read by
 * index on every call, and ids are plain positions.
 */
package com.priremex.palgb.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.TextView

import com.priremex.palgb.R
import com.priremex.palgb.models.ModelCountry

/**
 * Drawer menu: each ModelCountry is a group showing str_country, its al_state dishes are the
 * children showing str_name.
 */
class CountryAdapter(private val ctx: Context, private val list: ArrayList<ModelCountry>) : BaseExpandableListAdapter() {

    override fun getGroupCount(): Int {
        return list.size
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        // A null al_state counts as zero children, so that group has nothing to expand.
        return list[groupPosition].al_state?.size ?: 0
    }

    override fun getGroup(groupPosition: Int): Any {
        return list[groupPosition]
    }

    override fun getChild(groupPosition: Int, childPosition: Int): Any {
        // The list asks only for children it has counted, so a null al_state reports zero above
        // and this line is not reached for it.
        return list[groupPosition].al_state!![childPosition]
    }

    /**
     * Ids are positions and move when items are added or removed, which is why hasStableIds
     * returns false.
     */
    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    override fun hasStableIds(): Boolean {
        return false
    }

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup?): View {
        // A recycled row is reused and only its text is reset; a new row is inflated without
        // attaching it to the parent, because the list attaches the returned view itself.
        val view = convertView ?: LayoutInflater.from(ctx).inflate(R.layout.drawer_group_row, parent, false)
        view.findViewById<TextView>(R.id.txtGroupName).text = list[groupPosition].str_country
        return view
    }

    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup?): View {
        val view = convertView ?: LayoutInflater.from(ctx).inflate(R.layout.drawer_child_row, parent, false)
        // Same reuse as the group row, with the text taken from the dish's str_name.
        view.findViewById<TextView>(R.id.txtChildName).text = list[groupPosition].al_state!![childPosition].str_name
        return view
    }

    /**
     * Every child row is selectable, so the list delivers child clicks.
     */
    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return true
    }
}
