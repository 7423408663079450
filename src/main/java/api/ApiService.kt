/*
 * Declares, as a Retrofit service interface, the HTTP calls for users and login, goods and
 * categories, sales, purchases, returns, stock counts, members, suppliers and label printing.
 * Retrofit builds the implementation from the annotations. Callers pass a map, a path id or a body
 * object. Retrofit turns that into a form body, a query string, a multipart body or a converted
 * body. Each reply is converted into BaseResponse wrapping the declared payload type. Every method
 * returns ApiObservable, so a call adapter for that type must be registered on the Retrofit
 * instance. The interface keeps no state of its own.
 */
package api

import com.melbebex.android.jxc.bean.UpdateInfo
import com.melbebex.android.jxc.bean.User
import com.melbebex.android.jxc.bean.UserInfo
import com.melbebex.android.jxc.bean.cash.CashModel
import com.melbebex.android.jxc.bean.cash.CashResult
import com.melbebex.android.jxc.bean.cash.sales.NewSalesOrderDetail
import com.melbebex.android.jxc.bean.cashregister.ConfigInfo
import com.melbebex.android.jxc.bean.category.Category
import com.melbebex.android.jxc.bean.goods.CommonGoodsDetail
import com.melbebex.android.jxc.bean.goods.CommonGoodsListResult
import com.melbebex.android.jxc.bean.home.ExpireTimeBean
import com.melbebex.android.jxc.bean.home.GoodsDetailInfo
import com.melbebex.android.jxc.bean.home.HomeHistoryBean
import com.melbebex.android.jxc.bean.home.HomeSearchBean
import com.melbebex.android.jxc.bean.home.TodaySalesInfo
import com.melbebex.android.jxc.bean.home.banner.BannerInfo
import com.melbebex.android.jxc.bean.home.goods.CategoryBean
import com.melbebex.android.jxc.bean.home.goods.CategoryProperty
import com.melbebex.android.jxc.bean.home.goods.GoodsInfoBean
import com.melbebex.android.jxc.bean.home.goods.PropertyDetail
import com.melbebex.android.jxc.bean.industry.IndustryInfo
import com.melbebex.android.jxc.bean.print.PrintModelBean
import com.melbebex.android.jxc.bean.print.config.PrintDensity
import com.melbebex.android.jxc.bean.print.new_goods.NewGoodsInfo
import com.melbebex.android.jxc.bean.purchase.PurchaseResult
import com.melbebex.android.jxc.bean.purchase.order.PurchaseOrderDetailInfo
import com.melbebex.android.jxc.bean.purchase.order.PurchaseOrderInfo
import com.melbebex.android.jxc.bean.purchase.returns.PurchaseReturnInfo
import com.melbebex.android.jxc.bean.purchase.returns.PurchaseReturnOrderDetail
import com.melbebex.android.jxc.bean.purchase.returns.PurchaseReturnOrderListInfo
import com.melbebex.android.jxc.bean.rfid.RfidServerInfo
import com.melbebex.android.jxc.bean.rfid.StrategyData
import com.melbebex.android.jxc.bean.sales.PendingOrderInfo
import com.melbebex.android.jxc.bean.sales.SalesOrderDetail
import com.melbebex.android.jxc.bean.sales.SalesOrderListInfo
import com.melbebex.android.jxc.bean.sales.SalesReturnOrderDetail
import com.melbebex.android.jxc.bean.sales.SalesReturnOrderListInfo
import com.melbebex.android.jxc.bean.sales.SalesReturnResult
import com.melbebex.android.jxc.bean.stock.InventoryGoodsItemDetailV0
import com.melbebex.android.jxc.bean.stock.InventoryGoodsListResultV0
import com.melbebex.android.jxc.bean.stock.InventoryHisDetail
import com.melbebex.android.jxc.bean.stock.InventoryHistoryInfo
import com.melbebex.android.jxc.bean.stock.InventoryResult
import com.melbebex.android.jxc.bean.stock.StockCountInfo
import com.melbebex.android.jxc.bean.stock.StockWarningInfo
import com.melbebex.android.jxc.bean.stock.StoreUserInfo
import com.melbebex.android.jxc.bean.supplier.BankInfo
import com.melbebex.android.jxc.bean.supplier.ImportResult
import com.melbebex.android.jxc.bean.supplier.PageHelper
import com.melbebex.android.jxc.bean.supplier.PurchaseRecords
import com.melbebex.android.jxc.bean.supplier.PurchaseSkuItem
import com.melbebex.android.jxc.bean.supplier.Supplier
import com.melbebex.android.jxc.bean.supplier.SupplierItemInfo
import com.melbebex.android.jxc.bean.vip.AddVipSuccess
import com.melbebex.android.jxc.bean.vip.NewPayInfo
import com.melbebex.android.jxc.bean.vip.VipListPageInfo
import com.melbebex.android.jxc.bean.vip.VipPersonalInfo
import com.melbebex.android.jxc.bean.vip.VipPropGroup
import com.melbebex.android.jxc.bean.vip.balance.VipBalanceContactInfo
import com.melbebex.android.jxc.bean.vip.balance.VipBalanceInfo
import com.melbebex.android.jxc.bean.vip.balance.VipChangeBalanceResult
import com.melbebex.android.jxc.bean.vip.balance.VipConsumeHis
import com.melbebex.android.jxc.bean.vip.prop.PropDetailInfo
import com.melbebex.android.jxc.bean.vip.purchase.VipPurchasePage
import com.melbebex.jxc.library.base.BaseResponse
import com.google.gson.JsonObject

