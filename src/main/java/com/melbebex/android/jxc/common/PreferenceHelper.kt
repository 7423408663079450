/*
 * Stores simple key-value settings in the app's default SharedPreferences. The preferences are
 * loaded lazily from the application context on the first read or write. Writes use apply, so the
 * in-memory value changes at once and the disk write happens in the background.
 */
package com.melbebex.android.jxc.common

import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.melbebex.android.jxc.application.JXCApplication

/**
 * 数据持久化管理
 */
object PreferenceHelper {

    private var sharedPreferences: SharedPreferences? = null

    fun putBoolean(key: String, value: Boolean) {
        if (sharedPreferences == null) {
            initPreferences()
        }
        sharedPreferences!!.edit().putBoolean(key, value).apply()
    }

    fun putString(key: String, value: String) {
        if (sharedPreferences == null) {
            initPreferences()
        }
        sharedPreferences!!.edit().putString(key, value).apply()
    }

    fun putInt(key: String, value: Int) {
        if (sharedPreferences == null) {
            initPreferences()
        }
        sharedPreferences!!.edit().putInt(key, value).apply()
    }

    /**
     * This getter and the others return a default for a missing key: an empty string, 0 or false.
     * An absent key therefore looks the same as a key stored with that value.
     */
    fun getString(key: String): String {
        if (sharedPreferences == null) {
            initPreferences()
        }
        return sharedPreferences!!.getString(key, "") ?: ""
    }

    fun getInt(key: String): Int {
        if (sharedPreferences == null) {
            initPreferences()
        }
        return sharedPreferences!!.getInt(key, 0)
    }

    fun getBoolean(key: String): Boolean {
        if (sharedPreferences == null) {
            initPreferences()
        }
        return sharedPreferences!!.getBoolean(key, false)
    }

    private fun initPreferences() {
        if (sharedPreferences == null) {
            sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(JXCApplication.getAppContext())
        }
    }
}
