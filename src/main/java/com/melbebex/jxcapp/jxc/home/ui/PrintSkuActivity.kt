/*
 * Loads one goods item by the code passed in the intent, shows it with its SKU list, and prints
 * labels for the SKUs whose print counts the user has set. Data flows from loadGoodsData through
 * the presenter to showGoodsList, then through convertToGoodsDetails into showGoodsDetail, which
 * fills the adapter. Printing runs from the commit button through p_submitPrint to the presenter,
 * and the template comes back in printWithTemplate, which either opens a preview or calls
 * printLabels. initViews must run before any data arrives, because showGoodsDetail uses the
 * lateinit adapter. The adapter's list and goodsDetailInfo are the shared state between loading
 * and printing.
 */
package com.melbebex.jxcapp.jxc.home.ui

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.melbebex.android.jxc.R
import com.melbebex.jxc.library.base.BaseActivity
import com.melbebex.jxc.library.view.AddOrSubView
import com.melbebex.jxcapp.jxc.bean.home.GoodsDetailInfo
import com.melbebex.jxcapp.jxc.bean.home.GoodsSku
import com.melbebex.jxcapp.jxc.bean.home.params.Property
import com.melbebex.jxcapp.jxc.bean.home.params.PropidsItem
import com.melbebex.jxcapp.jxc.bean.print.LabelTemp
import com.melbebex.jxcapp.jxc.bean.print.PrintModelBean
import com.melbebex.jxcapp.jxc.bean.print.new_goods.NewGoodsInfo
import com.melbebex.jxcapp.jxc.bean.print.new_goods.NewProp
import com.melbebex.jxcapp.jxc.common.click
import com.melbebex.jxcapp.jxc.common.clickWithTrigger
import com.melbebex.jxcapp.jxc.common.imgConvert
import com.melbebex.jxcapp.jxc.common.showPrinterAlert
import com.melbebex.jxcapp.jxc.common.printer.createLabelTemps
import com.melbebex.jxcapp.jxc.common.printer.createPrintData
import com.melbebex.jxcapp.jxc.common.printer.startPrint
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import core.base.app.module.common.PrefsStore
import core.base.app.module.common.printer.PrinterConnectionManager
import core.base.app.module.common.printer.PrinterHelper
import core.base.app.module.home.adapter.PrintSkuAdapter
import core.base.app.module.home.presenter.PrintSkuPresenter
import core.base.app.module.home.view.PrintSkuView
import core.base.lib.util.image.ImageLoader
import kotlinx.android.synthetic.main.activity_print_sku.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast
import java.util.ArrayList

// 打印单品
class PrintSkuActivity : BaseActivity<PrintSkuPresenter>(), PrintSkuView {

    private lateinit var mAdapter: PrintSkuAdapter

    /**
     * Holds the first converted goods item. It is reused at print time to carry the adapter's
     * current SKU list.
     */
    private var goodsDetailInfo: GoodsDetailInfo? = null

    override val layoutId: Int
        get() = R.layout.activity_print_sku

    override fun getLoadTargetView(): View {
        return content_layout
    }

    override fun createPresenter(): PrintSkuPresenter {
        return PrintSkuPresenter(this)
    }

    override fun initAfterCreate(savedInstanceState: Bundle?) {
        getTitleTextView()?.text = "打印单品"
        initViews()
        loadGoodsData()
    }

    @SuppressLint("SetTextI18n")
    fun showGoodsDetail(goodsDetailInfo: GoodsDetailInfo) {
        val imageUrl = if (!goodsDetailInfo.imageurl.isNullOrEmpty()) {
            val url = goodsDetailInfo.imageurl ?: ""
            url.imgConvert()
        } else ""
        // The image path is appended to a fixed host prefix. A missing image URL leaves only the
        // prefix, and the placeholder covers load failures.
        ImageLoader.loadImage(
            image_view,
            "https://api.shop-service.example//img" + imageUrl,
            R.mipmap.no_picture, R.mipmap.no_picture
        )
        // 商品名称
        name_text_view.text = goodsDetailInfo.goodsName
        // 商品编码
        commodity_num_text.text = goodsDetailInfo.articlenumber
        // Shows a single price when min and max match, for example 10.0 and 10.0 give "10.0".
        // Otherwise it shows a range, for example 10.0 and 20.0 give "10.0-20.0".
        val retailPrice: String =
            if (goodsDetailInfo.minRetailPrice == goodsDetailInfo.maxRetailPrice) goodsDetailInfo.minRetailPrice.toString() else "${goodsDetailInfo.minRetailPrice}-${goodsDetailInfo.maxRetailPrice}"
        // 零售价
        price_text_view.text = "￥$retailPrice"

        // A null SKU list leaves whatever list the adapter already holds.
        goodsDetailInfo.goodsSkuVOList?.let {
            mAdapter.setSkuList(it)
        }
    }