import retrofit2.http.Body
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.DELETE
import retrofit2.http.Multipart
import retrofit2.http.PUT
import retrofit2.http.PartMap
import retrofit2.http.Path
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap

import network.ApiObservable

import okhttp3.RequestBody

/**
 * Stops Kotlin from writing wildcard types such as "? extends" into the Java signatures of the
 * methods. Retrofit reads parameter and return types by reflection to pick converters, so it needs
 * to see the types as declared, such as the value type of each map and the payload inside
 * BaseResponse. Every path below starts with a slash, so Retrofit resolves it against the host of
 * the base URL and drops any path segment the base URL carries. Path values are URL-encoded, so an
 * id containing a slash becomes one encoded segment. A null path value makes the call throw before
 * anything is sent.
 */
@JvmSuppressWildcards
interface ApiService {
    @FormUrlEncoded
    @POST("/v2/user/user/queryUserInfoListInStore")
    fun queryStoreUsers(@FieldMap body: Map<String, Any?>): ApiObservable<BaseResponse<MutableList<StoreUserInfo>>>

    /**
     * 获取机器RFID打印策略
     */
    @FormUrlEncoded
    @POST("/api/rfid/getRfidPrintStrategy")
    @Headers("Domain-name: RFID")
    fun getRfidPrintStrategy(@FieldMap body: Map<String, Any?>): ApiObservable<BaseResponse<StrategyData>>

    /**获取商铺到期时间*/
    @POST("/v2/store/store/checkExpireTime")
    @FormUrlEncoded
    fun checkExpireTime(@FieldMap body: Map<String, Any?>): ApiObservable<BaseResponse<ExpireTimeBean>>

    /**修改密码*/
    @POST("/v2/user/login/modifiedPassWord")
    @FormUrlEncoded
    fun modifyPassword(@FieldMap body: Map<String, Any?>): ApiObservable<BaseResponse<User>>

    /**新增商品分类*/
    @POST("/v2/products/goods-cat/addGoodsCat")
    @FormUrlEncoded
    fun addGoodsCategory(@FieldMap body: Map<String, Any?>): ApiObservable<BaseResponse<Any>>

    /**查询商品分类树*/
    @POST("/v2/products/goods-cat/selectGoodsCatTreeList")
    @FormUrlEncoded
    fun queryGoodsCategoryTree(@FieldMap body: Map<String, Any?>): ApiObservable<BaseResponse<MutableList<CategoryBean>>>

    /**修改商品分类*/
    @POST("/v2/products/goods-cat/updateGoodsCatName")
    @FormUrlEncoded
    fun updateGoodsCategoryName(@FieldMap body: Map<String, Any?>): ApiObservable<BaseResponse<Any>>

    /**删除商品分类*/
    @POST("/v2/products/goods-cat/deleteGoodsCatById")
    @FormUrlEncoded
    fun deleteGoodsCategory(@FieldMap body: Map<String, Any?>): ApiObservable<BaseResponse<Any>>

    /**商品分类,选择属性值分组*/
    @POST("/v2/basic/category-prop/queryPropGroupAndValueByIndustryCategoryCode")
    @FormUrlEncoded
    fun queryPropGroupsByIndustryCategory(@FieldMap body: Map<String, Any?>): ApiObservable<BaseResponse<MutableList<PropertyDetail>>>

    /**查询属性值分组*/
    @POST("/v2/basic/propvalue-group/queryTenantPropertyvalueGroupy")
    @FormUrlEncoded
    fun queryPropertyValueGroup(@FieldMap body: Map<String, Any?>): ApiObservable<BaseResponse<MutableList<PropertyDetail>>>

