package com.melbebex.android.jxc

import typetoken.TypeTokenBase

class StringListToken : TypeTokenBase<List<String?>?>()