    // 拉取商品spu信息
    fun loadGoodsData() {
        // The extra may be null, and it is passed to the presenter unchanged.
        val goodsCode = intent.getStringExtra("goods_code")
        getPresenter()?.loadGoodsInfo(goodsCode)
    }

    override fun showGoodsList(list: List<NewGoodsInfo>?) {
        getLoadService()?.showSuccess()
        // Success is shown first, then replaced by state 0 when nothing came back.
        if (list.isNullOrEmpty()) getLoadService()?.showWithConvertor(0)
        else {
            // Only the first converted item is kept, and any further items are ignored.
            goodsDetailInfo = convertToGoodsDetails(list)[0]
            showGoodsDetail(goodsDetailInfo!!)
        }
    }

    // 初始化布局UI及其他
    fun initViews() {
        recycler_view.layoutManager = LinearLayoutManager(this)
        mAdapter = PrintSkuAdapter(this)
        recycler_view.adapter = mAdapter

        sub_image_btn.click {
            mAdapter.decreasePrintNum()
        }
        add_image_btn.click {
            mAdapter.increasePrintNum()
        }

        // The default is checked before the listener is attached, so opening the screen does not
        // trigger a sort.
        radio_group.check(R.id.radio_one)
        radio_group.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.radio_one -> mAdapter.sortBySkuOrder()// 按sku顺序排列
                R.id.radio_two -> mAdapter.sortByProperty()//按sku属性排列
            }
        }
        cancel_btn.click {
            finish()
        }
        commit_btn.clickWithTrigger {// 开始打印
            // Null entries and counts of zero or less are dropped. This list only decides whether
            // anything is printable, because printWithTemplate later reads the full adapter list.
            val printList = mAdapter.getSkuList().filter { it?.printNum ?: 0 > 0 }
            if (printList.isEmpty()) {
                toast("打印数量不能为0")
                return@clickWithTrigger
            }
            // 未连接打印机时
            if (!PrinterHelper.isConnected()) {
                this.showPrinterAlert()
            } else {
                p_submitPrint()
            }
        }

        val densityView = findViewById<AddOrSubView>(R.id.density_view)
        // The density control is disabled, and its bounds and default come from stored
        // preferences. The empty listener callbacks mean that the value is only read at print
        // time, through density_view.number.
        densityView.setEnable(false)
        //最小打印浓度
        densityView.setMin(PrefsStore.getInt("min_print_density"))
        //最大打印浓度
        densityView.setMax(PrefsStore.getInt("max_print_density"))
        //默认打印浓度
        densityView.setDefaultValue(PrefsStore.getInt("default_print_density").toString())
        densityView.setTextNumChangeListener(object : AddOrSubView.TextNumChangeListener {
            override fun setWarnMaxListener(count: Int) {}

            override fun setWarnMinListener(count: Int) {}

            override fun setAddOrSubListener() {}

        })

    }

    private fun p_submitPrint() {
        // Asks for the default template of print type 1. The answer arrives in printWithTemplate.
        getPresenter()?.loadPrintTemplate(mapOf(Pair("isDefault", 1), Pair("printType", 1)))
    }

    override fun printWithTemplate(printTemplates: PrintModelBean?) {
        // Parses the first template's printConfig. A missing template list, an empty list or a
        // null config makes Gson return null, so the method returns without printing.
        val printTemp = Gson().fromJson(
            printTemplates?.printTemplateList?.getOrNull(0)?.printConfig,
            LabelTemp::class.java
        ) ?: return
        val goodsDetailList = ArrayList<GoodsDetailInfo?>()
        //更新skuList
        val skuList = mAdapter.getSkuList()
        // Writes the adapter's current list, with its print counts and order, back onto the goods
        // item so the label builders see it. If goodsDetailInfo is null, a null entry is added.
        goodsDetailInfo?.goodsSkuVOList = skuList
        goodsDetailList.add(goodsDetailInfo)
        //打印模式（1：预览模式，0：打印模式）
        if (printTemp.isPreview == 1) {
            // Preview mode hands the goods, the template, the parsed label and the chosen density
            // to the preview screen instead of printing.
            val printGoodsList = ArrayList<GoodsDetailInfo?>()
            printGoodsList.addAll(goodsDetailList)
            val num = density_view.number
            startActivity<PreviewPrintLabelActivity>(
                "list" to printGoodsList,
                "print_template" to printTemplates,
                "label" to printTemp,
                "density" to num.toInt()
            )
        } else {
            printLabels(goodsDetailList, printTemp, printTemplates)
        }
    }

    fun printLabels(
        list: List<GoodsDetailInfo?>,
        label: LabelTemp?,
        model: PrintModelBean?
    ) {
        // Both label and model are asserted non-null here and throw if they are null.
        val printList = createLabelTemps(list, label!!, model!!, -1)
        // Uses the first template entry. An empty template list throws here.
        val printArray = this.createPrintData(
            printList,
            model.printTemplateList?.get(0)
        )
        //打印机接口
        val num = density_view.number
        // A missing label width or height is sent as 0.
        this.startPrint(
            printArray,
            density = num.toInt(),
            labelWidth = model.printTemplateList?.get(0)?.labelWide ?: 0,
            labelHeight = model.printTemplateList?.get(0)?.labelHigh ?: 0
        )
    }


    override fun showToast(msg: String?) {
        msg?.let { toast(it) }
    }

    // 显示错误信息
    override fun showErrorState(errorMsg: String?, stateType: Int) {
        errorMsg?.let { toast(it) }
        // Shows the load state that matches the given type after the toast.
        getLoadService()?.showWithConvertor(stateType)
    }

    override fun initListeners() {

    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in onResume.
        PrinterConnectionManager.unregister(this)
    }

    override fun onResume() {
        super.onResume()
        // Each resume resets the connection manager, then registers this activity again.
        PrinterConnectionManager.reset()
        PrinterConnectionManager.register(this)
    }

    /**
     * Maps each NewGoodsInfo into a GoodsDetailInfo. SKU and SPU attributes arrive as JSON strings
     * and are stored back as JSON or comma-joined text.
     */
    fun convertToGoodsDetails(goods: List<NewGoodsInfo>): List<GoodsDetailInfo> {
        val tempList = mutableListOf<GoodsDetailInfo>()
        for (item in goods) {
            val tempItem = GoodsDetailInfo()
            tempItem.goodsName = item.name
            tempItem.sysPrintCode = item.printCode
            tempItem.articlenumber = item.articleNumber
            tempItem.maxRetailPrice =
                if (item.maxRetailPrice.isNullOrEmpty()) 0.0 else item.maxRetailPrice.toDouble()
            tempItem.minRetailPrice =
                if (item.minRetailPrice.isNullOrEmpty()) 0.0 else item.minRetailPrice.toDouble()
            tempItem.barcode = item.barcode
            val skuList = mutableListOf<GoodsSku>()
            item.skuList?.forEach {
                val curSku = GoodsSku()
                curSku.apply {
                    barcode = it?.barcode
                    stock = it?.stock
                    articlenumber = it?.articleNumber
                    retailprice = if (it?.retailPrice.isNullOrEmpty()) 0.0 else {
                        it?.retailPrice?.toDouble()
                    }
                    sysSkuPrintCode = it?.printCode
                    goodsSkuStock = it?.stock
                    val skuAttrs = it?.skuAttribute
                    // skuAttribute is parsed as a JSON list of NewProp. A null result makes the
                    // loop below run zero times.
                    val props = Gson().fromJson<List<NewProp>>(
                        skuAttrs,
                        object : TypeToken<List<NewProp>>() {}.type
                    )
                    val list = mutableListOf<PropidsItem>()
                    var propStr = ""
                    for (prop in props.orEmpty()) {
                        val propidsItem = PropidsItem()
                        propidsItem.propName = prop.attributeName
                        // Only the first value of each attribute is used. An empty values list
                        // throws here.
                        propidsItem.propvName = prop.values?.get(0)
                        list.add(propidsItem)
                        // For example, attributes with first values "Red" and "M" build "Red,M,",
                        // which the next step trims to "Red,M".
                        propStr += "${prop.values?.get(0)},"
                    }
                    propStr = if (propStr.isNotEmpty()) propStr.substring(0, propStr.length - 1) else propStr
                    propstring = propStr
                    // propids keeps the name and value pairs as a JSON string.
                    propids = Gson().toJson(list).toString()
                }
                skuList.add(curSku)
            }
            tempItem.goodsSkuVOList = skuList
            val spu = item.spu
            val tempOtherproperties = mutableListOf<Property>()
            // A null or empty spu leaves the property list empty, so otherproperties becomes "[]".
            if (!spu.isNullOrEmpty()) {
                val spuProps = Gson().fromJson<List<NewProp>>(
                    spu,
                    object : TypeToken<List<NewProp>>() {}.type
                )
                spuProps?.forEach {
                    val property = Property()
                    var valueStr = ""
                    // All values of an SPU attribute are joined, for example ["Cotton","Linen"]
                    // becomes "Cotton,Linen" after the trailing comma is cut.
                    it.values?.forEach { value ->
                        valueStr += "$value,"
                    }
                    property.propName = it.attributeName
                    property.value =
                        if (valueStr.isNotEmpty()) valueStr.substring(
                            0,
                            valueStr.length - 1
                        ) else valueStr
                    tempOtherproperties.add(property)
                }
            }
            tempItem.otherproperties = Gson().toJson(tempOtherproperties).toString()
            tempItem.imageurl = item.imageUrl
            tempList.add(tempItem)
        }
        return tempList
    }

}