    /**新增属性值分组*/
    @POST("/v2/basic/propvalue-group/addTenantPropertyvalueGroupy")
    @FormUrlEncoded
    fun addPropertyValueGroup(@FieldMap body: Map<String, Any?>): ApiObservable<BaseResponse<Any>>

    /**修改属性值分组*/
    @POST("/v2/basic/propvalue-group/updateTenantPropertyvalueGroupy")
    @FormUrlEncoded
    fun updatePropertyValueGroup(@FieldMap body: Map<String, Any?>): ApiObservable<BaseResponse<Any>>

    /**删除属性值分组*/
    @POST("/v2/basic/propvalue-group/deleteTenantPropertyvalueGroupy")
    @FormUrlEncoded
    fun deletePropertyValueGroup(@FieldMap body: Map<String, Any?>): ApiObservable<BaseResponse<Any>>

    /**新增属性值*/
    @POST("/v2/basic/property-value/addPropValueByTeant")
    @FormUrlEncoded
    fun addPropValue(@FieldMap body: Map<String, Any?>): ApiObservable<BaseResponse<Any>>

    /**修改属性值*/
    @POST("/v2/basic/property-value/updateTeanantPropValeu")
    @FormUrlEncoded
    fun updatePropValue(@FieldMap body: Map<String, Any?>): ApiObservable<BaseResponse<Any>>

    /**删除属性值*/
    @POST("/v2/basic/property-value/deletePropValeuByIndustryCategoryCode")
    @FormUrlEncoded
    fun deletePropValue(@FieldMap body: Map<String, Any?>): ApiObservable<BaseResponse<Any>>

    /**查询商品详情*/
    @POST("/v2/products/goods/queryGoodsInfo")
    @FormUrlEncoded
    fun queryGoodsInfo(@FieldMap body: Map<String, Any?>): ApiObservable<BaseResponse<GoodsDetailInfo>>

    /**
     * 查询搜索历史记录
     */
    @POST("/v2/user/user/querySearchHistory")
    @FormUrlEncoded
    fun querySearchHistory(@FieldMap body: Map<String, Any?>): ApiObservable<BaseResponse<MutableList<HomeHistoryBean>>>

    /**
     * 查询搜索商品
     */
    @POST("/v2/products/goods/selectSearchGoodsList")
    @FormUrlEncoded
    fun searchGoods(@FieldMap body: Map<String, Any?>): ApiObservable<BaseResponse<HomeSearchBean>>

    /**删除搜索历史记录*/
    @POST("/v2/user/user/delSearchHistory")
    @FormUrlEncoded
    fun deleteSearchHistory(@FieldMap body: Map<String, Any?>): ApiObservable<BaseResponse<Any>>

    /**刷新用户信息*/
    @POST("/v2/user/user/refreshUserInfo")
    @FormUrlEncoded
    fun refreshUserInfo(@FieldMap body: Map<String, Any?>): ApiObservable<BaseResponse<User>>

    // 首页轮播图
    @GET("/v2/banner/listByLocation")
    fun queryBanners(@QueryMap body: Map<String, @JvmSuppressWildcards Any?>): ApiObservable<BaseResponse<BannerInfo>>

    /**
     * Multipart POST with no doc comment of its own. Each map key becomes the name in a form-data
     * part's Content-Disposition header, and its RequestBody is sent as given with
     * Content-Transfer-Encoding set to binary. The caller therefore fixes each part's media type
     * when creating the RequestBody. Retrofit throws if the map holds a null value, which the
     * non-null value type already rules out on the Kotlin side. updateGoods below takes a map of
     * the same shape and returns the same String payload; only the path differs between the two
     * requests.
     */
    @Multipart
    @POST("/v2/products/goods/addGoods")
    fun addGoods(@PartMap params: Map<String, @JvmSuppressWildcards RequestBody>): ApiObservable<BaseResponse<String>>

    /**修改商品*/
    @POST("/v2/products/goods/updateGoods")
    @Multipart
    fun updateGoods(@PartMap params: Map<String, @JvmSuppressWildcards RequestBody>): ApiObservable<BaseResponse<String>>

    /**查询在售/库存商品*/
    @POST("/v2/products/goods/selectPageGoodsList")
    @FormUrlEncoded
    fun queryGoodsPage(@FieldMap body: Map<String, Any?>): ApiObservable<BaseResponse<GoodsInfoBean>>

