/*
 * Unchecked exception carrying only a description message, visible inside this module.
 */
package com.melbebex.jxc.library.retrofit

internal class InvalidUrlException(description: String) : RuntimeException(description)
