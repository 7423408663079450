/*
 * Gives the app one object through which screens and presenters make every server request, each
 * method standing for one endpoint. A call passes its arguments (form maps, RequestParams, ids,
 * JSON bodies, model objects or multipart parts) to the matching ApiService method and returns
 * that method's ApiObservable unchanged, so nothing reaches the network until the caller
 * subscribes. The only state is the ApiService held by the single instance, which all calls share.
 * Many endpoints can be reached under two names: one takes typed maps and sends them as given, the
 * other takes maps with nullable keys or values and strips them through fields() first.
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
import network.ApiObservable
import network.ServiceFactory
import okhttp3.RequestBody

/**
 * A thin pass-through over ApiService. Apart from setLabelPrintConfig, every method
 * forwards its arguments (less null map entries) and returns the service's ApiObservable. No caching, retry or threading is
 * added here; the caller's subscription decides those.
 */
class JxcRepository private constructor() {
    /**
     * Built once, when SingletonHolder constructs the instance. Inside the class, the bare name
     * `api` means this field and not the companion property of the same name, because class
     * members take precedence over companion members; moving a method into the companion would
     * change which `api` it calls.
     */
    private val api: ApiService = ServiceFactory.getInstance().create()


    /**
     * The names cross over: login goes to loginWithExperience, while loginApp below goes to the
     * service's login. Check which endpoint a screen needs before swapping one for the other.
     */
    fun login(map: RequestParams<String, Any>): ApiObservable<BaseResponse<User>> = api.loginWithExperience(map)

    /**
     * The service method is getPayInfo, singular, but it returns a mutable list of NewPayInfo.
     */
    fun getPayInfos(map: RequestParams<String, Any>): ApiObservable<BaseResponse<MutableList<NewPayInfo>>> = api.getPayInfo(map)

    fun loginApp(map: RequestParams<String, Any>): ApiObservable<BaseResponse<User>> = api.login(map)

    /**
     * Takes a plain string map, not RequestParams. sendLoginCode and sendAppCode go to two
     * different message endpoints, sendLoginMessage and sendAppMessage.
     */
    fun sendLoginCode(map: Map<String, String>): ApiObservable<BaseResponse<Any>> = api.sendLoginMessage(map)

    fun sendAppCode(map: Map<String, String>): ApiObservable<BaseResponse<Any>> = api.sendAppMessage(map)

    /**
     * The response data is a bare String, not a model object.
     */
    fun verifyMessageCode(map: RequestParams<String, Any>): ApiObservable<BaseResponse<String>> = api.verifyMessageCode(map)

    /**
     * registerUser returns UserInfo, while registerStore below returns User; the two steps use
     * different result types.
     */
    fun registerUser(map: RequestParams<String, Any>): ApiObservable<BaseResponse<UserInfo>> = api.registerUser(map)

    fun registerStore(map: RequestParams<String, Any>): ApiObservable<BaseResponse<User>> = api.registerStore(map)

    fun validateTenant(map: RequestParams<String, Any>): ApiObservable<BaseResponse<User>> = api.validateTenant(map)

    /**
     * getUser goes to refreshUserInfo, the same endpoint as getUserByMap further down, which first
     * removes null entries.
     */
    fun getUser(map: RequestParams<String, Any>): ApiObservable<BaseResponse<User>> = api.refreshUserInfo(map)

    fun modifyPassword(map: RequestParams<String, Any>): ApiObservable<BaseResponse<User>> = api.modifyPassword(map)

    /**
     * Shares queryStoreConfig with getCashRegisterConfig; this one sends the RequestParams as they
     * are.
     */
    fun getConfigInfo(map: RequestParams<String, Any>): ApiObservable<BaseResponse<ConfigInfo>> = api.queryStoreConfig(map)

    /**
     * Shares updateGoodsCategoryName with editGoodsCategory. Because this map is typed non-null,
     * no filtering is done here.
     */
    fun updateCategoryName(params: Map<String, Any>): ApiObservable<BaseResponse<Any>> = api.updateGoodsCategoryName(params)

    /**
     * Shares addGoodsCategory with the nullable-map addGoodsCategory further down.
     */
    fun addCategory(params: Map<String, Any>): ApiObservable<BaseResponse<Any>> = api.addGoodsCategory(params)

