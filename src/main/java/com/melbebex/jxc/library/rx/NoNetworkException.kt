package com.melbebex.jxc.library.rx

/**
 * Description：没有网络
 */
class NoNetworkException : Exception()