    /**根据条件查找商铺行业分类下自定义属性值*/
    @POST("/v2/basic/category-prop/queryPropByIndustryCategoryCode")
    @FormUrlEncoded
    fun queryPropsByIndustryCategory(@FieldMap body: Map<String, Any?>): ApiObservable<BaseResponse<MutableList<CategoryProperty>>>

    /**查询行业分类树*/
    @POST("/v2/basic/category/selectIndustryCategoryTree")
    @FormUrlEncoded
    fun queryIndustryCategoryTree(@FieldMap body: Map<String, Any?>): ApiObservable<BaseResponse<MutableList<CategoryBean>>>

    /**选择商品查询商品*/
    @POST("/v2/products/goods/queryOrderGoodsList")
    @FormUrlEncoded
    fun queryOrderGoods(@FieldMap body: Map<String, Any?>): ApiObservable<BaseResponse<CommonGoodsListResult>>

    /**复制进货单时选择商品查询商品信息*/
    @POST("/v2/products/goods/queryOrderGoodsListForCopy")
    @FormUrlEncoded
    fun queryOrderGoodsForCopy(@FieldMap body: Map<String, Any?>): ApiObservable<BaseResponse<MutableList<CommonGoodsDetail>>>

    /**执行进货操作*/
    @POST("/v2/order/purchaseOrder/submitPurchaseOrder")
    @FormUrlEncoded
    fun submitPurchaseOrder(@FieldMap body: Map<String, Any?>): ApiObservable<BaseResponse<PurchaseResult>>

    /**查询进货订单*/
    @POST("/v2/order/purchaseOrder/queryPurchaseOrderList")
    @FormUrlEncoded
    fun queryPurchaseOrders(@FieldMap body: Map<String, Any?>): ApiObservable<BaseResponse<PurchaseOrderInfo>>

    /**根据进货订单ID查询进货订单信息*/
    @POST("/v2/order/purchaseOrder/queryPurchaseInfoById")
    @FormUrlEncoded
    fun queryPurchaseOrderById(@FieldMap body: Map<String, Any?>): ApiObservable<BaseResponse<PurchaseOrderDetailInfo>>

    /**
     * 查询商品
     */
    @GET("/v2/product/details/{productIds}")
    fun getGoodsDetails(@Path("productIds") productIds: String?): ApiObservable<BaseResponse<MutableList<NewGoodsInfo>>>

    /**打印模板列表*/
    @GET("/v2/v1.2.2/label/print/template/list")
    fun queryPrintTemplates(@QueryMap body: Map<String, Any?>): ApiObservable<BaseResponse<PrintModelBean>>

    /**获取支付方式*/
    @GET("/v2/store/pay-info")
    fun getPayInfo(@QueryMap body: Map<String, Any?>): ApiObservable<BaseResponse<MutableList<NewPayInfo>>>

    /**
     * 出售订单
     * @param data 购物车对象
     */
    @POST("/v2/sale")
    fun submitSale(@Body data: CashModel): ApiObservable<BaseResponse<CashResult>>

    /**获取销售单详情*/
    @GET("/v2/sale/{id}")
    fun getSaleDetail(@Path("id") id: String): ApiObservable<BaseResponse<NewSalesOrderDetail>>

    /**
     * 挂单
     * @param data 购物车对象
     */
    @POST("/v2/order/hang")
    fun holdOrder(@Body data: CashModel): ApiObservable<BaseResponse<Any>>

    /**
     * 查询今日销售订单
     */
    @POST("/v2/order/saleOrder/queryStoreTodaySaleOrder")
    @FormUrlEncoded
    fun queryTodaySalesOrder(@FieldMap body: Map<String, Any?>): ApiObservable<BaseResponse<TodaySalesInfo>>

    /**挂单删除*/
    @DELETE("/v2/order/saleOrder/{id}")
    fun deleteSalesOrder(@Path("id") id: String): ApiObservable<BaseResponse<Any>>

    /**批量清除已取消的销售订单*/
    @POST("/v2/order/saleOrder/batchCleanCancelledSaleOrder")
    @FormUrlEncoded
    fun clearCancelledSalesOrders(@FieldMap body: Map<String, Any?>): ApiObservable<BaseResponse<Any>>

    /**取消挂单*/
    @GET("/v2/order/saleOrder/cancelled/{id}")
    fun getCancelledSalesOrder(@Path("id") id: String): ApiObservable<BaseResponse<PendingOrderInfo>>

    /**
     * 销售退货
     */
    @POST("/v2/order/saleReturnOrder")
    fun submitSalesReturn(@Body data: JsonObject): ApiObservable<BaseResponse<SalesReturnResult>>