    fun deletePropValue(params: Map<String, Any>): ApiObservable<BaseResponse<Any>> = api.deletePropValue(params)

    fun updatePropertyValueGroup(params: Map<String, Any>): ApiObservable<BaseResponse<Any>> = api.updatePropertyValueGroup(params)

    fun deleteGoodsCategory(params: Map<String, Any>): ApiObservable<BaseResponse<Any>> = api.deleteGoodsCategory(params)

    fun deletePropertyValueGroup(params: Map<String, Any>): ApiObservable<BaseResponse<Any>> = api.deletePropertyValueGroup(params)

    fun addPropValue(params: Map<String, Any>): ApiObservable<BaseResponse<Any>> = api.addPropValue(params)

    /**
     * The JsonObject is sent as the body exactly as the caller built it; compare
     * setLabelPrintConfig, which builds its body itself.
     */
    fun addPrintTemplate(json: JsonObject): ApiObservable<BaseResponse<Any>> = api.addPrintTemplate(json)

    fun addPropertyValueGroup(params: Map<String, Any>): ApiObservable<BaseResponse<Any>> = api.addPropertyValueGroup(params)

    fun updatePropValue(params: Map<String, Any>): ApiObservable<BaseResponse<Any>> = api.updatePropValue(params)

    /**
     * The result is typed as a list of BankInfo, but the service method is queryDictByType, so the
     * map decides which dictionary type is read.
     */
    fun getBankList(map: RequestParams<String, Any>): ApiObservable<BaseResponse<MutableList<BankInfo>>> = api.queryDictByType(map)

    fun cancelPurchaseOrder(map: RequestParams<String, Any>): ApiObservable<BaseResponse<Any>> = api.cancelPurchaseOrder(map)

    /**
     * The service method is scanGoodsForOrder.
     */
    fun getNewGoodsInfo(map: RequestParams<String, Any>): ApiObservable<BaseResponse<NewGoodsInfo>> = api.scanGoodsForOrder(map)

    // The edit-goods and add-goods forms (multipart, with their pictures): the result is the goods code.
    fun updateGoods(map: Map<String, RequestBody>): ApiObservable<BaseResponse<String>> = api.updateGoods(map)

    /**
     * Takes the same multipart map shape as updateGoods above and likewise returns a String.
     */
    fun addGoods(map: Map<String, RequestBody>): ApiObservable<BaseResponse<String>> = api.addGoods(map)

    fun checkUpdate(map: RequestParams<String, Any>): ApiObservable<BaseResponse<UpdateInfo>> = api.checkAppUpdate(map)

    fun getHomeHistory(map: RequestParams<String, Any>): ApiObservable<BaseResponse<MutableList<HomeHistoryBean>>> = api.querySearchHistory(map)

    fun searchHome(map: RequestParams<String, Any>): ApiObservable<BaseResponse<HomeSearchBean>> = api.searchGoods(map)

    /**
     * The id is passed straight to queryCategoryTree; getCategoryChildren passes its id to
     * querySubCategories in the same way.
     */
    fun getCategories(id: String): ApiObservable<BaseResponse<MutableList<Category>>> = api.queryCategoryTree(id)

    fun getExpireTime(map: RequestParams<String, Any>): ApiObservable<BaseResponse<ExpireTimeBean>> = api.checkExpireTime(map)

    fun getCategoryChildren(id: String): ApiObservable<BaseResponse<MutableList<Category>>> = api.querySubCategories(id)

    /**
     * Shares queryPropsByIndustryCategory with getPropertyList, which filters nulls first.
     */
    fun getCategoryProperties(map: Map<String, Any>): ApiObservable<BaseResponse<MutableList<CategoryProperty>>> = api.queryPropsByIndustryCategory(map)

    /**
     * This method and getPropertyDetails below return the same type, but they call different
     * endpoints: queryPropGroupsByIndustryCategory here and queryPropertyValueGroup there.
     */
    fun getPropertyDetailList(params: Map<String, Any>): ApiObservable<BaseResponse<MutableList<PropertyDetail>>> = api.queryPropGroupsByIndustryCategory(params)

