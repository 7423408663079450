package com.melbebex.android.jxc.bean.home.goods

import com.google.gson.annotations.SerializedName as c_2

/**
 * Because isSkuBoo, isChecked, isShowBottomMenu and isShelf are constructor properties, the
 * generated equals, hashCode and copy include them, so two copies of the same item that differ
 * only in a selection or menu flag compare unequal. Those three flags carry no c_2 key and default
 * to false, so they hold local state that starts cleared. Every other property is nullable and
 * defaults to null, so code reading them must handle null. Since every parameter has a default,
 * Kotlin also emits a no-argument constructor on the JVM. The number types are mixed: costPrice
 * and retailPrice are Double, but tradePrice and totalstock are String, and goodsStock is Int.
 * Each string passed to c_2 equals its property name, so keep the two in step when renaming a
 * property.
 */
data class GoodsBean(
    /**
     * 创建人id
     */
    @field:c_2("createUserId") val createUserId: String? = null,
    @field:c_2("bandCode") val bandCode: String? = null,
    @field:c_2("blank2") val blank2: String? = null,
    /**
     * 商品总销量
     */
    @field:c_2("goodsTotalsales") val goodsTotalsales: Int? = null,
    /**
     * 库存删除数量
     */
    @field:c_2("invdelQty") val invdelQty: String? = null,
    @field:c_2("blank3") val blank3: String? = null,
    @field:c_2("blank1") val blank1: String? = null,
    /**
     * 创建人
     */
    @field:c_2("createUserName") val createUserName: String? = null,
    /**
     * 上下架状态
     */
    @field:c_2("isShelf") var isShelf: Int? = null,
    /**
     * 商家编码
     */
    @field:c_2("indmerchCode") val indmerchCode: String? = null,
    /**
     * 货号
     */
    @field:c_2("articlenumber") val articlenumber: String? = null,
    /**
     * 库存变更时间
     */
    @field:c_2("inventoryTime") val inventoryTime: String? = null,
    /**
     * 商品id
     */
    @field:c_2("id") val id: String? = null,
    /**
     * 扩展属性
     */
    @field:c_2("otherproperties") val otherproperties: String? = null,
    @field:c_2("totalstock") val totalstock: String? = null,
    /**
     * 商品条形码
     */
    @field:c_2("barcode") val barcode: String? = null,
    /**
     * 商品名称
     */
    @field:c_2("goodsName") val goodsName: String? = null,
    /**
     * 商品分类编号(goodscat_code)
     */
    @field:c_2("goodscatCode") val goodscatCode: String? = null,
    /**
     * 最后一次修改人id
     */
    @field:c_2("updateUserId") val updateUserId: String? = null,
    /**
     * 最后一次修改人
     */
    @field:c_2("updateUserName") val updateUserName: String? = null,
    /**
     * 成本价
     */
    @field:c_2("costPrice") val costPrice: Double? = null,
    /**
     * 最后一次修改时间
     */
    @field:c_2("updateTime") val updateTime: String? = null,
    /**
     * 品类编码
     */
    @field:c_2("categoryCode") val categoryCode: String? = null,
    /**
     * 库存下限
     */
    @field:c_2("lowerStock") val lowerStock: Int? = null,
    /**
     * 商品总库存
     */
    @field:c_2("goodsStock") val goodsStock: Int? = null,
    /**
     * 商品类型
     */
    @field:c_2("goodsType") val goodsType: String? = null,
    /**
     * 展示顺序
     */
    @field:c_2("commonSort") val commonSort: String? = null,
    /**
     * 商品规格
     */
    @field:c_2("skuJson") val skuJson: String? = null,
    /**
     * sku集合
     */
    @field:c_2("goodsSkus") val goodsSkus: String? = null,
    /**
     * 创建时间
     */
    @field:c_2("createTime") val createTime: String? = null,
    /**
     * 商品图片
     */
    @field:c_2("imageurl") val imageurl: String? = null,
    @field:c_2("tenantId") val tenantId: String? = null,
    /**
     * 状态
     */
    @field:c_2("commonStatus") val commonStatus: Int? = null,
    /**
     * 商品标题
     */
    @field:c_2("goodsTitle") val goodsTitle: String? = null,
    /**
     * 商品代码
     */
    @field:c_2("goodsCode") val goodsCode: String? = null,
    /**
     * 是否删除
     */
    @field:c_2("isDel") val isDel: Int? = null,
    /**
     * 零售价
     */
    @field:c_2("retailPrice") val retailPrice: Double? = null,
    /**
     * 批发价
     */
    @field:c_2("tradePrice") val tradePrice: String? = null,
    @field:c_2("properties") val properties: String? = null,
    /**
     * 商品备注
     */
    @field:c_2("remarks") val remarks: String? = null,
    /**
     * 库存上限
     */
    @field:c_2("upperStock") val upperStock: Int? = null,
    @field:c_2("sysPrintCode") val sysPrintCode: String? = null,
    /**
     * 商品规格明细
     */
    @field:c_2("skuList") val skuList: List<GoodsSkuBean>? = null,
    /**
     * 商品规格销量
     */
    @field:c_2("goodsskuTotalsales") val goodsskuTotalsales: Int? = null,
    /**
     * 商品规格月销量
     */
    @field:c_2("goodsSkuMonthlySales") val goodsSkuMonthlySales: String? = null,
    /**
     * 商品规格库存
     */
    @field:c_2("stock") val stock: Int? = null,
    /**
     * 商品规格编号
     */
    @field:c_2("goodsSkuCode") val goodsSkuCode: String? = null,
    @field:c_2("propids") val propids: String? = null,
    @field:c_2("storeId") val storeId: String? = null,
    /**
     * 规格属性串
     */
    @field:c_2("propstring") val propstring: String? = null,
    /**
     * 商品规格名称
     */
    @field:c_2("goodsSkuName") val goodsSkuName: String? = null,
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