    /**挂单列表*/
    @GET("/v2/order/saleOrder/list")
    fun querySalesOrderList(@QueryMap data: Map<String, Any?>): ApiObservable<BaseResponse<SalesOrderListInfo>>

    /**
     * 获取挂单详情
     */
    @GET("/v2/order/saleOrder")
    fun querySalesOrderDetail(@QueryMap data: Map<String, Any?>): ApiObservable<BaseResponse<SalesOrderDetail>>

    /**查询销售退货单详情*/
    @GET("/v2/order/saleReturnOrder/{id}")
    fun getSalesReturnOrderDetail(@Path("id") id: String): ApiObservable<BaseResponse<SalesReturnOrderDetail>>

    /**查询销售退货单*/
    @GET("/v2/order/saleReturnOrder")
    fun querySalesReturnOrders(@QueryMap data: Map<String, Any?>): ApiObservable<BaseResponse<SalesReturnOrderListInfo>>

    /**删除销售退货单*/
    @DELETE("/v2/order/saleReturnOrder/{id}")
    fun deleteSalesReturnOrder(@Path("id") id: String): ApiObservable<BaseResponse<Any>>

    /**
     * 执行进货退货操作
     */
    @POST("/v2/order/purchaseReturnOrder/submitPurchaseReturnOrder")
    @FormUrlEncoded
    fun submitPurchaseReturn(@FieldMap body: Map<String, Any?>): ApiObservable<BaseResponse<PurchaseReturnInfo>>


    /**查询进货退货单列表*/
    @POST("/v2/order/purchaseReturnOrder/queryPurchaseReturnOrderList")
    @FormUrlEncoded
    fun queryPurchaseReturnOrders(@FieldMap body: Map<String, Any?>): ApiObservable<BaseResponse<PurchaseReturnOrderListInfo>>

    /**
     * 根据进货退货订单id查询进货退货订单详情
     */
    @POST("/v2/order/purchaseReturnOrder/queryPurchaseReturnInfoById")
    @FormUrlEncoded
    fun queryPurchaseReturnOrderById(@FieldMap body: Map<String, Any?>): ApiObservable<BaseResponse<PurchaseReturnOrderDetail>>

    /**
     * 查询商品sku信息
     */
    @POST("/v2/products/goods/queryOrderGoodsSkuInfo")
    @FormUrlEncoded
    fun queryOrderGoodsSku(@FieldMap body: Map<String, Any?>): ApiObservable<BaseResponse<CommonGoodsDetail>>


    /**商品扫码*/
    @GET("/v2/product/scanner4Order")
    fun scanGoodsForOrder(@QueryMap body: Map<String, Any?>): ApiObservable<BaseResponse<NewGoodsInfo>>

    /**查询盘点历史*/
    @GET("/v2/bills/inventoryBill/queryInventoryBillList")
    fun queryInventoryBills(@QueryMap body: Map<String, Any?>): ApiObservable<BaseResponse<InventoryHistoryInfo>>

    /**查询盘点历史详情*/
    @GET("/v2/bills/inventoryBill/queryInventoryBillInfo/{id}")
    fun queryInventoryBillDetail(@Path("id") id: String?): ApiObservable<BaseResponse<MutableList<InventoryHisDetail>>>

    /**查询盘点商品列表*/
    @GET("/v2/bills/inventoryBill/queryInventoryBillGoodsList")
    fun queryInventoryBillGoods(@QueryMap body: Map<String, Any?>?): ApiObservable<BaseResponse<InventoryGoodsListResultV0>>

    /**查询盘点sku详情*/
    @GET("/v2/bills/inventoryBill/queryInventoryGoodsSkuInfo")
    fun queryInventoryGoodsSku(@QueryMap body: Map<String, Any?>): ApiObservable<BaseResponse<InventoryGoodsItemDetailV0>>

    /**提交盘点单*/
    @POST("/v2/bills/inventoryBill/submitInventoryBill")
    fun submitInventoryBill(@Body data: JsonObject): ApiObservable<BaseResponse<InventoryResult>>

    /**锁定盘点单*/
    @POST("/v2/stock/lock")
    fun lockStock(): ApiObservable<BaseResponse<Boolean>>

    /**解锁盘点单*/
    @DELETE("/v2/stock/lock")
    fun unlockStock(): ApiObservable<BaseResponse<Boolean>>

    /**获取盘点单状态*/
    @GET("/v2/stock/lock")
    fun getStockLockStatus(): ApiObservable<BaseResponse<Boolean>>