    fun getPropertyDetails(map: Map<String, Any>): ApiObservable<BaseResponse<MutableList<PropertyDetail>>> = api.queryPropertyValueGroup(map)

    /**
     * Reads by id alone, through getSaleDetail; getSalesOrderDetail further down reads through a
     * RequestParams map and a different endpoint instead.
     */
    fun getNewSalesOrderDetail(id: String): ApiObservable<BaseResponse<NewSalesOrderDetail>> = api.getSaleDetail(id)

    /**
     * Takes a plain map, while getPurchaseReturnDetail takes RequestParams.
     */
    fun getPurchaseOrderDetail(params: Map<String, Any>): ApiObservable<BaseResponse<PurchaseOrderDetailInfo>> = api.queryPurchaseOrderById(params)

    fun getPurchaseReturnDetail(map: RequestParams<String, Any>): ApiObservable<BaseResponse<PurchaseReturnOrderDetail>> = api.queryPurchaseReturnOrderById(map)

    // The stock lock calls take no arguments; the map is not sent.
    fun lockStock(map: RequestParams<String, Any>): ApiObservable<BaseResponse<Boolean>> = api.lockStock()

    /**
     * As with lockStock, the map is accepted but never passed on.
     */
    fun unlockStock(map: RequestParams<String, Any>): ApiObservable<BaseResponse<Boolean>> = api.unlockStock()

    /**
     * Sends no parameters.
     */
    fun updateLastLoginTime(): ApiObservable<BaseResponse<Any>> = api.updateUserLastLoginTime()

    /**
     * getInventoryHistory pages through the bills with a map, and getInventoryHistoryDetails reads
     * one bill by id.
     */
    fun getInventoryHistory(map: RequestParams<String, Any>): ApiObservable<BaseResponse<InventoryHistoryInfo>> = api.queryInventoryBills(map)

    fun getInventoryHistoryDetails(id: String): ApiObservable<BaseResponse<MutableList<InventoryHisDetail>>> = api.queryInventoryBillDetail(id)

    fun getInventoryGoodsList(map: RequestParams<String, Any>): ApiObservable<BaseResponse<InventoryGoodsListResultV0>> = api.queryInventoryBillGoods(map)

    /**
     * This map is ignored as well; getStockLockStatus on the service takes no arguments.
     */
    fun getStockLockStatus(map: RequestParams<String, Any>): ApiObservable<BaseResponse<Boolean>> = api.getStockLockStatus()

    /**
     * approveQrCodeLogin and scanQrCodeLogin, further down, reach two different endpoints; this
     * one sends RequestParams unfiltered.
     */
    fun approveQrCodeLogin(map: RequestParams<String, Any>): ApiObservable<BaseResponse<Any>> = api.approveQrCodeLogin(map)

    fun getSalesReturnDetail(id: String): ApiObservable<BaseResponse<SalesReturnOrderDetail>> = api.getSalesReturnOrderDetail(id)

    fun deleteSearchHistory(map: RequestParams<String, Any>): ApiObservable<BaseResponse<Any>> = api.deleteSearchHistory(map)

    fun getSalesReturnList(map: RequestParams<String, Any>): ApiObservable<BaseResponse<SalesReturnOrderListInfo>> = api.querySalesReturnOrders(map)

    /**
     * Shares queryPrintTemplates with getPrintTemplates.
     */
    fun getPrintModel(map: RequestParams<String, Any>): ApiObservable<BaseResponse<PrintModelBean>> = api.queryPrintTemplates(map)

    /**
     * The map carries the goods and the shelf state to apply.
     */
    fun updateGoodsShelf(map: RequestParams<String, Any>): ApiObservable<BaseResponse<Any>> = api.updateGoodsShelf(map)

    fun getIndustries(map: RequestParams<String, Any>): ApiObservable<BaseResponse<MutableList<IndustryInfo>>> = api.queryAvailableIndustries(map)

    /**
     * Deletes by id alone; nothing else is sent.
     */
    fun deleteSalesReturnOrder(id: String): ApiObservable<BaseResponse<Any>> = api.deleteSalesReturnOrder(id)

