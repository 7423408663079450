/*
 * Carries the generic type of a nullable list of nullable strings for Gson.
 */
package com.melbebex.android.jxc

import com.google.gson.reflect.TypeToken

class StringListToken : TypeToken<List<String?>?>()