    /**对商品进行删除管理（下架/以及上架操作）*/
    @POST("/v2/products/goods/updageGoodsShelf")
    @FormUrlEncoded
    fun updateGoodsShelf(@FieldMap body: Map<String, Any?>): ApiObservable<BaseResponse<Any>>

    /**删除商品*/
    @POST("/v2/products/goods/deleteGoodsList")
    @FormUrlEncoded
    fun deleteGoodsList(@FieldMap body: Map<String, Any?>): ApiObservable<BaseResponse<Any>>

    /**查询库存预警商品*/
    @POST("/v2/products/goods/queryAlertGoodsSkuInfo")
    @FormUrlEncoded
    fun queryStockWarningGoods(@FieldMap body: Map<String, Any?>): ApiObservable<BaseResponse<StockWarningInfo>>

    /**保存标签打印记录*/
    @POST("/v2/label/print/record/new")
    fun saveLabelPrintRecord(@Body data:Map<String,String>): ApiObservable<BaseResponse<Any>>

    /**
     * Posts the map as the request body, converted by the converter registered on the Retrofit
     * instance. It is sent as one serialized object with string values, not as form fields.
     * saveLabelPrintRecord just above takes the same body type, but its payload is typed Any; this
     * call instead returns RfidServerInfo for the caller to read. Unlike getRfidPrintStrategy,
     * this declaration adds no Domain-name header, so any handling keyed on that header does not
     * apply to this request.
     */
    @POST("/v2/label/print/record/rfid")
    fun saveRfidPrintRecord(@Body data:Map<String,String>): ApiObservable<BaseResponse<RfidServerInfo>>
    /**更新打印模板*/
    @PUT("/v2/v1.2.2/label/print/template/{id}")
    fun updatePrintTemplate(@Path("id") id: String?, @Body data: JsonObject): ApiObservable<BaseResponse<Any>>

    /**新增打印模板*/
    @POST("/v2/v1.2.2/label/print/template")
    fun addPrintTemplate(@Body data: JsonObject): ApiObservable<BaseResponse<Any>>

    /**获取商铺配置*/
    @POST("/v2/store/store/config/queryStoreConfigByStoreId")
    @FormUrlEncoded
    fun queryStoreConfig(@FieldMap body: Map<String, Any?>): ApiObservable<BaseResponse<ConfigInfo>>

    /**设备登记*/
    @POST("/v2/v1.2.3/label/print/device")
    fun addPrintDevice(@Body data: JsonObject): ApiObservable<BaseResponse<Any>>

    /**扫描二维码登录*/
    @POST("/v2/ScanQrCodeLogin/ScanQrCodeLoginToApp")
    @FormUrlEncoded
    fun scanQrCodeLogin(@FieldMap body: Map<String, Any?>): ApiObservable<BaseResponse<Any>>

    /**执行扫描登录*/
    @POST("/v2/ScanQrCodeLogin/appScanLogin")
    @FormUrlEncoded
    fun approveQrCodeLogin(@FieldMap body: Map<String, Any?>): ApiObservable<BaseResponse<Any>>

    /**查询库存量*/
    @POST("/v2/storehouse/stock/selectCountStockAndQty")
    @FormUrlEncoded
    fun queryStockCountAndQty(@FieldMap body: Map<String, Any?>): ApiObservable<BaseResponse<StockCountInfo>>

    /**新增会员属性分类和值*/
    @POST("/v2/member/addPersonalAttributeValue")
    fun addPersonalAttributeValue(@Body data: JsonObject): ApiObservable<BaseResponse<Any>>

    /**修改会员属性分类和值*/
    @PUT("/v2/member/updatePersonalAttributeValue")
    fun updatePersonalAttributeValue(@Body data: JsonObject): ApiObservable<BaseResponse<Any>>

    /**获取会员信息列表*/
    @GET("/v2/member")
    fun queryVipList(@QueryMap data: Map<String, Any?>): ApiObservable<BaseResponse<VipListPageInfo>>

    /**获取单个会员信息*/
    @GET("/v2/member/app/{memberId}")
    fun getVipPersonalInfo(@Path("memberId") memberId: String?): ApiObservable<BaseResponse<VipPersonalInfo>>

    /**获取会员余额明细*/
    @GET("/v2/member/balance-detail/app/{memberId}")
    fun queryVipBalanceDetail(@Path("memberId") memberId: String?, @QueryMap data: Map<String, Any?>, @Query("transTypeId") typeList: List<String>): ApiObservable<BaseResponse<VipBalanceContactInfo>>

