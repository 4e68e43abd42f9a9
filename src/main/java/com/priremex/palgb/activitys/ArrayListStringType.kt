/*
 * Gives Gson the full ArrayList<String> type, which generic erasure would otherwise hide.
 */
package com.priremex.palgb.activitys

import com.google.gson.reflect.TypeToken

internal class ArrayListStringType : TypeToken<ArrayList<String>>()
