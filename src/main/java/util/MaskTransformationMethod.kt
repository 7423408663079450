package util

import android.text.method.ReplacementTransformationMethod

/** Shows every character of a TextView as "*" (the hidden sales figures); the text itself is kept. */
class MaskTransformationMethod : ReplacementTransformationMethod() {

    private val digits = charArrayOf('0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '.', ',', '-', '+', '¥', '￥')

    override fun getOriginal(): CharArray = digits

    override fun getReplacement(): CharArray = CharArray(digits.size) { '*' }
}