    /**获取会员余额列表*/
    @GET("/v2/member/balance/{memberId}")
    fun queryVipBalances(@Path("memberId") memberId: String?): ApiObservable<BaseResponse<MutableList<VipBalanceInfo>>>

    /**会员充值和扣款*/
    @PUT("/v2/member/balance/{cardId}")
    fun updateVipBalance(@Path("cardId") id: String, @Body data: JsonObject): ApiObservable<BaseResponse<VipChangeBalanceResult>>

    /**校验租户*/
    @POST("/v2/user/login/validateTenant")
    @FormUrlEncoded
    fun validateTenant(@FieldMap body: Map<String, Any?>): ApiObservable<BaseResponse<User>>

    /**注册商铺*/
    @POST("/v2/user/login/registerStore")
    @FormUrlEncoded
    fun registerStore(@FieldMap body: Map<String, Any?>): ApiObservable<BaseResponse<User>>

    /**注册用户*/
    @POST("/v2/user/login/registerUser")
    @FormUrlEncoded
    fun registerUser(@FieldMap body: Map<String, Any?>): ApiObservable<BaseResponse<UserInfo>>


    /**登录并选择体验商铺*/
    @POST("/v2/user/login/loginAndSelectStoreAppWithExperience")
    @FormUrlEncoded
    fun loginWithExperience(@FieldMap body: Map<String, Any?>): ApiObservable<BaseResponse<User>>


    /**更新用户最后登录时间*/
    @GET("/v2/user/user/updateUserLastLoginTime")
    fun updateUserLastLoginTime(): ApiObservable<BaseResponse<Any>>


    /**用户登录*/
    @POST("/v2/user/login/loginApp")
    @FormUrlEncoded
    fun login(@FieldMap body: Map<String, Any?>): ApiObservable<BaseResponse<User>>

    /**发送验证码*/
    @POST("/v2/user/login/appSendMessage")
    @FormUrlEncoded
    fun sendAppMessage(@FieldMap body: Map<String, String>): ApiObservable<BaseResponse<Any>>

    /**发送登录验证码*/
    @POST("/v2/user/login/appSendMessageForLogin")
    @FormUrlEncoded
    fun sendLoginMessage(@FieldMap body: Map<String, String>): ApiObservable<BaseResponse<Any>>

    /**验证码登录*/
    @POST("/v2/user/login/verifyMessageCode")
    @FormUrlEncoded
    fun verifyMessageCode(@FieldMap body: Map<String, Any?>): ApiObservable<BaseResponse<String>>

    /**检查版本更新*/
    @POST("/v2/sys/app-version/checkAppUpdateVersion")
    @FormUrlEncoded
    fun checkAppUpdate(@FieldMap body: Map<String, Any?>): ApiObservable<BaseResponse<UpdateInfo>>


    /**获取产品分类树*/
    @GET("/v2/merchant/category/categoryTree/{mchId}")
    fun queryCategoryTree(
        @Path("mchId") id: String
    ): ApiObservable<BaseResponse<MutableList<Category>>>

    /**查询行业(商品类型)信息*/
    @GET("/v2/basic/categoryTemplate/availableIndustry")
    fun queryAvailableIndustries(@QueryMap body: Map<String, Any?>): ApiObservable<BaseResponse<MutableList<IndustryInfo>>>

    /**
     * Reads the print density settings with a GET. The map entries become query-string pairs, each
     * value converted to text and URL-encoded; a map with one entry whose value is 3 produces a
     * single pair ending in =3. Retrofit throws when the request is built if the map holds a null
     * value. The same path is used by updatePrintDensity below with POST. The two calls differ in
     * verb and in how data travels: here as query parameters, there as a converted JsonObject
     * body.
     */
    @GET("/v2/print/densityConfig")
    fun queryPrintDensity(@QueryMap body: Map<String, Any?>): ApiObservable<BaseResponse<PrintDensity>>

    /**
     * Sends the JsonObject as the whole request body through the registered converter, with no
     * form encoding. The keys and nesting the caller puts into the object reach the server
     * unchanged in structure. The payload is typed Any, so any data inside the BaseResponse
     * wrapper is not mapped to a dedicated class. It shares its path with queryPrintDensity, and
     * only the HTTP verb tells the two requests apart.
     */
    @POST("/v2/print/densityConfig")
    fun updatePrintDensity(@Body data: JsonObject): ApiObservable<BaseResponse<Any>>

