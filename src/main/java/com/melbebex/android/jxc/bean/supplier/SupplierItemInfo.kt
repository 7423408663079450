/*
 * Holds one supplier's details as Gson reads them from JSON, and moves them between Android
 * components as a Parcelable. It also converts to and from the supplier form. The two map methods
 * turn the fields into FormItemControl lists, using the Chinese labels as DisplayName.
 * generateSupplierFromAttrs builds a fresh instance from a map keyed by those same labels, plus
 * separate 省/市/区 name and ID keys. The Parcel constructor and writeToParcel must read and write
 * the fields in exactly the same order. Building the account list clears accountInfo.bank for some
 * payment codes, so that call changes this object.
 */
package com.melbebex.android.jxc.bean.supplier

import android.os.Parcel
import android.os.Parcelable
import com.melbebex.android.jxc.supplier.form.FormItemControl
import com.melbebex.android.jxc.supplier.form.SimpleInputType
import com.google.gson.annotations.SerializedName

/**
 * 供应商详情
 */
data class SupplierItemInfo(
        @SerializedName("id") val id: String? = null,
        @SerializedName("status") var status: Int? = null,

        @SerializedName("address") var address: String? = null,
        @SerializedName("purchaseOrderCount") var purchaseOrderCount: String? = null,
        @SerializedName("purchaseOrderAmount") var purchaseOrderAmount: String? = null,
        @SerializedName("purchaseGoodsCount") var purchaseGoodsCount: String? = null,
        @SerializedName("supplierName") var supplierName: String? = null,
        @SerializedName("shortName") var shortName: String? = null,
        @SerializedName("contactName") var contactName: String? = null,

        @SerializedName("contactPhone") var contactPhone: String? = null,
        @SerializedName("contactTel") var contactTel: String? = null,
        @SerializedName("wechatCode") var wechatCode: String? = null,
        @SerializedName("provinceId") var provinceId: Long? = null,
        @SerializedName("provinceName") var provinceName: String? = null,

        @SerializedName("cityId") var cityId: Long? = null,
        @SerializedName("cityName") var cityName: String? = null,
        @SerializedName("districtId") var districtId: Long? = null,
        @SerializedName("districtName") var districtName: String? = null,
        @SerializedName("detailedAddress") var detailedAddress: String? = null,
        @SerializedName("remarks") var remarks: String? = null,
        @SerializedName("website") var website: String? = null,
        @SerializedName("accountInfo") var accountInfo: AccountInfo? = null
) : Parcelable {
    // Rebuilds the object in the same field order that writeToParcel uses, so adding, removing or
    // reordering a field means changing both places. The nullable Int and Long fields go through
    // readValue and a boxed cast so that a written null comes back as null. A readInt would lose
    // that null and shift every later value.
    constructor(source: Parcel) : this(
            source.readString(),
            source.readValue(Int::class.java.classLoader) as Int?,
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readValue(Long::class.java.classLoader) as Long?,
            source.readString(),
            source.readValue(Long::class.java.classLoader) as Long?,
            source.readString(),
            source.readValue(Long::class.java.classLoader) as Long?,
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readParcelable<AccountInfo>(AccountInfo::class.java.classLoader)
    )

    /**
     * 联系人（联系电话）
     */
    fun getSupplierContact(): String? {
        // Picks one number to show. A non-empty contactPhone wins; otherwise a non-empty
        // contactTel is used; otherwise the result is "". For example, contactPhone null and
        // contactTel "123" gives "123". Null and "" are treated the same way.
        return if (contactPhone.isNullOrEmpty()) {
            if (contactTel.isNullOrEmpty()) {
                ""
            } else {
                contactTel
            }
        } else {
            contactPhone
        }
    }

    /**
     * 联系人（联系电话）
     */
    fun getSupplierContactWithName(): String? {
        // Combines the name with contactPhone only; contactTel is never used here. Name "N" and
        // phone "P" gives "N-P". Name only gives "N", phone only gives "P", and neither gives "".
        return if (contactName.isNullOrEmpty()) {
            if (contactPhone.isNullOrEmpty()) {
                ""
            } else {
                contactPhone
            }
        } else {
            if (contactPhone.isNullOrEmpty()) {
                contactName
            } else {
                "$contactName-$contactPhone"
            }
        }
    }

    // Turns the stored payment code into the label that the 收款方式 option list shows. Codes 1 to 3
    // match DefaultValues in order. Any other code, including null and the -1 that getPayment
    // returns for unknown text, gives "".
    private fun getPaymentValue(payment: Int?): String {
        return when (payment) {
            1 -> "银行卡"
            2 -> {
                // This writes to the shared accountInfo, not to a copy. After
                // mapToAccountInfoControlList runs for payment 2 or 3, the bank is gone from this
                // object, and a later writeToParcel will write it as null.
                accountInfo?.bank = null
                "支付宝"
            }
            3 -> {
                accountInfo?.bank = null
                "微信支付"
            }
            else -> ""
        }
    }

    // Turns the account type code into a label: 1 is personal, 2 is company, and anything else,
    // including null, is "". getPaymentType in the companion does the reverse.
    private fun getPayType(type: Int?): String {
        return when (type) {
            1 -> "个人账户"
            2 -> "公司账户"
            else -> ""
        }
    }

    /**
     * 映射账户信息控件数据
     */
    fun mapToAccountInfoControlList(isEdit: Boolean = false): List<FormItemControl> {
        // listOf evaluates its arguments in order, so the payment item is built first. It calls
        // getPaymentValue, which may clear accountInfo.bank before the bank item reads it. The
        // bank field is therefore shown as "" for 支付宝 and 微信支付. Each DisplayName is also the key
        // generateSupplierFromAttrs reads back.
        return listOf(
                FormItemControl(
                        Type = "多值",
                        IsRead = if (isEdit) "true" else "false",
                        DisplayName = "收款方式",
                        DefaultValueHint = if (isEdit) "未填写" else "选填",
                        DefaultValues = "银行卡,支付宝,微信支付",
                        Value = getPaymentValue(accountInfo?.payment),
                        Validate = "0"
                ),
                FormItemControl(
                        Type = "银行",
                        IsRead = if (isEdit) "true" else "false",
                        DisplayName = "开户银行",
                        DefaultValueHint = if (isEdit) "未填写" else "选填",
                        Value = accountInfo?.bank ?: "",
                        Validate = "0"
                ),
                FormItemControl(
                        Type = "多值",
                        IsRead = if (isEdit) "true" else "false",
                        DisplayName = "账户类型",
                        DefaultValueHint = if (isEdit) "未填写" else "选填",
                        DefaultValues = "个人账户,公司账户",
                        Value = getPayType(accountInfo?.type),
                        Validate = "0"
                ),
                FormItemControl(
                        Type = "文本",
                        IsRead = if (isEdit) "true" else "false",
                        DisplayName = "收款人",
                        DefaultValueHint = if (isEdit) "未填写" else "选填",
                        Value = accountInfo?.payee ?: "",
                        Validate = "0",
                        MaxLength = 10
                ),
                FormItemControl(
                        Type = "文本",
                        IsRead = if (isEdit) "true" else "false",
                        DisplayName = "收款人手机号",
                        DefaultValueHint = if (isEdit) "未填写" else "选填",
                        Value = accountInfo?.payeePhone ?: "",
                        Validate = "0",
                        MaxLength = 11,
                        ValidateRule = SimpleInputType.Phone.name
                ),
                FormItemControl(
                        Type = "文本",
                        IsRead = if (isEdit) "true" else "false",
                        DisplayName = "收款账号",
                        DefaultValueHint = if (isEdit) "未填写" else "选填",
                        Value = accountInfo?.payeeAccount ?: "",
                        Validate = "0",
                        MaxLength = 30
                ),
                FormItemControl(
                        Type = "文本",
                        IsRead = if (isEdit) "true" else "false",
                        DisplayName = "其他信息",
                        DefaultValueHint = if (isEdit) "未填写" else "选填",
                        Value = accountInfo?.payeeInformation ?: "",
                        Validate = "0",
                        MaxLength = 50
                )
        )
    }

    /**
     * 映射基础信息控件数据
     */
    fun mapToBaseInfoControlList(isEdit: Boolean = false): List<FormItemControl> {
        // Only the full name and short name are required. Their hint stays the same whether or not
        // the form is in edit mode. Each DisplayName is the key that generateSupplierFromAttrs
        // reads back.
        return listOf(
                FormItemControl(
                        Type = "文本",
                        IsRead = if (isEdit) "true" else "false",
                        DisplayName = "供应商全称",
                        DefaultValueHint = "请输入供应商全称",
                        Value = supplierName ?: "",
                        Validate = "1",
                        MaxLength = 20
                ),
                FormItemControl(
                        Type = "文本",
                        IsRead = if (isEdit) "true" else "false",
                        DisplayName = "供应商简称",
                        DefaultValueHint = "请输入供应商简称",
                        Value = shortName ?: "",
                        Validate = "1",
                        MaxLength = 6
                ),
                FormItemControl(
                        Type = "文本",
                        IsRead = if (isEdit) "true" else "false",
                        DisplayName = "联系人",
                        DefaultValueHint = if (isEdit) "未填写" else "选填",
                        Value = contactName ?: "",
                        Validate = "0",
                        MaxLength = 10
                ),
                FormItemControl(
                        Type = "文本",
                        IsRead = if (isEdit) "true" else "false",
                        DisplayName = "手机号",
                        DefaultValueHint = if (isEdit) "未填写" else "选填",
                        Value = contactPhone ?: "",
                        Validate = "0",
                        MaxLength = 11,
                        ValidateRule = SimpleInputType.Phone.name
                ),
                FormItemControl(
                        Type = "文本",
                        IsRead = if (isEdit) "true" else "false",
                        DisplayName = "电话",
                        DefaultValueHint = if (isEdit) "未填写" else "选填",
                        Value = contactTel ?: "",
                        Validate = "0",
                        MaxLength = 12,
                        ValidateRule = SimpleInputType.Phone.name
                ),
                FormItemControl(
                        Type = "文本",
                        IsRead = if (isEdit) "true" else "false",
                        DisplayName = "微信号",
                        DefaultValueHint = if (isEdit) "未填写" else "选填",
                        Value = wechatCode ?: "",
                        Validate = "0",
                        MaxLength = 30,
                        ValidateRule = SimpleInputType.WeChat.name
                ),
                FormItemControl(
                        Type = "地址",
                        IsRead = if (isEdit) "true" else "false",
                        DisplayName = "供应商地址",
                        DefaultValueHint = if (isEdit) "未填写" else "选填",
                        Value = getAddressValue(provinceName, cityName, districtName),
                        Validate = "0"
                ),
                FormItemControl(
                        Type = "文本",
                        IsRead = if (isEdit) "true" else "false",
                        DisplayName = "详细地址",
                        DefaultValueHint = if (isEdit) "未填写" else "选填",
                        Value = detailedAddress ?: "",
                        Validate = "0",
                        MaxLength = 30
                ),
                FormItemControl(
                        Type = "文本",
                        IsRead = if (isEdit) "true" else "false",
                        DisplayName = "网址",
                        DefaultValueHint = if (isEdit) "未填写" else "选填",
                        Value = website ?: "",
                        Validate = "0",
                        MaxLength = 50
                ),
                FormItemControl(
                        Type = "文本",
                        IsRead = if (isEdit) "true" else "false",
                        DisplayName = "备注信息",
                        DefaultValueHint = if (isEdit) "未填写" else "选填",
                        Value = remarks ?: "",
                        Validate = "0",
                        MaxLength = 1000
                )
        )
    }

    // Shows the region only when all three parts are present, joined by single spaces. If any part
    // is null or empty, the whole value is "", so "A", "B", null also gives "". The IDs are not
    // used here.
    private fun getAddressValue(province: String?, city: String?, district: String?): String {
        return if (province.isNullOrEmpty() || city.isNullOrEmpty() || district.isNullOrEmpty()) {
            ""
        } else {
            "$province $city $district"
        }
    }

    // Returns 0 because no file descriptors are written into the parcel.
    override fun describeContents(): Int = 0

    // The field order here is the contract that the Parcel constructor reads back. writeValue is
    // used for the boxed Int and Long fields so that null is kept, and writeString also accepts
    // null.
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(id)
        writeValue(status)
        writeString(address)
        writeString(purchaseOrderCount)
        writeString(purchaseOrderAmount)
        writeString(purchaseGoodsCount)
        writeString(supplierName)
        writeString(shortName)
        writeString(contactName)
        writeString(contactPhone)
        writeString(contactTel)
        writeString(wechatCode)
        writeValue(provinceId)
        writeString(provinceName)
        writeValue(cityId)
        writeString(cityName)
        writeValue(districtId)
        writeString(districtName)
        writeString(detailedAddress)
        writeString(remarks)
        writeString(website)
        // Writes the nested account with no flags. The constructor reads it back with
        // readParcelable and AccountInfo's class loader, so AccountInfo must itself be Parcelable.
        writeParcelable(accountInfo, 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SupplierItemInfo> = object : Parcelable.Creator<SupplierItemInfo> {
            override fun createFromParcel(source: Parcel): SupplierItemInfo = SupplierItemInfo(source)
            // Returns an array of nulls of the given size, as the Parcelable.Creator contract
            // expects.
            override fun newArray(size: Int): Array<SupplierItemInfo?> = arrayOfNulls(size)
        }

        /**
         * Builds a new supplier from form values keyed by label. A missing key gives null. Each
         * cast needs the value to be exactly a String, or a Long for the three ID keys; an Int or
         * any other type there throws ClassCastException. id, status, address and the purchase
         * statistics are never set, so they stay null. accountInfo is always set to a new
         * AccountInfo, even when none of the account keys are present.
         */
        fun generateSupplierFromAttrs(supplierData: Map<String, Any?>): SupplierItemInfo {
            return SupplierItemInfo().run {

                // These keys match the DisplayName values of mapToBaseInfoControlList. That list,
                // however, gives one combined 供应商地址 entry, while here the address comes from the
                // separate 省, 市 and 区 keys and their ID keys.
                supplierName = supplierData["供应商全称"] as String?
                shortName = supplierData["供应商简称"] as String?
                contactName = supplierData["联系人"] as String?
                contactPhone = supplierData["手机号"] as String?
                contactTel = supplierData["电话"] as String?
                wechatCode = supplierData["微信号"] as String?
                provinceName = supplierData["省"] as String?
                provinceId = supplierData["省ID"] as Long?
                cityName = supplierData["市"] as String?
                cityId = supplierData["市ID"] as Long?
                districtName = supplierData["区"] as String?
                districtId = supplierData["区ID"] as Long?
                detailedAddress = supplierData["详细地址"] as String?
                website = supplierData["网址"] as String?
                remarks = supplierData["备注信息"] as String?

                accountInfo = AccountInfo().apply {
                    // The label is turned back into a code with getPayment. A missing or null
                    // label skips the call and leaves payment null. Any text that is not one of
                    // the three labels becomes -1. getPaymentValue shows -1 as "", so the field
                    // reads as empty after a round trip.
                    payment = (supplierData["收款方式"] as String?)?.getPayment()
                    // The bank is stored as given, whatever payment method was chosen. No clearing
                    // happens here for 支付宝 or 微信支付.
                    bank = supplierData["开户银行"] as String?
                    type = (supplierData["账户类型"] as String?)?.getPaymentType()
                    // The payee fields are copied straight across. Their length limits and phone
                    // check come from the MaxLength and ValidateRule settings in
                    // mapToAccountInfoControlList, not from this code.
                    payee = supplierData["收款人"] as String?
                    payeePhone = supplierData["收款人手机号"] as String?
                    payeeAccount = supplierData["收款账号"] as String?
                    payeeInformation = supplierData["其他信息"] as String?
                }
                // run returns the value of its last expression, so this hands back the filled-in
                // instance.
                this
            }
        }

        /**
         * Reverses getPaymentValue for its three labels. Any other string, including "", maps to
         * -1 instead of null.
         */
        private fun String.getPayment(): Int {
            return when (this) {
                "银行卡" -> 1
                "支付宝" -> 2
                "微信支付" -> 3
                else -> -1
            }
        }

        /**
         * Reverses getPayType for its two labels. Unknown text, including "", gives -1, and
         * getPayType shows that as "".
         */
        private fun String.getPaymentType(): Int {
            return when (this) {
                "个人账户" -> 1
                "公司账户" -> 2
                else -> -1
            }
        }
    }
}
