/*
 * Holds one goods SKU parsed from JSON and lets it pass between Android components as a
 * Parcelable. writeToParcel flattens the fields in a fixed order, and the Parcel constructor,
 * reached through CREATOR, reads them back in that same order, so the two lists must change
 * together. Nullable numbers go through writeValue and readValue, which store a type tag and so
 * keep null, while strings keep null through writeString.
 */
package com.melbebex.android.jxc.bean.goods

import android.os.Parcel
import android.os.Parcelable

import com.melbebex.android.jxc.bean.home.params.PropidsItem

import com.google.gson.annotations.SerializedName

/**
 * Parcelable SKU model. Fields with SerializedName map to JSON keys. selectedNum, tempSelectedNum and
 * customPropList have no SerializedName, so they are set only locally and travel only through the parcel.
 */
data class CommonGoodsSku(
    /**
     * 属性值
     */
    @field:SerializedName("propString")
    val propString: String? = null,
    /**
     * 属性
     */
    @field:SerializedName("propIds")
    val propIds: String? = null,
    /**
     * 门店售价
     */
    @field:SerializedName("goodsTransactionPrice")
    var goodsTransactionPrice: Double? = null,
    /**
     * 商品门店库存
     */
    @field:SerializedName("stockQty")
    val stockQty: Int? = null,
    /**
     * 是否优惠
     */
    @field:SerializedName("goodsPreferentialType")
    var goodsPreferentialType: Int? = null,
    /**
     * 优惠折扣比例
     */
    @field:SerializedName("goodsDiscount")
    var goodsDiscount: Double? = null,
    /**
     * 可退数量
     */
    @field:SerializedName("canReturnQty")
    val canReturnQty: Int? = null,
    /**
     * 更新人
     */
    @field:SerializedName("updateUser")
    val updateUser: String? = null,
    /**
     * 更新时间
     */
    @field:SerializedName("updateTime")
    val updateTime: String? = null,
    /**
     * 成本价
     */
    @field:SerializedName("goodsCostPrice")
    var goodsCostPrice: Double? = null,
    /**
     * 货号
     */
    @field:SerializedName("articleNumber")
    val articleNumber: String? = null,
    /**
     * 创建日期
     */
    @field:SerializedName("createTime")
    val createTime: String? = null,
    /**
     * 本单购买数量
     */
    @field:SerializedName("transQty")
    val transQty: Int? = null,
    /**
     * 创建人
     */
    @field:SerializedName("createUser")
    val createUser: String? = null,
    /**
     * 条形码
     */
    @field:SerializedName("barcode")
    val barcode: String? = null,
    @field:SerializedName("goodsSpuCode")
    val goodsSpuCode: String? = null,
    /**
     * 是否删除
     */
    @field:SerializedName("isDel")
    val isDel: Int? = null,
    /**
     * 内部商品码
     */
    @field:SerializedName("goodsSkuCode")
    val goodsSkuCode: String? = null,
    /**
     * 自定义字段 选中数量
     */
    var selectedNum: Int = 0,
    /**
     * 自定义字段 临时选中数量
     */
    var tempSelectedNum: Int = 0,
    /**
     * 自定义字段 用于存放规格值
     */
    var customPropList: MutableList<PropidsItem>? = null
) : Parcelable {
    // Rebuilds an instance by reading each field in exactly the order writeToParcel wrote it. A
    // single shift would hand every later value to the wrong parameter. Each as? cast turns a
    // null, or a value of another type, into null rather than throwing; for example, a stockQty
    // written as null comes back as null, not 0.
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Int::class.java.classLoader) as? Double,
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.createTypedArrayList(PropidsItem)
    ) {
    }

    // Field order here is the wire format that the Parcel constructor reads. An added property
    // needs a matching write here and a read at the same position there.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(propString)
        parcel.writeString(propIds)
        parcel.writeValue(goodsTransactionPrice)
        parcel.writeValue(stockQty)
        parcel.writeValue(goodsPreferentialType)
        parcel.writeValue(goodsDiscount)
        parcel.writeValue(canReturnQty)
        parcel.writeString(updateUser)
        parcel.writeString(updateTime)
        parcel.writeValue(goodsCostPrice)
        parcel.writeString(articleNumber)
        parcel.writeString(createTime)
        parcel.writeValue(transQty)
        parcel.writeString(createUser)
        parcel.writeString(barcode)
        parcel.writeString(goodsSpuCode)
        parcel.writeValue(isDel)
        parcel.writeString(goodsSkuCode)
        // selectedNum and tempSelectedNum are non-null, so they are written as plain ints with no
        // null tag, and the constructor reads them with readInt.
        parcel.writeInt(selectedNum)
        parcel.writeInt(tempSelectedNum)
        // A null customPropList is written as a length of -1, which createTypedArrayList turns
        // back into null. This keeps an absent list distinct from an empty one.
        parcel.writeTypedList(customPropList)
    }

    // Zero, since no field holds a file descriptor.
    override fun describeContents(): Int {
        return 0
    }

    // Android finds this object through the static CREATOR field that the companion's name
    // produces. createFromParcel hands off to the Parcel constructor.
    companion object CREATOR : Parcelable.Creator<CommonGoodsSku> {
        override fun createFromParcel(parcel: Parcel): CommonGoodsSku {
            return CommonGoodsSku(parcel)
        }

        /**
         * Array slots start as null for the caller to fill.
         */
        override fun newArray(size: Int): Array<CommonGoodsSku?> {
            return arrayOfNulls(size)
        }
    }
}
