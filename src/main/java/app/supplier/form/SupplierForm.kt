/*
 * Defines the supplier form. validate checks a map of entered values keyed by field label, and the
 * two builders list the FormItemControl entries for the supplier details and the payment details.
 * For each label that validate length-checks, the item's limitSize equals the upper bound validate
 * enforces, for example 20 for 供应商全称 and 30 for 收款账号. 网址, 电话 and 微信号 are bounded only by
 * limitSize. The builders return a new list on every call and keep no state.
 */
package app.supplier.form

import com.melbebex.android.jxc.common.isPhoneNumber
import com.melbebex.android.jxc.supplier.form.FormItemControl
import com.melbebex.android.jxc.supplier.form.SimpleInputType

/**
 * Holds only companion functions, so callers use SupplierForm.validate and the builders without
 * creating an instance.
 */
class SupplierForm {
    companion object {
        /**
         * 校验供应商表单数据
         */
        fun validate(data: Map<String, Any?>): String {
            // Checks run in a fixed order, and the first failing rule's message is returned, so
            // only one problem is reported at a time. A key that is absent or maps to null skips
            // its check entirely.
            data["供应商全称"]?.let {
                // A value that is present but not a String makes this cast throw
                // ClassCastException instead of returning a message; the same holds for every
                // field below.
                val value = it as String
                // Unlike the optional fields, an empty name is not exempt: length 0 is below 2, so
                // "" fails. "ab" and a 20-character name pass, and 21 characters fail.
                if (value.length < 2 || value.length > 20) {
                    return "供应商全称需输入2-20个字"
                }
            }

            data["供应商简称"]?.let {
                val value = it as String
                // Same rule with a 2–6 window. These two names are also the only items built with
                // isChecked = "1".
                if (value.length < 2 || value.length > 6) {
                    return "供应商简称需输入2-6个字"
                }
            }

            data["联系人"]?.let {
                val value = it as String
                // The field is optional, so an empty contact passes, but a one-character value
                // fails.
                if (value.isNotEmpty() && (value.length < 2 || value.length > 10)) {
                    return "联系人仅支持2-10个字"
                }
            }

            data["手机号"]?.let {
                val value = it as String
                // Format checking is left entirely to isPhoneNumber, and only a non-empty value is
                // checked.
                if (value.isNotEmpty() && !(value.isPhoneNumber())) {
                    return "输入的手机号码不合法"
                }
            }

            // 仅要求为字符串，不校验内容
            data["电话"]?.let {
                it as String
            }

            // 仅要求为字符串，不校验内容
            data["微信号"]?.let {
                it as String
            }

            data["详细地址"]?.let {
                val value = it as String
                // Example: a 4-character value fails, 5 passes, and 31 fails. The separate 供应商地址
                // item from getSupplierFields has no check here.
                if (value.isNotEmpty() && (value.length < 5 || value.length > 30)) {
                    return "详细地址仅支持5-30个字"
                }
            }

            // 仅要求为字符串，不校验内容
            data["网址"]?.let {
                it as String
            }

            data["备注信息"]?.let {
                val value = it as String
                // Only an upper bound applies: 1000 characters pass and 1001 fail.
                if (value.isNotEmpty() && value.length > 1000) {
                    return "备注信息最多支持1000个字"
                }
            }

            data["收款人"]?.let {
                val value = it as String
                // 收款人 through 其他信息 come from getPaymentFields, so a single call covers labels from
                // both builders.
                if (value.isNotEmpty() && value.length > 10) {
                    return "收款人仅支持0-10个字"
                }
            }

            data["收款人手机号"]?.let {
                val value = it as String
                if (value.isNotEmpty() && !(value.isPhoneNumber())) {
                    return "输入的收款人手机号不合法"
                }
            }

            data["收款账号"]?.let {
                val value = it as String
                if (value.isNotEmpty() && value.length > 30) {
                    return "收款账号仅支持0-30个字"
                }
            }

            data["其他信息"]?.let {
                val value = it as String
                if (value.isNotEmpty() && value.length > 50) {
                    return "其他信息仅支持0-50个字"
                }
            }
            // An empty string means every present value passed; callers must test for emptiness,
            // not null.
            return ""
        }

        /**
         * 获取供应商表单数据
         */
        fun getSupplierFields(): List<FormItemControl> = listOf(
                FormItemControl("文本",
                        null,
                        "供应商全称",
                        "请输入供应商全称",
                        isChecked = "1",
                        limitSize = 20
                ),
                FormItemControl("文本",
                        null,
                        "供应商简称",
                        "请输入供应商简称",
                        isChecked = "1",
                        limitSize = 6
                ),
                FormItemControl("文本",
                        null,
                        "联系人",
                        "选填",
                        isChecked = "0",
                        limitSize = 10),
                FormItemControl("文本",
                        null,
                        "手机号",
                        "选填",
                        isChecked = "0",
                        limitSize = 11,
                        simpleInputType = SimpleInputType.Phone.name),
                FormItemControl("文本",
                        null,
                        "电话",
                        "选填",
                        isChecked = "0",
                        limitSize = 12,
                        simpleInputType = SimpleInputType.Phone.name),
                FormItemControl("文本",
                        null,
                        "微信号",
                        "选填",
                        isChecked = "0",
                        limitSize = 30,
                        simpleInputType = SimpleInputType.WeChat.name),
                FormItemControl("地址",
                        null,
                        "供应商地址",
                        "选填",
                        isChecked = "0"),
                FormItemControl("文本",
                        null,
                        "详细地址",
                        "选填",
                        isChecked = "0",
                        limitSize = 30),
                FormItemControl("文本",
                        null,
                        "网址",
                        "选填",
                        isChecked = "0",
                        limitSize = 50),
                FormItemControl("文本",
                        null,
                        "备注信息",
                        "选填",
                        isChecked = "0",
                        limitSize = 1000)
        )

        /**
         * 获取收款机构信息表单项目
         */
        fun getPaymentFields(): List<FormItemControl> = listOf(
                FormItemControl("多值",
                        null,
                        "收款方式",
                        "选填",
                        options = "银行卡,支付宝,微信支付",
                        isChecked = "0"),
                FormItemControl("银行",
                        null,
                        "开户银行",
                        "选填",
                        isChecked = "0"),
                FormItemControl("多值",
                        null,
                        "账户类型",
                        "选填",
                        options = "个人账户,公司账户",
                        isChecked = "0"),
                FormItemControl("文本",
                        null,
                        "收款人",
                        "选填",
                        isChecked = "0",
                        limitSize = 10),
                FormItemControl("文本",
                        null,
                        "收款人手机号",
                        "选填",
                        isChecked = "0",
                        simpleInputType = SimpleInputType.Phone.name,
                        limitSize = 11),
                FormItemControl("文本",
                        null,
                        "收款账号",
                        "选填",
                        isChecked = "0",
                        limitSize = 30),
                FormItemControl("文本",
                        null,
                        "其他信息",
                        "选填",
                        isChecked = "0",
                        limitSize = 50)
        )
    }
}
