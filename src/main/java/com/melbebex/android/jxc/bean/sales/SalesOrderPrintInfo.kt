package com.melbebex.android.jxc.bean.sales

import com.google.gson.annotations.SerializedName

/**
 * 销售单打印数据对象
 */
data class SalesOrderPrintInfo(
    // 优惠金额
    @SerializedName(value = "preferentialMoney")
    var preferentialMoney: Double? = null,

    // 渠道
    @SerializedName(value = "channel")
    var channel: Int? = null,

    // 零售总金额
    @SerializedName(value = "orderRetailMoney")
    var orderRetailMoney: Double? = null,

    // 明细总金额
    @SerializedName(value = "detailTotalMoney")
    var detailTotalMoney: Double? = null,

    // 交易类型id
    @SerializedName(value = "transTypeId")
    var transTypeId: String? = null,

    // 业务员名称
    @SerializedName(value = "salesmenName")
    var salesmenName: String? = null,

    // 更新人名称
    @SerializedName(value = "updateUserName")
    var updateUserName: String? = null,

    // 更新人Id
    @SerializedName(value = "updateUser")
    var updateUser: String? = null,

    // 更新时间
    @SerializedName(value = "updateTime")
    var updateTime: String? = null,

    // 优惠类型
    @SerializedName(value = "orderPreferentialType")
    var orderPreferentialType: Int? = null,

    // 版本号
    @SerializedName(value = "version")
    var version: String? = null,

    // 成交金额
    @SerializedName(value = "orderTransactionMoney")
    var orderTransactionMoney: Double? = null,

    // 交易账户Id
    @SerializedName(value = "accountId")
    var accountId: String? = null,

    // 订单商品总数量
    @SerializedName(value = "orderSkuQty")
    var orderSkuQty: Int? = null,

    // 订单商品种类数量
    @SerializedName(value = "orderSpuQty")
    var orderSpuQty: Int? = null,

    // 折扣优惠总金额
    @SerializedName(value = "orderDiscountMoney")
    var orderDiscountMoney: Double? = null,

    // 商家Id
    @SerializedName(value = "tenantId")
    var tenantId: String? = null,

    // 抹零金额
    @SerializedName(value = "orderEraseMoney")
    var orderEraseMoney: Double? = null,

    // 创建人Id
    @SerializedName(value = "createUser")
    var createUser: String? = null,

    // 是否删除
    @SerializedName(value = "isDel")
    var isDel: Int? = null,

    // 业务员
    @SerializedName(value = "salesmen")
    var salesmen: String? = null,

    // 状态
    @SerializedName(value = "status")
    var status: Int? = null,

    // 交易账户名称
    @SerializedName(value = "accountName")
    var accountName: String? = null,

    // 创建人名称
    @SerializedName(value = "createUserName")
    var createUserName: String? = null,

    // 订单备注
    @SerializedName(value = "remark")
    var remark: String? = null,

    // 仓库名称
    @SerializedName(value = "storeName")
    var storeName: String? = null,

    @SerializedName(value = "id")
    var id: String? = null,

    // 打印商品SKU列表
    @SerializedName(value = "printOrderSkuInfos")
    var printOrderSkuInfos: List<SalesOrderPrintGoodsSku>? = null,

    // 仓库Id
    @SerializedName(value = "storeId")
    var storeId: String? = null,

    // 创建时间
    @SerializedName(value = "createTime")
    var createTime: String? = null,

    // 折扣优惠
    @SerializedName(value = "orderDiscount")
    var orderDiscount: Double? = null,

    // 订单编码
    @SerializedName(value = "orderCode")
    var orderCode: String? = null,

    // 打印时间
    @SerializedName(value = "printTime")
    var printTime: String? = null
)