    fun getStockWarning(map: RequestParams<String, Any>): ApiObservable<BaseResponse<StockWarningInfo>> = api.queryStockWarningGoods(map)

    /**
     * The result is a PageHelper page of Supplier entries rather than a plain list.
     */
    fun getSupplierPage(map: RequestParams<String, Any>): ApiObservable<BaseResponse<PageHelper<Supplier>>> = api.querySuppliers(map)

    fun getPrintDensity(map: RequestParams<String, Any>): ApiObservable<BaseResponse<PrintDensity>> = api.queryPrintDensity(map)

    /**
     * The supplier calls take their ids as Long, while most other id-based calls here take String.
     */
    fun getPurchaseRecords(id: Long): ApiObservable<BaseResponse<PurchaseRecords>> = api.getSupplierPurchaseRecords(id)

    /**
     * The id and the paging parameters reach querySupplierPurchaseGoods as separate arguments, in
     * this order.
     */
    fun getPurchaseSkuPage(id: Long, params: RequestParams<String, Any>): ApiObservable<BaseResponse<PageHelper<PurchaseSkuItem>>> = api.querySupplierPurchaseGoods(id, params)

    /**
     * Shares queryIndustryCategoryTree with getIndustryCategoryTree. getGoodsCategoryTree, further
     * down, calls a different endpoint that returns the same CategoryBean type.
     */
    fun getGoodsCategories(map: RequestParams<String, Any>): ApiObservable<BaseResponse<MutableList<CategoryBean>>> = api.queryIndustryCategoryTree(map)

    fun importSuppliers(json: JsonObject): ApiObservable<BaseResponse<ImportResult>> = api.importSuppliersFromPhoneBook(json)

    fun getPurchaseReturnList(map: RequestParams<String, Any>): ApiObservable<BaseResponse<PurchaseReturnOrderListInfo>> = api.queryPurchaseReturnOrders(map)

    /**
     * Pending orders are read through getCancelledSalesOrder, and clearCancelledSalesOrders below
     * clears that same group of orders by name.
     */
    fun getPendingOrder(id: String): ApiObservable<BaseResponse<PendingOrderInfo>> = api.getCancelledSalesOrder(id)

    fun getBanner(map: RequestParams<String, Any>): ApiObservable<BaseResponse<BannerInfo>> = api.queryBanners(map)

    fun getTodaySales(map: RequestParams<String, Any>): ApiObservable<BaseResponse<TodaySalesInfo>> = api.queryTodaySalesOrder(map)

    fun getSupplierItem(id: Long): ApiObservable<BaseResponse<SupplierItemInfo>> = api.getSupplierDetail(id)

    fun addSupplier(json: SupplierItemInfo): ApiObservable<BaseResponse<Any>> = api.addSupplier(json)

    /**
     * Settling and holdOrder both take a CashModel, but settling goes to submitSale and returns a
     * CashResult, while holding returns no typed data.
     */
    fun settleCash(json: CashModel): ApiObservable<BaseResponse<CashResult>> = api.submitSale(json)

    fun getPurchaseOrder(map: RequestParams<String, Any>): ApiObservable<BaseResponse<PurchaseOrderInfo>> = api.queryPurchaseOrders(map)

    /**
     * Both purchase submissions send RequestParams. The purchase result and the return result use
     * different types.
     */
    fun submitPurchase(map: RequestParams<String, Any>): ApiObservable<BaseResponse<PurchaseResult>> = api.submitPurchaseOrder(map)

    fun holdOrder(json: CashModel): ApiObservable<BaseResponse<Any>> = api.holdOrder(json)

    fun submitPurchaseReturn(map: RequestParams<String, Any>): ApiObservable<BaseResponse<PurchaseReturnInfo>> = api.submitPurchaseReturn(map)

    /**
     * The id and the edited SupplierItemInfo are passed separately, and the updated item comes
     * back as the result.
     */
    fun updateSupplierItem(id: Long, json: SupplierItemInfo): ApiObservable<BaseResponse<SupplierItemInfo>> = api.updateSupplier(id, json)

    fun clearCancelledSalesOrders(map: RequestParams<String, Any>): ApiObservable<BaseResponse<Any>> = api.clearCancelledSalesOrders(map)

