package com.melbebex.android.jxc

import com.google.gson.reflect.TypeToken as TypeTokenBase

class StringListToken : TypeTokenBase<List<String?>?>()
