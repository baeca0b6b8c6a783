/*
 * Wraps one shared Gson instance, with a StringAdapterFactory registered, for converting objects
 * and lists.
 */
package com.zalrevio.util

import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonParser

object JsonUtil {
  val gson: Gson = GsonBuilder().registerTypeAdapterFactory(StringAdapterFactory()).create()

  fun <T> fromJson(
    json: String?,
    clz: Class<T>,
  ): T {
    return gson.fromJson(json, clz)
  }

  fun toJson(any: Any): String {
    return gson.toJson(any)
  }

  fun <T> jsonToList(
    json: String?,
    cls: Class<T>,
  ): List<T> {
    val list = ArrayList<T>()
    try {
      // Null, empty or "[]" input returns an empty list; any parse or conversion failure is
      // swallowed, keeping elements converted before it.
      if (json == null || TextUtils.isEmpty(json) || "[]" == json) {
        return list
      }
      val jsonArray = JsonParser().parse(json).asJsonArray
      for (jsonElement in jsonArray) {
        list.add(gson.fromJson(jsonElement, cls))
      }
    } catch (e: Exception) {
    }

    return list
  }
}
