/*
 * Shows one product looked up by goods code, lets the user set how many labels to print for each
 * SKU, and then prints or previews those labels on the connected label printer. initData sets up
 * the views and asks the presenter for the goods. showNewGoods turns the first returned item into
 * a GoodsDetailInfo and hands its SKUs to the adapter. On commit, the quantities and the printer
 * connection are checked before the print config is requested. Actual printing waits for that
 * config to arrive in showPrintModel, which merges the adapter's edited SKUs back into
 * goodsDetailInfo.
 */
package com.melbebex.android.jxc.home.ui

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import app.glide.ImageLoader
import app.goods.presenter.NewGoodsPresenter
import app.goods.mvp.NewGoodsView
import base.BaseActivity
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.home.GoodsDetailInfo
import com.melbebex.android.jxc.bean.home.GoodsSku
import com.melbebex.android.jxc.bean.home.params.Property
import com.melbebex.android.jxc.bean.home.params.PropidsItem
import com.melbebex.android.jxc.bean.print.LabelTemp
import com.melbebex.android.jxc.bean.print.PrintModelBean
import com.melbebex.android.jxc.bean.print.new_goods.NewGoodsInfo
import com.melbebex.android.jxc.bean.print.new_goods.NewProp
import com.melbebex.android.jxc.common.PreferenceHelper
import com.melbebex.android.jxc.common.clickWithTrigger
import com.melbebex.android.jxc.common.click
import com.melbebex.android.jxc.common.showConnectPrinterDialog
import com.melbebex.android.jxc.common.printer.JCPrinterManager
import com.melbebex.android.jxc.common.printer.PrinterCallbackHolder
import com.melbebex.android.jxc.common.printer.buildSkuLabels
import com.melbebex.android.jxc.common.printer.commonPrintLabel
import com.melbebex.android.jxc.common.printer.createLabelViews
import com.melbebex.android.jxc.home.adapter.PrintSkuAdapter
import com.google.gson.Gson
import com.melbebex.jxc.library.view.AddOrSubView
import kotlinx.android.synthetic.main.activity_print_sku.*
import org.jetbrains.anko.startActivity
import com.google.gson.reflect.TypeToken

