/*
 * A contact's name and phone. selected lives outside the constructor, so it is left out of equals
 * and hashCode.
 */
package com.melbebex.android.jxc.supplier.phoneaddress

import java.util.Locale

data class PhoneBean(var contractName: String, var contractPhone: String) {
    var selected = false
    /**
     * Recomputed on each access. A spelling that starts with "z" gives "Z", one that starts with
     * "1" gives "#", and an empty spelling gives "".
     */
    val sectionLetter: String
        get() {
            val spelling = LetterConverter.getInstance().convert(contractName)
            return if (spelling.isEmpty()) {
                ""
            } else {
                val letter = spelling.first().toString().uppercase(Locale.getDefault())
                if (!letter.matches(Regex("[A-Z]"))) "#" else letter
            }
        }
}
