/*
 * Declares file-private param1 and param2 argument key constants only.
 */
@file:JvmName("ProfileFragmentKt")

package com.priremex.palgb.fragment

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