    /**
     * Fetches the categories for one merchant id placed in the path. The id is URL-encoded as a
     * single segment, and the non-null String parameter keeps null out on the Kotlin side. The
     * payload type is the same mutable list of Category that queryCategoryTree returns, but it
     * comes from a different endpoint.
     */
    @GET("/v2/product/subCategory/{mchId}")
    fun querySubCategories(
        @Path("mchId") mchId: String
    ): ApiObservable<BaseResponse<MutableList<Category>>>

    /**获取会员画像*/
    @GET("/v2/member/consumption/{memberId}")
    fun queryVipConsumption(@Path("memberId") memberId: String?): ApiObservable<BaseResponse<VipConsumeHis>>

    /**获取会员属性组*/
    @GET("/v2/member/getAttributeList")
    fun queryVipAttributeGroups(): ApiObservable<BaseResponse<MutableList<VipPropGroup>>>


    /**获取会员属性值*/
    @GET("/v2/member/getAttributeValues")
    fun queryVipAttributeValues(@QueryMap data: Map<String, Any?>): ApiObservable<BaseResponse<PropDetailInfo>>


    /**增加会员信息*/
    @POST("/v2/member")
    fun addVip(@Body data: JsonObject): ApiObservable<BaseResponse<AddVipSuccess>>


    /**编辑会员*/
    @PUT("/v2/member/{memberId}")
    fun updateVip(@Body data: JsonObject, @Path("memberId") id: String?): ApiObservable<BaseResponse<Any>>



    /**会员消费记录*/
    @GET("/v2/member/purchase/history/{memberId}")
    fun queryVipPurchaseHistory(@Path("memberId") memberId: String, @QueryMap data: Map<String, Any?>): ApiObservable<BaseResponse<VipPurchasePage>>




    @POST("/v2/sys/dict/queryDictByType")
    fun queryDictByType(@QueryMap data: Map<String, Any?>): ApiObservable<BaseResponse<MutableList<BankInfo>>>


    /**新增供应商*/
    @POST("/v2/supplier/supplier")
    fun addSupplier(@Body data: SupplierItemInfo): ApiObservable<BaseResponse<Any>>


    /**更新供应商状态*/
    @PUT("/v2/supplier/updateStatus")
    fun updateSupplierStatus(@Body data: JsonObject): ApiObservable<BaseResponse<JsonObject>>


    /**编辑供应商*/
    @PUT("/v2/supplier/supplier/{id}")
    fun updateSupplier(@Path("id") id: Long, @Body item: SupplierItemInfo): ApiObservable<BaseResponse<SupplierItemInfo>>



    /**获取供应商列表*/
    @GET("/v2/supplier/list")
    fun querySuppliers(@QueryMap data: Map<String, Any?>): ApiObservable<BaseResponse<PageHelper<Supplier>>>

    /**获取供应商详情*/
    @GET("/v2/supplier/supplierDetail/{id}")
    fun getSupplierDetail(@Path("id") id: Long): ApiObservable<BaseResponse<SupplierItemInfo>>

    /**获取商品信息*/
    @GET("/v2/products/goods/listByIds")
    fun queryGoodsByIds(@Query("ids") list: List<String>): ApiObservable<BaseResponse<MutableList<GoodsDetailInfo>>>


    /**获取供应商进货记录*/
    @GET("/v2/supplier/supplierPurchaseRecords/{id}")
    fun getSupplierPurchaseRecords(@Path("id") id: Long): ApiObservable<BaseResponse<PurchaseRecords>>

    /**获取供应商进货商品记录*/
    @GET("/v2/supplier/supplierPurchaseGoodsRecords/{id}")
    fun querySupplierPurchaseGoods(@Path("id") id: Long, @QueryMap data: Map<String, Any?>): ApiObservable<BaseResponse<PageHelper<PurchaseSkuItem>>>

    /**取消进货订单*/
    @POST("/v2/order/purchaseOrder/cancelPurchaseOrder")
    @FormUrlEncoded
    fun cancelPurchaseOrder(@FieldMap body: Map<String, Any?>): ApiObservable<BaseResponse<Any>>


    /**取消进货退货订单*/
    @POST("/v2/order/purchaseReturnOrder/cancelPurchaseReturnOrder")
    @FormUrlEncoded
    fun cancelPurchaseReturnOrder(@FieldMap body: Map<String, Any?>): ApiObservable<BaseResponse<Any>>


    /**从通讯录导入供应商*/
    @POST("/v2/supplier/importByTelBook")
    fun importSuppliersFromPhoneBook(@Body data: JsonObject): ApiObservable<BaseResponse<ImportResult>>
}
