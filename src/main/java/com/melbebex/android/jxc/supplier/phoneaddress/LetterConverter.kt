package com.melbebex.android.jxc.supplier.phoneaddress

import android.icu.text.Transliterator

/**
 * Spells a contact name in Latin letters (Chinese characters by their pinyin), so PhoneBean can file
 * the contact under its first letter. A name the platform cannot transliterate is returned as it is.
 */
class LetterConverter private constructor() {

    fun convert(text: String): String = try {
        Transliterator.getInstance("Han-Latin; Latin-ASCII").transliterate(text)
    } catch (e: RuntimeException) {
        text
    }

    companion object {
        private val INSTANCE = LetterConverter()

        fun getInstance(): LetterConverter = INSTANCE
    }
}
