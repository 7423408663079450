package com.melbebex.android.jxc.bean.sales

import com.google.gson.annotations.SerializedName as JsonName

/**
 * 销售单打印数据对象
 */
data class SalesOrderPrintInfo(
    // 优惠金额
    @JsonName(value = "preferentialMoney")
    var preferentialMoney: Double? = null,

    // 渠道
    @JsonName(value = "channel")
    var channel: Int? = null,

    // 零售总金额
    @JsonName(value = "orderRetailMoney")
    var orderRetailMoney: Double? = null,

    // 明细总金额
    @JsonName(value = "detailTotalMoney")
    var detailTotalMoney: Double? = null,

    // 交易类型id
    @JsonName(value = "transTypeId")
    var transTypeId: String? = null,

    // 业务员名称
    @JsonName(value = "salesmenName")
    var salesmenName: String? = null,

    // 更新人名称
    @JsonName(value = "updateUserName")
    var updateUserName: String? = null,

    // 更新人Id
    @JsonName(value = "updateUser")
    var updateUser: String? = null,

    // 更新时间
    @JsonName(value = "updateTime")
    var updateTime: String? = null,

    // 优惠类型
    @JsonName(value = "orderPreferentialType")
    var orderPreferentialType: Int? = null,

    // 版本号
    @JsonName(value = "version")
    var version: String? = null,

    // 成交金额
    @JsonName(value = "orderTransactionMoney")
    var orderTransactionMoney: Double? = null,

    // 交易账户Id
    @JsonName(value = "accountId")
    var accountId: String? = null,

    // 订单商品总数量
    @JsonName(value = "orderSkuQty")
    var orderSkuQty: Int? = null,

    // 订单商品种类数量
    @JsonName(value = "orderSpuQty")
    var orderSpuQty: Int? = null,

    // 折扣优惠总金额
    @JsonName(value = "orderDiscountMoney")
    var orderDiscountMoney: Double? = null,

    // 商家Id
    @JsonName(value = "tenantId")
    var tenantId: String? = null,

    // 抹零金额
    @JsonName(value = "orderEraseMoney")
    var orderEraseMoney: Double? = null,

    // 创建人Id
    @JsonName(value = "createUser")
    var createUser: String? = null,

    // 是否删除
    @JsonName(value = "isDel")
    var isDel: Int? = null,

    // 业务员
    @JsonName(value = "salesmen")
    var salesmen: String? = null,

    // 状态
    @JsonName(value = "status")
    var status: Int? = null,

    // 交易账户名称
    @JsonName(value = "accountName")
    var accountName: String? = null,

    // 创建人名称
    @JsonName(value = "createUserName")
    var createUserName: String? = null,

    // 订单备注
    @JsonName(value = "remark")
    var remark: String? = null,

    // 仓库名称
    @JsonName(value = "storeName")
    var storeName: String? = null,

    @JsonName(value = "id")
    var id: String? = null,

    // 打印商品SKU列表
    @JsonName(value = "printOrderSkuInfos")
    var printOrderSkuInfos: List<SalesOrderPrintGoodsSku>? = null,

    // 仓库Id
    @JsonName(value = "storeId")
    var storeId: String? = null,

    // 创建时间
    @JsonName(value = "createTime")
    var createTime: String? = null,

    // 折扣优惠
    @JsonName(value = "orderDiscount")
    var orderDiscount: Double? = null,

    // 订单编码
    @JsonName(value = "orderCode")
    var orderCode: String? = null,

    // 打印时间
    @JsonName(value = "printTime")
    var printTime: String? = null
)