    /**
     * Goes to queryOrderGoodsForCopy, not queryOrderGoods; getGoodsList, next, is the one that
     * shares queryOrderGoods with getGoodsListByParams.
     */
    fun getCommonGoodsDetails(map: RequestParams<String, Any>): ApiObservable<BaseResponse<MutableList<CommonGoodsDetail>>> = api.queryOrderGoodsForCopy(map)

    fun getGoodsList(map: RequestParams<String, Any>): ApiObservable<BaseResponse<CommonGoodsListResult>> = api.queryOrderGoods(map)

    fun getSalesOrderDetail(map: RequestParams<String, Any>): ApiObservable<BaseResponse<SalesOrderDetail>> = api.querySalesOrderDetail(map)

    /**
     * Shares queryOrderGoodsSku with getCommonGoodsInfo.
     */
    fun getGoodsDetailInfo(map: RequestParams<String, Any>): ApiObservable<BaseResponse<CommonGoodsDetail>> = api.queryOrderGoodsSku(map)

    /**
     * Builds the JSON body here instead of taking one from the caller. For example,
     * setLabelPrintConfig("7", 1, 40, 30, cfg) sends
     * {"isDefault":1,"printConfig":cfg,"labelWide":40,"labelHigh":30} to updatePrintTemplate for
     * id "7".
     */
    fun setLabelPrintConfig(id: String, isDefault: Int, labelWide: Int, labelHigh: Int, config: String): ApiObservable<BaseResponse<Any>> {
        val json = JsonObject()
        json.addProperty("isDefault", isDefault)
        // addProperty with a String stores config as a JSON string value, so any structured text
        // in it is sent escaped inside that string, not as a nested object.
        json.addProperty("printConfig", config)
        json.addProperty("labelWide", labelWide)
        json.addProperty("labelHigh", labelHigh)
        return api.updatePrintTemplate(id, json)
    }

    /**
     * Despite the parameter name, this is a string map, sent as given.
     */
    fun saveLabelPrintRecord(list: Map<String, String>): ApiObservable<BaseResponse<Any>> = api.saveLabelPrintRecord(list)

    fun getSalesOrderList(map: RequestParams<String, Any>): ApiObservable<BaseResponse<SalesOrderListInfo>> = api.querySalesOrderList(map)

    fun getVipBalances(id: String): ApiObservable<BaseResponse<MutableList<VipBalanceInfo>>> = api.queryVipBalances(id)

    /**
     * Watch the argument order: this method takes (map, id, ids), but queryVipBalanceDetail
     * receives (id, map, ids).
     */
    fun getVipBalanceContact(map: Map<String, Any>, id: String, ids: List<String>): ApiObservable<BaseResponse<VipBalanceContactInfo>> = api.queryVipBalanceDetail(id, map, ids)

    /**
     * Takes (id, json). updateVip below takes (json, id), and passes them on in that same order.
     */
    fun changeVipBalance(id: String, json: JsonObject): ApiObservable<BaseResponse<VipChangeBalanceResult>> = api.updateVipBalance(id, json)

    fun addVip(json: JsonObject): ApiObservable<BaseResponse<AddVipSuccess>> = api.addVip(json)

    fun getVipList(map: RequestParams<String, Any>): ApiObservable<BaseResponse<VipListPageInfo>> = api.queryVipList(map)

    /**
     * Sends no parameters.
     */
    fun getVipPropGroups(): ApiObservable<BaseResponse<MutableList<VipPropGroup>>> = api.queryVipAttributeGroups()

    fun getVipPropDetail(map: RequestParams<String, Any>): ApiObservable<BaseResponse<PropDetailInfo>> = api.queryVipAttributeValues(map)

    fun updateVipAttributeValue(json: JsonObject): ApiObservable<BaseResponse<Any>> = api.updatePersonalAttributeValue(json)

    fun getVipPersonalInfo(id: String): ApiObservable<BaseResponse<VipPersonalInfo>> = api.getVipPersonalInfo(id)

    fun addVipAttributeValue(json: JsonObject): ApiObservable<BaseResponse<Any>> = api.addPersonalAttributeValue(json)

