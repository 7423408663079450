package com.melbebex.android.jxc.supplier.form

import java.util.Locale

data class FormItemControl(
    // 表单项类型，如 "文本"、"多值"、"地址"
    var Type: String = "",
    var IsRead: String = "false",
    var DisplayName: String = "",
    var DefaultValueHint: String = "",
    var DefaultValues: String = "",
    var Value: String = "",// 如果设置，就用这个值。取值顺序：Value->DefaultValueHint
    // "1" 为必填，其他为非必填
    var Validate: String = "0",
    var MaxLength: Int = 0,
    var ValidateRule:String = SimpleInputType.Text.name,
    var Tag: String = ""
) {
    /**
     * The supplier form's field lists (SupplierForm) build controls by position (type, read-only, label,
     * hint) and name the rest isChecked (Validate), limitSize (MaxLength), simpleInputType (ValidateRule)
     * and options (DefaultValues, comma-separated); a null read-only flag means editable.
     */
    constructor(type: String, isRead: String?, displayName: String, hint: String, isChecked: String = "0",
                limitSize: Int = 0, simpleInputType: String = SimpleInputType.Text.name, options: String = "") :
            this(Type = type, IsRead = isRead ?: "false", DisplayName = displayName, DefaultValueHint = hint,
                    DefaultValues = options, Validate = isChecked, MaxLength = limitSize, ValidateRule = simpleInputType)

    /**
     * The check ignores case, so "TRUE" means read-only. Anything else, such as "1", means
     * editable.
     */
    fun isRead() = "true" == IsRead.lowercase(Locale.getDefault())
}
