/*
 * Holds optional goods-list filter criteria (date range, shelf status, stock bounds, supplier,
 * category) and flattens them into an Android Parcel so a filter can pass between components. The
 * Parcel constructor rebuilds an instance from values in exactly the order writeToParcel writes
 * them.
 */
package com.melbebex.android.jxc.bean

import android.os.Parcel
import android.os.Parcelable

data class CommonGoodsFilter(
        var startDate: String? = null,
        var endDate: String? = null,
        var isShelf: String? = null, //是否上架商品
        var lowestStock: String? = null,//最低库存
        var highestStock: String? = null,//最高库存
        var supplierId: String? = null,//供货商id
        var supplierShortName: String? = null,//供货商
        var categoryCode: String? = null,//分类id
        var categoryName: String? = null,//分类名称
        var categoryType: Int? = null,//分类类型
) : Parcelable {
    /**
     * Reads nine strings, then the nullable Int, in the same order writeToParcel writes them;
     * changing one side's order without the other shifts values into the wrong fields.
     */
    constructor(source: Parcel) : this(
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readValue(Int::class.java.classLoader) as Int?
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(startDate)
        writeString(endDate)
        writeString(isShelf)
        writeString(lowestStock)
        writeString(highestStock)
        writeString(supplierId)
        writeString(supplierShortName)
        writeString(categoryCode)
        writeString(categoryName)
        // Uses writeValue instead of writeInt so a null categoryType survives the round trip
        // through readValue.
        writeValue(categoryType)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CommonGoodsFilter> = object : Parcelable.Creator<CommonGoodsFilter> {
            override fun createFromParcel(source: Parcel): CommonGoodsFilter = CommonGoodsFilter(source)
            override fun newArray(size: Int): Array<CommonGoodsFilter?> = arrayOfNulls(size)
        }
    }


}
