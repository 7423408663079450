package com.melbebex.android.jxc.supplier.form.view

/**
 * A form row exposes its label as the key and its content as the value.
 */
interface FormItemView {
    fun getKey(): String
    fun getValue(): String
    fun getItemTag(): Any?
    fun setVisibility(isVisible: Boolean)

    /**
     * The listener receives the pair of key and new value.
     */
    fun setOnValueChange(block: (Pair<String, String>) -> Unit)
}

/** The screens read a row's label, content and tag as properties. */
val FormItemView.key: String get() = getKey()
val FormItemView.value: String get() = getValue()
val FormItemView.itemTag: Any? get() = getItemTag()
