/*
 * Holds one supplier record that Gson fills from JSON fields and Android passes between components
 * as a Parcelable. The same record is turned into two lists of form controls for editing: base
 * details and payment account details. Entered values come back as a map keyed by control names
 * and are rebuilt into a new instance. The account controls' names all match keys read by
 * generateSupplierFromAttrs, and most base ones do. Payment method and account type are stored as
 * int codes and shown as text labels, with helpers converting both ways. The Parcel read order in
 * the secondary constructor must stay in step with writeToParcel.
 */
package com.melbebex.jxcapp.jxc.bean.supplier

import android.os.Parcel
import android.os.Parcelable

import com.melbebex.jxcapp.jxc.supplier.form.SimpleInputType

import com.app.common.widget.form.bean.FormItemInfo
import com.google.gson.annotations.SerializedName

/**
 * Des：供应商列表
 */
data class SupplierItemInfo(
    @SerializedName("id")
    val id: String? = null,
    @SerializedName("status")
    var status:Int?=null,
    @SerializedName("address")
    var address:String?=null,
    @SerializedName("purchaseOrderCount")
    var purchaseOrderCount:String?=null,
    @SerializedName("purchaseOrderAmount")
    var purchaseOrderAmount:String?=null,
    @SerializedName("purchaseGoodsCount")
    var purchaseGoodsCount:String?=null,
    @SerializedName("supplierName")
    var supplierName: String? = null,

    @SerializedName("shortName")
    var shortName: String? = null,
    @SerializedName("contactName")
    var contactName: String? = null,
    @SerializedName("contactPhone")
    var contactPhone: String? = null,
    @SerializedName("contactTel")
    var contactTel: String? = null,
    @SerializedName("wechatCode")
    var wechatCode: String? = null,
    @SerializedName("provinceId")
    var provinceId: Long? = null,
    @SerializedName("provinceName")
    var provinceName: String? = null,
    @SerializedName("cityId")
    var cityId: Long? = null,
    @SerializedName("cityName")
    var cityName: String? = null,
    @SerializedName("districtId")
    var districtId: Long? = null,
    @SerializedName("districtName")
    var districtName: String? = null,
    @SerializedName("detailedAddress")
    var detailedAddress: String? = null,
    @SerializedName("remarks")
    var remarks: String? = null,
    @SerializedName("website")
    var website: String? = null,
    @SerializedName("accountInfo")
    var accountInfo: AccountInfo? = null

) : Parcelable {

    // Holds the Parcelable creator plus the factory that rebuilds a supplier from submitted form
    // values and its two label-to-code helpers.
    companion object {
        /**
         * Exposes CREATOR as a static Java field, which is where the Android Parcelable machinery
         * looks for it.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<SupplierItemInfo> = object : Parcelable.Creator<SupplierItemInfo> {
            // Delegates to the Parcel constructor, which reads fields in the exact order
            // writeToParcel wrote them.
            override fun createFromParcel(source: Parcel): SupplierItemInfo = SupplierItemInfo(source)
            override fun newArray(size: Int): Array<SupplierItemInfo?> = arrayOfNulls(size)
        }

        /**
         * Every map value must be absent, a String, or a Long for the three ID keys; any other
         * type makes its cast throw. Absent keys leave the field null. id, status, address and the
         * purchase counts are never set here. accountInfo is always a fresh AccountInfo, even when
         * no account keys are present.
         */
        fun generateSupplierFromAttrs(map: Map<String, Any>): SupplierItemInfo {
            return SupplierItemInfo().apply {
                // Keys are form control names, so a renamed control silently leaves its field
                // null.
                supplierName = map["供应商全称"] as String?
                shortName = map["供应商简称"] as String?
                contactName = map["联系人"] as String?
                contactPhone = map["手机号"] as String?
                contactTel = map["电话"] as String?
                wechatCode = map["微信号"] as String?
                provinceName = map["省"] as String?
                provinceId = map["省ID"] as Long?
                cityName = map["市"] as String?
                cityId = map["市ID"] as Long?
                districtName = map["区"] as String?
                districtId = map["区ID"] as Long?
                detailedAddress = map["详细地址"] as String?
                website = map["网址"] as String?
                remarks = map["备注信息"] as String?
                accountInfo = AccountInfo().apply {
                    // Turns the selected label into its int code. A missing label keeps payment
                    // null, and an unrecognised one stores -1.
                    payment = (map["收款方式"]  as String?)?.let { getPayment(it) }
                    // The bank is read whatever payment method was chosen; clearing it for
                    // non-card methods only happens in getPaymentValue.
                    bank = map["开户银行"] as String?
                    type = (map["账户类型"] as String?)?.let { getPaymentType(it) }
                    // Account type above uses the same scheme as payment: null if absent, -1 if
                    // the label is unknown.
                    payee = map["收款人"] as String?
                    payeePhone = map["收款人手机号"] as String?
                    payeeAccount = map["收款账号"] as String?
                    payeeInformation = map["其他信息"] as String?
                }
            }
        }


        /**
         * 将收款输入与控件信息的值转换一致
         */
        private fun getPayment(it: String): Int {
            // Inverse of getPaymentValue: for example "支付宝" gives 2, which getPaymentValue turns
            // back into "支付宝".
            return when (it) {
                "银行卡" -> 1
                "支付宝" -> 2
                "微信支付" -> 3
                else -> -1
            }
        }

        /**
         * Inverse of getPayType: "公司账户" gives 2. Any other text, including an empty string, gives
         * -1.
         */
        private fun getPaymentType(it: String): Int {
            return when (it) {
                "个人账户" -> 1
                "公司账户" -> 2
                else -> -1
            }

        }


    }

    // Reads in the primary constructor's parameter order. Nullable Int and Long values use
    // readValue so that a written null comes back as null and not as 0.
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

    // Returns 0 because no file descriptors or other special objects are written.
    override fun describeContents(): Int {
        return 0
    }

    // Write order must match the Parcel constructor read for read; adding a field means changing
    // both places at the same position.
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        // writeValue, not writeInt, so a null status survives the trip.
        dest.writeValue(status)
        dest.writeString(address)
        dest.writeString(purchaseOrderCount)
        dest.writeString(purchaseOrderAmount)
        dest.writeString(purchaseGoodsCount)
        dest.writeString(supplierName)
        dest.writeString(shortName)
        dest.writeString(contactName)
        dest.writeString(contactPhone)
        dest.writeString(contactTel)
        dest.writeString(wechatCode)
        // The three region IDs are nullable Longs and go through writeValue for the same reason as
        // status.
        dest.writeValue(provinceId)
        dest.writeString(provinceName)
        dest.writeValue(cityId)
        dest.writeString(cityName)
        dest.writeValue(districtId)
        dest.writeString(districtName)
        dest.writeString(detailedAddress)
        dest.writeString(remarks)
        dest.writeString(website)
        // Written as a nested Parcelable; the constructor restores it with AccountInfo's class
        // loader, and a null accountInfo is written and read back as null.
        dest.writeParcelable(accountInfo, 0)
    }

    // Joins the three region names with spaces only when all are non-empty. For example "P", "C",
    // "D" gives "P C D", but "P", "C" and a null district gives "".
    private fun getAddressValue(
        provinceName: String?,
        cityName: String?,
        districtName: String?
    ): String {
        return if (provinceName.isNullOrEmpty() ||
            cityName.isNullOrEmpty() ||
            districtName.isNullOrEmpty()
        ) {
            // This return exits the function directly; the result is the same empty string the
            // if-expression would yield.
            return ""
        } else {
            "$provinceName $cityName $districtName"
        }
    }

    // Maps a payment code to its label. Codes 2 and 3 also clear accountInfo.bank as a side
    // effect, so a bank name does not survive for non-card methods. Null, -1 or unknown codes give
    // "".
    private fun getPaymentValue(payment: Int?): String {
        if (payment == null) {
            return ""
        }
        return when (payment) {
            1 -> "银行卡"
            2 -> {
                // Mutates the record while building the form, so the bank is lost from this
                // instance, not just from the displayed list.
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

    // Maps an account type code to its label; null, -1 and unknown codes all give "" so the
    // control shows empty.
    private fun getPayType(type: Int?): String {
        if (type == null) {
            return ""
        }
        return when (type) {
            1 -> "个人账户"
            2 -> "公司账户"
            else -> ""
        }
    }

    // Prefers the mobile number and falls back to the landline. With contactPhone null and
    // contactTel "123" it returns "123". Every branch yields a non-null string despite the
    // nullable return type.
    fun getSupplierContract(): String? {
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
    // Combines name and mobile with a hyphen, e.g. "N" and "P" give "N-P". Either one alone is
    // returned as is, and both empty give "". The landline is ignored.
    fun getSupplierContractWithName(): String? {
        return if (contactName.isNullOrEmpty()&&contactPhone.isNullOrEmpty()) {
            ""
        } else {
            if (contactName.isNullOrEmpty()){
                contactPhone
            }else if (contactPhone.isNullOrEmpty()){
                contactName
            }else{
                "$contactName-$contactPhone"
            }
        }
    }
    // Builds the ten base-detail controls, each taking its current value or "" when null. isAdd
    // sets every item's isRequired string and the placeholder of all but the two name fields. Only
    // the two name fields get dataStatus "1". The address control shows only the joined region
    // names; IDs and the detailed address stay separate.
    fun mapToBaseInfoControlList(isAdd: Boolean = false): MutableList<FormItemInfo> {
        // Passed as a string because isRequired is given as text here.
        val tag = if (isAdd) {
            "true"
        } else {
            "false"
        }
        // Placeholder for the optional controls: "未填写" when adding, "选填" otherwise.
        val tipsTag = if (isAdd) {
            "未填写"
        } else {
            "选填"
        }
        return mutableListOf(
            FormItemInfo(
                supplyCategoryName = "文本",
                isRequired = tag,
                controlName = "供应商全称",
                placeholder = "请输入供应商全称",
                controlValue =supplierName?:""
                , dataStatus = "1", maxLenght = 20
            ),
            FormItemInfo(
                supplyCategoryName = "文本",
                isRequired = tag,
                controlName = "供应商简称",
                placeholder = "请输入供应商简称",
                controlValue =shortName?:""
                , dataStatus = "1", maxLenght = 6
            ),
            FormItemInfo(
                supplyCategoryName = "文本",
                isRequired = tag,
                controlName = "联系人",
                placeholder = tipsTag,
                controlValue = contactName?:""
                , dataStatus = "0", maxLenght = 10
            ),
            FormItemInfo(
                supplyCategoryName = "文本",
                isRequired = tag,
                controlName = "手机号",
                placeholder = tipsTag,
                controlValue = contactPhone?:""
                ,
                dataStatus = "0",
                maxLenght = 11,
                supplyType = SimpleInputType.Phone.name,

            ),
            FormItemInfo(
                supplyCategoryName = "文本",
                isRequired = tag,
                controlName = "电话",
                placeholder = tipsTag,
                controlValue = contactTel?:""
                , dataStatus = "0",
                maxLenght = 12,
                supplyType = SimpleInputType.Phone.name
            ),
            FormItemInfo(
                supplyCategoryName = "文本",
                isRequired = tag,
                controlName = "微信号",
                placeholder = tipsTag,
                controlValue = wechatCode?:""
                , dataStatus = "0",
                maxLenght = 30,
                supplyType = SimpleInputType.WeChat.name
            ),

            FormItemInfo(
                supplyCategoryName = "地址",
                isRequired = tag,
                controlName = "供应商地址",
                placeholder = tipsTag,
                controlValue = getAddressValue(provinceName, cityName, districtName)
                , dataStatus = "0"
            ),

            FormItemInfo(
                supplyCategoryName = "文本",
                isRequired = tag,
                controlName = "详细地址",
                placeholder = tipsTag,
                controlValue = detailedAddress?:""
                , dataStatus = "0",
                maxLenght = 30
            ),
            FormItemInfo(
                supplyCategoryName = "文本",
                isRequired = tag,
                controlName = "网址",
                placeholder = tipsTag,
                controlValue =website?:""
                , dataStatus = "0",
                maxLenght = 50
            ),
            FormItemInfo(
                supplyCategoryName = "文本",
                isRequired = tag,
                controlName = "备注信息",
                placeholder = tipsTag,
                controlValue =remarks?:""
                , dataStatus = "0",
                maxLenght = 1000
            )
        )

    }

    // Builds the seven account controls. The two "多值" items list their choices in mutableValues,
    // and those choices are exactly the labels getPayment and getPaymentType convert back into
    // codes.
    fun mapToAccountInfoControlList(isAdd: Boolean = false): MutableList<FormItemInfo> {
        val tag = if (isAdd) {
            "true"
        } else {
            "false"
        }
        val tipsTag = if (isAdd) {
            "未填写"
        } else {
            "选填"
        }
        // Arguments are evaluated in order, so getPaymentValue runs first and may clear bank
        // before the "开户银行" item reads it. For Alipay or WeChat payment, that control therefore
        // shows "".
        return mutableListOf(
            FormItemInfo(
                supplyCategoryName ="多值",
                isRequired = tag,
                controlName = "收款方式",
                placeholder = tipsTag,
                mutableValues = "银行卡,支付宝,微信支付",
                controlValue = getPaymentValue(
                    accountInfo?.payment
                ) , dataStatus ="0"
            ),
            FormItemInfo(
                supplyCategoryName ="银行",
                isRequired = tag,
                controlName = "开户银行",
                placeholder = tipsTag,
                controlValue = accountInfo?.bank?:""
                , dataStatus = "0"
            ),
            FormItemInfo(
                supplyCategoryName ="多值",
                isRequired = tag,
                controlName = "账户类型",
                placeholder = tipsTag,
                mutableValues = "个人账户,公司账户",
                controlValue = getPayType(accountInfo?.type) , dataStatus ="0"
            ),
            FormItemInfo(
                supplyCategoryName ="文本",
                isRequired = tag,
                controlName = "收款人",
                placeholder = tipsTag,
                maxLenght = 10,
                controlValue = accountInfo?.payee ?:""
                , dataStatus ="0"
            ),
            FormItemInfo(
                supplyCategoryName ="文本",
                isRequired = tag,
                controlName = "收款人手机号",
                placeholder = tipsTag,
                maxLenght = 11,
                controlValue = accountInfo?.payeePhone?:"",
                dataStatus = "0",
                supplyType = SimpleInputType.Phone.name

            ),
            FormItemInfo(
                supplyCategoryName ="文本",
                isRequired = tag,
                controlName = "收款账号",
                placeholder = tipsTag,
                maxLenght = 30,
                controlValue = accountInfo?.payeeAccount?:""
                , dataStatus = "0"
            ),
            FormItemInfo(
                supplyCategoryName ="文本",
                isRequired = tag,
                controlName = "其他信息",
                placeholder = tipsTag,
                maxLenght = 50,
                controlValue =accountInfo?.payeeInformation?:""
                , dataStatus ="0"
            )

        )
    }

}