    fun addPrintDevice(json: JsonObject): ApiObservable<BaseResponse<Any>> = api.addPrintDevice(json)

    fun submitSalesReturn(json: JsonObject): ApiObservable<BaseResponse<SalesReturnResult>> = api.submitSalesReturn(json)

    fun updateVip(json: JsonObject, id: String): ApiObservable<BaseResponse<Any>> = api.updateVip(json, id)

    /**
     * Both VIP history calls take the VIP id as a String; the purchase history also takes a paging
     * map.
     */
    fun getVipConsumeHistory(id: String): ApiObservable<BaseResponse<VipConsumeHis>> = api.queryVipConsumption(id)

    fun getVipPurchasePage(id: String, map: RequestParams<String, Any>): ApiObservable<BaseResponse<VipPurchasePage>> = api.queryVipPurchaseHistory(id, map)

    fun deleteSalesOrder(id: String): ApiObservable<BaseResponse<Any>> = api.deleteSalesOrder(id)

    fun getStoreUsers(map: RequestParams<String, Any>): ApiObservable<BaseResponse<MutableList<StoreUserInfo>>> = api.queryStoreUsers(map)

    fun updatePrintDensity(json: JsonObject): ApiObservable<BaseResponse<Any>> = api.updatePrintDensity(json)

    fun getInventoryGoodsDetail(map: RequestParams<String, Any>): ApiObservable<BaseResponse<InventoryGoodsItemDetailV0>> = api.queryInventoryGoodsSku(map)

    /**
     * Unlike saveLabelPrintRecord, which returns no typed data, the RFID record returns an
     * RfidServerInfo.
     */
    fun saveRfidPrintRecord(map: Map<String, String>): ApiObservable<BaseResponse<RfidServerInfo>> = api.saveRfidPrintRecord(map)

    fun getRfidStrategy(map: RequestParams<String, Any>): ApiObservable<BaseResponse<StrategyData>> = api.getRfidPrintStrategy(map)

    /**
     * The response data comes back as a raw JsonObject, not a model class.
     */
    fun updateSupplierStatus(json: JsonObject): ApiObservable<BaseResponse<JsonObject>> = api.updateSupplierStatus(json)

    fun submitInventoryBill(json: JsonObject): ApiObservable<BaseResponse<InventoryResult>> = api.submitInventoryBill(json)

    /**
     * Takes all ids as one String, while getGoodsDetailsByIds takes a List; the two use different
     * endpoints and result types.
     */
    fun getNewGoodsByIds(ids: String): ApiObservable<BaseResponse<MutableList<NewGoodsInfo>>> = api.getGoodsDetails(ids)

    /**
     * Shares queryGoodsInfo with getGoodsEditorDetail.
     */
    fun getGoodsDetail(params: Map<String, Any>): ApiObservable<BaseResponse<GoodsDetailInfo>> = api.queryGoodsInfo(params)

    fun getGoodsDetailsByIds(ids: List<String>): ApiObservable<BaseResponse<MutableList<GoodsDetailInfo>>> = api.queryGoodsByIds(ids)

    fun getGoodsCategoryTree(map: RequestParams<String, Any>): ApiObservable<BaseResponse<MutableList<CategoryBean>>> = api.queryGoodsCategoryTree(map)

    fun getStockCount(map: RequestParams<String, Any>): ApiObservable<BaseResponse<StockCountInfo>> = api.queryStockCountAndQty(map)

    /**
     * Shares queryGoodsPage with getGoodsPage.
     */
    fun getGoodsInfo(map: RequestParams<String, Any>): ApiObservable<BaseResponse<GoodsInfoBean>> = api.queryGoodsPage(map)

    // Names the presenters call, each joined to the endpoint that does the job. The maps may have
    // nullable keys or values: null keys and values are not sent (Retrofit refuses them in a form).
    fun addGoodsCategory(map: Map<out String?, Any?>): ApiObservable<BaseResponse<Any>> = api.addGoodsCategory(map.fields())

    fun editGoodsCategory(map: Map<out String?, Any?>): ApiObservable<BaseResponse<Any>> = api.updateGoodsCategoryName(map.fields())

