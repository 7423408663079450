/*
 * Pairs a boolean flag with an integer type.
 */
package com.melbebex.jxcapp.jxc.bean

data class PermissionBean(var boolean: Boolean,
                          var type: Int
                          )
