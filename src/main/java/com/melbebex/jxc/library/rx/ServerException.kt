package com.melbebex.jxc.library.rx

/**
 * Description：服务异常
 */
data class ServerException(var errorCode: Int?, var errorMessage: String?) : Exception()
