package com.melbebex.android.jxc.bean.home.goods

import com.google.gson.annotations.SerializedName

/**
 * Because isSkuBoo, isChecked, isShowBottomMenu and isShelf are constructor properties, the
 * generated equals, hashCode and copy include them, so two copies of the same item that differ
 * only in a selection or menu flag compare unequal. Those three flags carry no SerializedName key and default
 * to false, so they hold local state that starts cleared. Every other property is nullable and
 * defaults to null, so code reading them must handle null. Since every parameter has a default,
 * Kotlin also emits a no-argument constructor on the JVM. The number types are mixed: costPrice
 * and retailPrice are Double, but tradePrice and totalstock are String, and goodsStock is Int.
 * Each string passed to SerializedName equals its property name, so keep the two in step when renaming a
 * property.
 */
data class GoodsBean(
    /**
     * 创建人id
     */
    @field:SerializedName("createUserId") val createUserId: String? = null,
    @field:SerializedName("bandCode") val bandCode: String? = null,
    @field:SerializedName("blank2") val blank2: String? = null,
    /**
     * 商品总销量
     */
    @field:SerializedName("goodsTotalsales") val goodsTotalsales: Int? = null,
    /**
     * 库存删除数量
     */
    @field:SerializedName("invdelQty") val invdelQty: String? = null,
    @field:SerializedName("blank3") val blank3: String? = null,
    @field:SerializedName("blank1") val blank1: String? = null,
    /**
     * 创建人
     */
    @field:SerializedName("createUserName") val createUserName: String? = null,
    /**
     * 上下架状态
     */
    @field:SerializedName("isShelf") var isShelf: Int? = null,
    /**
     * 商家编码
     */
    @field:SerializedName("indmerchCode") val indmerchCode: String? = null,
    /**
     * 货号
     */
    @field:SerializedName("articlenumber") val articlenumber: String? = null,
    /**
     * 库存变更时间
     */
    @field:SerializedName("inventoryTime") val inventoryTime: String? = null,
    /**
     * 商品id
     */
    @field:SerializedName("id") val id: String? = null,
    /**
     * 扩展属性
     */
    @field:SerializedName("otherproperties") val otherproperties: String? = null,
    @field:SerializedName("totalstock") val totalstock: String? = null,
    /**
     * 商品条形码
     */
    @field:SerializedName("barcode") val barcode: String? = null,
    /**
     * 商品名称
     */
    @field:SerializedName("goodsName") val goodsName: String? = null,
    /**
     * 商品分类编号(goodscat_code)
     */
    @field:SerializedName("goodscatCode") val goodscatCode: String? = null,
    /**
     * 最后一次修改人id
     */
    @field:SerializedName("updateUserId") val updateUserId: String? = null,
    /**
     * 最后一次修改人
     */
    @field:SerializedName("updateUserName") val updateUserName: String? = null,
    /**
     * 成本价
     */
    @field:SerializedName("costPrice") val costPrice: Double? = null,
    /**
     * 最后一次修改时间
     */
    @field:SerializedName("updateTime") val updateTime: String? = null,
    /**
     * 品类编码
     */
    @field:SerializedName("categoryCode") val categoryCode: String? = null,
    /**
     * 库存下限
     */
    @field:SerializedName("lowerStock") val lowerStock: Int? = null,
    /**
     * 商品总库存
     */
    @field:SerializedName("goodsStock") val goodsStock: Int? = null,
    /**
     * 商品类型
     */
    @field:SerializedName("goodsType") val goodsType: String? = null,
    /**
     * 展示顺序
     */
    @field:SerializedName("commonSort") val commonSort: String? = null,
    /**
     * 商品规格
     */
    @field:SerializedName("skuJson") val skuJson: String? = null,
    /**
     * sku集合
     */
    @field:SerializedName("goodsSkus") val goodsSkus: String? = null,
    /**
     * 创建时间
     */
    @field:SerializedName("createTime") val createTime: String? = null,
    /**
     * 商品图片
     */
    @field:SerializedName("imageurl") val imageurl: String? = null,
    @field:SerializedName("tenantId") val tenantId: String? = null,
    /**
     * 状态
     */
    @field:SerializedName("commonStatus") val commonStatus: Int? = null,
    /**
     * 商品标题
     */
    @field:SerializedName("goodsTitle") val goodsTitle: String? = null,
    /**
     * 商品代码
     */
    @field:SerializedName("goodsCode") val goodsCode: String? = null,
    /**
     * 是否删除
     */
    @field:SerializedName("isDel") val isDel: Int? = null,
    /**
     * 零售价
     */
    @field:SerializedName("retailPrice") val retailPrice: Double? = null,
    /**
     * 批发价
     */
    @field:SerializedName("tradePrice") val tradePrice: String? = null,
    @field:SerializedName("properties") val properties: String? = null,
    /**
     * 商品备注
     */
    @field:SerializedName("remarks") val remarks: String? = null,
    /**
     * 库存上限
     */
    @field:SerializedName("upperStock") val upperStock: Int? = null,
    @field:SerializedName("sysPrintCode") val sysPrintCode: String? = null,
    /**
     * 商品规格明细
     */
    @field:SerializedName("skuList") val skuList: List<GoodsSkuBean>? = null,
    /**
     * 商品规格销量
     */
    @field:SerializedName("goodsskuTotalsales") val goodsskuTotalsales: Int? = null,
    /**
     * 商品规格月销量
     */
    @field:SerializedName("goodsSkuMonthlySales") val goodsSkuMonthlySales: String? = null,
    /**
     * 商品规格库存
     */
    @field:SerializedName("stock") val stock: Int? = null,
    /**
     * 商品规格编号
     */
    @field:SerializedName("goodsSkuCode") val goodsSkuCode: String? = null,
    @field:SerializedName("propids") val propids: String? = null,
    @field:SerializedName("storeId") val storeId: String? = null,
    /**
     * 规格属性串
     */
    @field:SerializedName("propstring") val propstring: String? = null,
    /**
     * 商品规格名称
     */
    @field:SerializedName("goodsSkuName") val goodsSkuName: String? = null,
    /**
     * 是否是多规格商品
     */
    var isSkuBoo: Boolean = false,
    /**
     * 是否选中
     */
    var isChecked: Boolean = false,
    /**
     * 是否显示底部菜单
     */
    var isShowBottomMenu: Boolean = false) {

}