//打印单品
class PrintSkuActivity : BaseActivity<NewGoodsPresenter>(),
    NewGoodsView {
    /**
     * Owns the displayed SKU list and each SKU's printNum; the commit check and showPrintModel
     * both read the SKUs back through getSkus.
     */
    private lateinit var mAdapter: PrintSkuAdapter
    /**
     * Null until showNewGoods stores the first converted product; showPrintModel overwrites its
     * SKU list before building labels.
     */
    private var goodsDetailInfo: GoodsDetailInfo? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_print_sku
    }

    override fun initData(savedInstanceState: Bundle?) {
        titleView?.text = "打印单品"
        initView()
        loadGoods()
    }

    override fun createPresenter(): NewGoodsPresenter {
        return NewGoodsPresenter(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in onResume, so this activity stops receiving printer
        // callbacks once destroyed.
        PrinterCallbackHolder.unregister(this)
    }

    override fun onResume() {
        super.onResume()
        PrinterCallbackHolder.getInstance().register(this)
    }

    override fun getLoadSirView(): View {
        return ll_print_content
    }

    override fun onRetry2() {

    }

    private fun loadGoods() {
        // A missing extra becomes an empty code, so the presenter is still called; the result
        // arrives in showNewGoods or showNewGoodsError.
        presenter?.loadNewGoods(intent.getStringExtra("goods_code") ?: "")
    }

    /**
     * The config request returns asynchronously through showPrintModel or showPrintModelError.
     */
    private fun printLabel() {
        val map = mutableMapOf<String, Any>()
        map["isDefault"] = 1
        map["printType"] = 1
        presenter?.loadPrintConfig(map)
    }

    /**
     * Maps the API goods model onto the GoodsDetailInfo and GoodsSku shape used by the adapter and
     * the label builders.
     */
    private fun convertGoods(goodsInfoList: List<NewGoodsInfo>): List<GoodsDetailInfo> {
        val goodsList = mutableListOf<GoodsDetailInfo>()
        goodsInfoList.forEach {
            val goodsDetailInfo = GoodsDetailInfo()
            goodsDetailInfo.goodsName = it.name
            goodsDetailInfo.sysPrintCode = it.printCode
            goodsDetailInfo.articlenumber = it.articleNumber
            goodsDetailInfo.maxRetailPrice = if (it.maxRetailPrice.isNullOrEmpty()) 0.0 else it.maxRetailPrice.toDouble()
            goodsDetailInfo.minRetailPrice = if (it.minRetailPrice.isNullOrEmpty()) 0.0 else it.minRetailPrice.toDouble()
            goodsDetailInfo.barcode = it.barcode
            val skuList = mutableListOf<GoodsSku>()
            it.skuList?.forEach { item ->
                val goodsSku = GoodsSku()
                goodsSku.barcode = item?.barcode
                goodsSku.stock = item?.stock
                goodsSku.articlenumber = item?.articleNumber
                // Uses the same null-or-empty-to-0.0 rule for each SKU's retail price.
                goodsSku.retailprice = if (item?.retailPrice.isNullOrEmpty()) 0.0 else item?.retailPrice?.toDouble()
                goodsSku.sysSkuPrintCode = item?.printCode
                goodsSku.goodsSkuStock = item?.stock
                //sku逻辑
                val props: List<NewProp>? = Gson().fromJson(item?.skuAttribute, object : TypeToken<List<NewProp>>() {}.type)
                val propidsItemList = mutableListOf<PropidsItem>()
                var attrName = ""
                props?.forEach { newprop ->
                    val propidsItem = PropidsItem()
                    propidsItem.propName = newprop.attributeName
                    // Only the first value of each attribute is kept for a SKU.
                    propidsItem.propvName = newprop.values?.get(0)
                    propidsItemList.add(propidsItem)
                    attrName += "${newprop.values?.get(0)},"
                }
                // For example, Color [Red] and Size [M] build "Red,M,", and dropping the last
                // character gives "Red,M".
                goodsSku.propstring = if (attrName.isNotEmpty()) attrName.substring(0, attrName.length - 1) else ""
                // propids is stored as a JSON string of the PropidsItem list.
                goodsSku.propids = Gson().toJsonTree(propidsItemList).toString()
                skuList.add(goodsSku)
            }
            goodsDetailInfo.goodsSkuVOList = skuList
            //属性集合
            val spuProps: List<NewProp>? = if (it.spu.isNullOrEmpty()) null else Gson().fromJson(
                it.spu,
                object : TypeToken<List<NewProp>>() {}.type
            )
            val propertiesList = mutableListOf<Property>()
            spuProps?.forEach { newProp ->
                val property = Property()
                var values = ""
                newProp.values?.forEach {
                    values += "$it,"
                }
                property.propName = newProp.attributeName
                // Unlike SKU attributes, every value is joined here, e.g. ["Cotton","Linen"]
                // becomes "Cotton,Linen".
                property.value = if (values.isNotEmpty()) values.substring(0, values.length - 1) else ""
                propertiesList.add(property)
            }
            // Becomes "[]" when the product has no spu properties.
            goodsDetailInfo.otherproperties = Gson().toJsonTree(propertiesList).toString()
            goodsDetailInfo.imageurl = it.imageUrl
            goodsList.add(goodsDetailInfo)
        }
        return goodsList
    }

    private fun initView() {
        val mLayoutManager = LinearLayoutManager(this)
        recycle_print_sku.layoutManager = mLayoutManager
        mAdapter = PrintSkuAdapter(this)
        recycle_print_sku.adapter = mAdapter
        // The minus and plus buttons only delegate to the adapter, which holds the counts.
        sub_image_btn.click { mAdapter.decrementPrintNums() }
        add_image_btn.click { mAdapter.incrementPrintNums() }
        // The default mode is checked before the listener is attached, so this initial selection
        // does not trigger resetPrintNums.
        rg_mode.check(R.id.radio_one)
        rg_mode.setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.radio_one -> {
                    mAdapter.resetPrintNums()
                }
                R.id.radio_two -> {
                    // The second mode takes the counts from each SKU's stock instead of resetting
                    // them.
                    mAdapter.fillPrintNumsFromStock()
                }
            }
        }
        cancel_btn.click {
            finish()
        }
        commit_btn.clickWithTrigger {
            // At least one SKU must have a positive printNum; a null SKU or a null count counts as
            // 0.
            if (mAdapter.getSkus().filter { (it?.printNum ?: 0) > 0 }.isEmpty()) {
                Toast.makeText(this, "打印数量不能为0", Toast.LENGTH_SHORT).show()
                return@clickWithTrigger
            }
            // Connection is checked before the config request, so no config call is made while the
            // printer is offline.
            if (!JCPrinterManager.isConnected()) {
                showConnectPrinterDialog(this)
                return@clickWithTrigger
            }
            // Printing starts only once the print config arrives in showPrintModel.
            printLabel()
        }
        // The density control is disabled and only shows the stored default within the stored min
        // and max; its number is read when printing or previewing.
        density_view.isEnabled = false
        density_view.setMin(PreferenceHelper.getInt("min_print_density"))
        density_view.setMax(PreferenceHelper.getInt("max_print_density"))
        density_view.setDefaultValue(PreferenceHelper.getInt("default_print_density").toString())
        // The listener's callbacks do nothing, so density changes have no side effects here.
        density_view.setTextNumChangeListener(object : AddOrSubView.TextNumChangeListener {

            override fun setAddOrSubListener() {
            }

            override fun setWarnMaxListener(max: Int) {
            }

            override fun setWarnMinListener(min: Int) {
            }

        })
    }

    /**
     * Success is shown first; an empty result then switches to the convertor state for code 0.
     */
    override fun showNewGoods(goodsInfoList: List<NewGoodsInfo>?) {
        loadService?.showSuccess()
        if (goodsInfoList.isNullOrEmpty()) {
            loadService?.showWithConvertor(0)
        } else {
            val goodsDetailInfoList = convertGoods(goodsInfoList)
            // Only the first converted product is displayed and printed.
            goodsDetailInfo = goodsDetailInfoList[0]
            showGoodsInfo(goodsDetailInfo!!)
        }
    }

    @SuppressLint("SetTextI18n")
    private fun showGoodsInfo(goodsInfo: GoodsDetailInfo) {
        ImageLoader.display(image_view, "https://files.example${goodsInfo.imageurl}", R.mipmap.no_picture, R.mipmap.no_picture)
        tv_goods_name.text = goodsInfo.goodsName
        tv_goods_code.text = goodsInfo.articlenumber
        // Equal prices show one value (e.g. 12.0); otherwise a range such as 12.0-25.0 is shown.
        val price = if (goodsInfo.minRetailPrice == goodsInfo.maxRetailPrice) "${goodsInfo.minRetailPrice}" else "${goodsInfo.minRetailPrice}-${goodsInfo.maxRetailPrice}"
        tv_goods_price.text = "￥$price"
        // The adapter is only refilled when the SKU list is non-null.
        goodsInfo.goodsSkuVOList?.let { skuList -> mAdapter.replaceSkus(skuList) }
    }

    override fun showPrintModelError(message: String?) {
        if (message != null) Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    override fun showNewGoodsError(message: String?, code: Int) {
        if (message != null) Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
        // The error code picks which load-state view the convertor shows.
        loadService?.showWithConvertor(code)
    }

    override fun showPrintModel(printModelInfo: PrintModelBean?) {
        val labelStr = printModelInfo?.printTemplateList?.getOrNull(0)?.printConfig
        // Parses the first template's printConfig JSON; a missing config makes Gson return null
        // and the method returns without printing.
        val label = Gson().fromJson(labelStr, LabelTemp::class.java) ?: return
        val goodsList = mutableListOf<GoodsDetailInfo?>()
        // Copies the adapter's current non-null SKUs, with their edited counts, into the product
        // the labels are built from.
        goodsDetailInfo?.goodsSkuVOList = mAdapter.getSkus().filterNotNull()
        goodsList.add(goodsDetailInfo)
        // When isPreview is 1, the preview screen receives the goods, template, label and density;
        // otherwise labels are printed straight away.
        if (label.isPreview == 1) {
            val previewList = mutableListOf<GoodsDetailInfo?>()
            previewList.addAll(goodsList)
            // 预览
            startActivity<PreviewPrintLabelActivity>("list" to previewList,
                "print_template" to printModelInfo,
                "label" to label,
                "density" to density_view.number.toInt())
        } else {
            printLabels(goodsList, label, printModelInfo)
        }
    }

    private fun printLabels(goodsList: MutableList<GoodsDetailInfo?>, label: LabelTemp?, printModelInfo: PrintModelBean?) {
        // Builds the label data from the goods, the parsed label and the template, then renders
        // views using the first template.
        val labelList = buildSkuLabels(goodsList, label!!, printModelInfo!!, -1)
        val views = createLabelViews(this, labelList, printModelInfo?.printTemplateList?.get(0))
        // 打印标签
        commonPrintLabel(
            this,
            views,
            density = density_view.number.toInt(),
            labelWidth = printModelInfo?.printTemplateList?.get(0)?.labelWide ?: 0,
            labelHeight = printModelInfo?.printTemplateList?.get(0)?.labelHigh ?: 0)
    }
}
