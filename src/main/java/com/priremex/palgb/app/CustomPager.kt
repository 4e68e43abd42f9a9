/*
 * A ViewPager that adds nothing; the two constructors let it be built from code and from layout
 * XML.
 */
package com.priremex.palgb.app

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet

class CustomPager : ViewPager {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
}