    /**
     * Goes to deleteGoodsList.
     */
    fun deleteGoods(map: Map<out String?, Any?>): ApiObservable<BaseResponse<Any>> = api.deleteGoodsList(map.fields())

    fun getCashRegisterConfig(map: Map<out String?, Any?>): ApiObservable<BaseResponse<ConfigInfo>> = api.queryStoreConfig(map.fields())

    fun getCategoryList(map: Map<out String?, Any?>): ApiObservable<BaseResponse<MutableList<CategoryBean>>> = api.queryGoodsCategoryTree(map.fields())

    fun getIndustryCategoryTree(map: Map<out String?, Any?>): ApiObservable<BaseResponse<MutableList<CategoryBean>>> = api.queryIndustryCategoryTree(map.fields())

    fun getPropertyList(map: Map<out String?, Any?>): ApiObservable<BaseResponse<MutableList<CategoryProperty>>> = api.queryPropsByIndustryCategory(map.fields())

    fun getCommonGoodsInfo(map: Map<out String?, Any?>): ApiObservable<BaseResponse<CommonGoodsDetail>> = api.queryOrderGoodsSku(map.fields())

    fun getGoodsEditorDetail(map: Map<out String?, Any?>): ApiObservable<BaseResponse<GoodsDetailInfo>> = api.queryGoodsInfo(map.fields())

    fun getGoodsListByParams(map: Map<out String?, Any?>): ApiObservable<BaseResponse<CommonGoodsListResult>> = api.queryOrderGoods(map.fields())

    fun getGoodsPage(map: Map<out String?, Any?>): ApiObservable<BaseResponse<GoodsInfoBean>> = api.queryGoodsPage(map.fields())

    fun getPrintTemplates(map: Map<out String?, Any?>): ApiObservable<BaseResponse<PrintModelBean>> = api.queryPrintTemplates(map.fields())

    /**
     * Same endpoint as updateGoodsShelf, but with null entries removed first.
     */
    fun setGoodsShelf(map: Map<out String?, Any?>): ApiObservable<BaseResponse<Any>> = api.updateGoodsShelf(map.fields())

    fun getUserByMap(map: Map<out String?, Any?>): ApiObservable<BaseResponse<User>> = api.refreshUserInfo(map.fields())

    fun scanQrCodeLogin(map: Map<out String?, Any?>): ApiObservable<BaseResponse<Any>> = api.scanQrCodeLogin(map.fields())

    /**
     * Only this method reaches cancelPurchaseReturnOrder; there is no RequestParams version of it.
     */
    fun cancelPurchaseReturnOrder(map: Map<out String?, Any?>): ApiObservable<BaseResponse<Any>> = api.cancelPurchaseReturnOrder(map.fields())

    /**
     * Keeps only the entries whose key and value are both non-null, then rebuilds a map with
     * non-null keys. For example, {"id"→5, "name"→null, null→"x"} becomes {"id"→5}. An empty map
     * gives an empty map. associate preserves the input's iteration order, and keys from a Map are
     * already unique, so no entry is lost to a collision.
     */
    private fun Map<out String?, Any?>.fields(): Map<String, Any?> =
        entries.filter { it.key != null && it.value != null }.associate { it.key!! to it.value }

    companion object {
        fun getInstance() = SingletonHolder.instance

        /** The same instance as a property (`JxcRepository.instance`). */
        @get:JvmName("instanceProperty")
        val instance: JxcRepository get() = SingletonHolder.instance

        /** The callers of `api`, `api()` and `getApi()` call repository members, so these give the repository. */
        @get:JvmName("apiProperty")
        val api: JxcRepository get() = SingletonHolder.instance

        /**
         * Equivalent to getInstance(). It is typed JxcRepository, not ApiService, so it is
         * unrelated to the private api field inside the class.
         */
        fun api(): JxcRepository = SingletonHolder.instance

        fun getApi(): JxcRepository = SingletonHolder.instance
    }

    // Holds the single instance, created on first access.
    object SingletonHolder {
        /**
         * SingletonHolder is public, but because the constructor is private, this is the only
         * place an instance is made. The JVM runs this initializer once, even if several threads
         * reach it together.
         */
        val instance = JxcRepository()
    }
}
