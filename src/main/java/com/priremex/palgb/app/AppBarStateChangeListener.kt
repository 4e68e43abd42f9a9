/*
 * Turns the app bar's vertical offset into one of three states and calls onStateChanged only when
 * the state differs from the last one reported. Subclasses supply onStateChanged.
 */
package com.priremex.palgb.app

import android.support.design.widget.AppBarLayout

/**
 * Reports EXPANDED, COLLAPSED or IDLE (in between), and only when the state changes.
 */
abstract class AppBarStateChangeListener : AppBarLayout.OnOffsetChangedListener {

    enum class State {
        EXPANDED,
        COLLAPSED,
        IDLE
    }

    /**
     * Because it starts at IDLE, a bar first seen fully expanded or collapsed triggers a call, but
     * one first seen in between does not.
     */
    private var currentState = State.IDLE

    override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
        val state = when {
            verticalOffset == 0 -> State.EXPANDED
            // Offsets are zero or negative: with a scroll range of 300, -300 gives COLLAPSED and
            // -150 gives IDLE.
            Math.abs(verticalOffset) >= appBarLayout.totalScrollRange -> State.COLLAPSED
            else -> State.IDLE
        }
        if (state != currentState) {
            currentState = state
            onStateChanged(appBarLayout, state)
        }
    }

    abstract fun onStateChanged(appBarLayout: AppBarLayout, state: State)
}
