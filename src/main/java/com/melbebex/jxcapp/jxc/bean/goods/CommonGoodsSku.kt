/*
 * Holds one goods SKU as Gson maps it from the JSON keys named in @SerializedName, and makes it
 * Parcelable so it can travel in an Intent or Bundle. writeToParcel writes all 21 constructor
 * fields in declaration order, and the Parcel constructor reads them back in exactly that order,
 * so the two must change together. Nullable numbers go through writeValue and readValue, which
 * keep null, while the two selection counters are plain ints.
 */
package com.melbebex.jxcapp.jxc.bean.goods

import android.os.Parcel
import android.os.Parcelable
import com.melbebex.jxcapp.jxc.bean.home.params.PropidsItem
import com.google.gson.annotations.SerializedName

/**
 * @name CommonGoodsSku
 */
data class CommonGoodsSku(
    @SerializedName(value = "propString") val propString: String? = null,//商品自定义属性
    @SerializedName(value = "propIds") val propIds: String? = null,//商品自定义属性id
    @SerializedName(value = "goodsTransactionPrice") var goodsTransactionPrice: Double? = null,//现价
    @SerializedName(value = "stockQty") val stockQty: Int? = null,//库存
    @SerializedName(value = "goodsPreferentialType") var goodsPreferentialType: Int? = null,//优惠类型
    @SerializedName(value = "goodsDiscount") var goodsDiscount: Double? = null,//折扣
    @SerializedName(value = "canReturnQty") val canReturnQty: Int? = null,//可退货数量
    @SerializedName(value = "updateUser") val updateUser: String? = null,//修改人帐号
    @SerializedName(value = "updateTime") val updateTime: String? = null,//修改时间
    @SerializedName(value = "goodsCostPrice") var goodsCostPrice: Double? = null,//成本价
    @SerializedName(value = "articleNumber") val articleNumber: String? = null,//商品货号
    @SerializedName(value = "createTime") val createTime: String? = null,//创建时间
    @SerializedName(value = "transQty") val transQty: Int? = null,//累计成交
    @SerializedName(value = "createUser") val createUser: String? = null,//创建人账号
    @SerializedName(value = "barcode") val barcode: String? = null,//商品条码
    @SerializedName(value = "goodsSpuCode") val goodsSpuCode: String? = null,//商品spucode
    @SerializedName(value = "isDel") val isDel: Int? = null,// 删除标识
    @SerializedName(value = "goodsSkuCode") val goodsSkuCode: String? = null, //商品SKU编号
    var selectedNum: Int = 0,//已选择数量
    var tempSelectedNum: Int = 0,//临时选择的数量
    var customPropList: List<PropidsItem>? = null//自定义的属性列表
) : Parcelable {
    // Rebuilds a SKU from a Parcel; each read must match the type and position of its write in
    // writeToParcel, or every later field shifts and gets the wrong value. The as? casts turn a
    // null read into a null field instead of throwing.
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

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(propString)
        parcel.writeString(propIds)
        // writeValue tags the boxed value with its type, so a null price is written as null and
        // read back as null rather than 0.0.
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
        // selectedNum and tempSelectedNum are non-null, so writeInt suffices, and the constructor
        // reads them with readInt in the same order.
        parcel.writeInt(selectedNum)
        parcel.writeInt(tempSelectedNum)
        // A null list is written as length -1, which createTypedArrayList reads back as null; each
        // item is written by PropidsItem's own writeToParcel.
        parcel.writeTypedList(customPropList)
    }

    // Zero means the parcelled contents hold no file descriptors.
    override fun describeContents(): Int {
        return 0
    }

    // Android finds this CREATOR by name when unparcelling; createFromParcel hands off to the
    // Parcel constructor.
    companion object CREATOR : Parcelable.Creator<CommonGoodsSku> {
        override fun createFromParcel(parcel: Parcel): CommonGoodsSku {
            return CommonGoodsSku(parcel)
        }

        /**
         * Returns a null-filled array of the requested size for Android to fill with unparcelled
         * items.
         */
        override fun newArray(size: Int): Array<CommonGoodsSku?> {
            return arrayOfNulls(size)
        }
    }


}
