/*
 * Declares file-level argument key constants matching the strings that newInstance uses.
 */
@file:JvmName("RenomaFragmentKt")

package com.priremex.palgb.fragment.tabsBrands

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
