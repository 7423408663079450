/*
 * Holds the fields of an update check, mostly integer codes and strings plus a nested VersionInfo,
 * each annotated with a key that matches its own name.
 */
package com.melbebex.jxcapp.jxc.bean

import e.g.b.q.c_2

data class UpdateInfo(
    @c_2("goUpdate")
    val goUpdate: Int? = null,
    @c_2("uploadUlr")
    val uploadUlr: String? = null,
    @c_2("versionInfo")
    val versionInfo: VersionInfo? = null,
    @c_2("isTips")
    val isTips: Int? = null,
    @c_2("isForce")
    val isForce: Int? = null,
    @c_2("webResourceStatus")
    val webResourceStatus: Int? = null,
    @c_2("webResourceMillis")
    val webResourceMillis: String? = null

)
