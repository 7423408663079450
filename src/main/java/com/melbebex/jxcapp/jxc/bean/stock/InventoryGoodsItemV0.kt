/*
 * Holds one goods row of an inventory list, with every field nullable, as a Parcelable.
 * mapToNativeData turns it into an InventoryGoodsListBean. CREATOR calls the Parcel constructor,
 * which reads fields in exactly the order writeToParcel writes them, so the two must change
 * together. Nullable numbers go through writeValue and readValue, so a null value survives the
 * round trip.
 */
package com.melbebex.jxcapp.jxc.bean.stock

import android.os.Parcel
import android.os.Parcelable
import e.g.b.q.SerializedName

/**
 * 商品列表数据item
 */
data class InventoryGoodsItemV0(
        /**
         * 商品货号
         */
        @SerializedName("articleNumber")
        val articleNumber: String? = null,
        /**
         * 商品封面图
         */
        @SerializedName("imageUrl")
        val imageUrl: String? = null,
        /**
         * 商品名称
         */
        @SerializedName("name")
        val name: String? = null,
        /**
         * 库存
         */
        @SerializedName("stockNum")
        val stockNum: Int? = null,
        /**
         * 盘点时间
         */
        @SerializedName("inventoryTime")
        val inventoryTime: String? = null,
        /**
         * 商品id
         */
        @SerializedName("id")
        val id: Int? = null,
        /**
         * 商品二级品类id
         */
        @SerializedName("subCategoryId")
        val subCategoryId: Long? = null,
        /**
         * 商品条码
         */
        @SerializedName("barcode")
        val barcode: String? = null,

        /**
         * 商品品类id
         */
        @SerializedName("categoryId")
        val categoryId: Int? = null,
        /**
         * 商品上下架状态
         */
        @SerializedName("isShelf")
        val isShelf: Int? = null
) : Parcelable {
        /**
         * Reads the ten fields in writeToParcel's order; a null that was written comes back as
         * null, but a stored value of another type makes the hard cast throw.
         */
        constructor(source: Parcel) : this(
                source.readString(),
                source.readString(),
                source.readString(),
                source.readValue(Int::class.java.classLoader) as Int?,
                source.readString(),
                source.readValue(Int::class.java.classLoader) as Int?,
                source.readValue(Long::class.java.classLoader) as Long?,
                source.readString(),
                source.readValue(Int::class.java.classLoader) as Int?,
                source.readValue(Int::class.java.classLoader) as Int?
        )

        /**
         * 转换为InventoryGoodsListBean
         */
        fun mapToNativeData(): InventoryGoodsListBean {
                // Copies the shared fields and renames the rest. id feeds both goodsId and
                // goodsCode, and the numeric ids become strings through Kotlin's nullable
                // toString, so id 42 gives "42" but a null id gives the text "null". costPrice,
                // selectedNum and sysPrintCode keep their null defaults.
                return InventoryGoodsListBean(
                        goodsId = this.id.toString(),
                        articleNumber = this.articleNumber,
                        imageUrl = this.imageUrl,
                        goodsName = this.name,
                        goodsCode = this.id.toString(),
                        categoryCode = this.categoryId.toString(),
                        goodsCatCode = this.subCategoryId.toString(),
                        barcode = this.barcode,
                        isShelf = this.isShelf,
                        inventoryTime = this.inventoryTime,
                        stockQty = this.stockNum
                )
        }

        /**
         * Zero, since no file descriptors are written.
         */
        override fun describeContents() = 0

        /**
         * Strings use writeString and nullable numbers use writeValue, which also records null;
         * adding or reordering a line here needs the same change in the Parcel constructor.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
                writeString(articleNumber)
                writeString(imageUrl)
                writeString(name)
                writeValue(stockNum)
                writeString(inventoryTime)
                writeValue(id)
                writeValue(subCategoryId)
                writeString(barcode)
                writeValue(categoryId)
                writeValue(isShelf)
        }

        companion object {
                @JvmField
                val CREATOR: Parcelable.Creator<InventoryGoodsItemV0> = object : Parcelable.Creator<InventoryGoodsItemV0> {
                        override fun createFromParcel(source: Parcel): InventoryGoodsItemV0 = InventoryGoodsItemV0(source)
                        override fun newArray(size: Int): Array<InventoryGoodsItemV0?> = arrayOfNulls(size)
                }
        }


}
