/*
 * Lets the user turn Bluetooth on or off, discover nearby printers, pair with them and connect one
 * through JCPrinterManager. initData wires it together: it subscribes to RxBus connection results,
 * builds the loading dialog, asks for location permission, then builds the two device lists and
 * registers a broadcast receiver. The receiver and list taps feed onDeviceFound, onDeviceUnbonded
 * and connectDevice, which move devices between the paired and available lists and then call
 * refreshDeviceLists. A connect runs on a background thread and its outcome comes back as an RxBus
 * string, after which the printer's details are stored in preferences and reported to the server.
 */
package com.melbebex.android.jxc.main

import android.Manifest
import android.annotation.SuppressLint
import android.app.Dialog
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.rfid.StrategyData
import com.melbebex.android.jxc.common.PreferenceHelper
import com.melbebex.android.jxc.common.clickWithTrigger
import com.melbebex.android.jxc.common.printer.JCPrinterManager
import com.melbebex.android.jxc.common.saveStrategyData
import com.melbebex.android.jxc.common.showPermissionTip
import com.melbebex.android.jxc.main.adapter.BluetoothDevicesAdapter
import com.melbebex.jxc.library.base.BaseResponse
import com.google.gson.JsonObject

import io.reactivex.disposables.Disposable

import api.JxcRepository

import base.BaseActivity
import base.BasePresenter

import io.reactivex.android.schedulers.AndroidSchedulers

import device.BluetoothDeviceHelper
import device.DeviceNameProvider

import com.melbebex.jxc.library.rxbus.RxBus

import org.jetbrains.anko.alert

import network.ApiObserver
import network.RxSchedulers

import device.PrinterModelDetector

import compat.ColorCompat

import permission.PermissionDialog
import permission.PermissionUtils

class BluetoothActivity : BaseActivity<BasePresenter>(), PermissionUtils.PermissionCallbacks {
    companion object LoadingDialogHelper {
        @SuppressLint("InflateParams")
        private fun createLoadingDialog(context: Context): Dialog {
            val loadingView =
                LayoutInflater.from(context).inflate(R.layout.layout_dialog_loading, null)
            val loadingLinearLayout =
                loadingView.findViewById<LinearLayout>(R.id.dialog_loading_view)
            val loadingDialog = Dialog(context)
            loadingDialog.setCancelable(false)
            loadingDialog.setCanceledOnTouchOutside(false)
            loadingDialog.setContentView(loadingLinearLayout)
            loadingDialog.window?.setDimAmount(0.5f)
            return loadingDialog
        }
    }

    /**
     * Null when the phone has no Bluetooth; each use checks for null first, and initSwitchState
     * disables searching in that case.
     */
    private var bluetoothAdapter: BluetoothAdapter? = null

    /**
     * Shown while a connect or disconnect is in progress; dismissed by the RxBus connection
     * result, by an ACL disconnect of a printer, or when the activity finishes.
     */
    private lateinit var mLoading: Dialog

    /**
     * Subscription made in subscribeRxBus and disposed in onDestroy.
     */
    private lateinit var busDisposable: Disposable

    /**
     * Created and registered in registerBluetoothReceiver and unregistered in onDestroy.
     */
    private lateinit var mReceiver: BluetoothStateReceiver

    /**
     * Printer shown as connected; set by updateConnectedDevice and onDeviceFound. unpair
     * disconnects the printer manager only when this is non-null.
     */
    private var connectedDevice: BluetoothDevice? = null
    /**
     * True from the moment a connect thread starts until RxBus reports a result; a failure alert
     * is shown only while this is true, so failures of connects not started here are ignored.
     */
    private var connecting = false

    /**
     * Bonded printers shown in the paired list; onDeviceFound checks both lists before adding, so
     * discovery never adds a device twice.
     */
    private val pairedDevices: ArrayList<BluetoothDevice> = ArrayList()
    /**
     * Unbonded printers found during discovery; moved to pairedDevices when their bonding
     * completes.
     */
    private val availableDevices: ArrayList<BluetoothDevice> = ArrayList()
    private lateinit var mPairedAdapter: BluetoothDevicesAdapter
    private lateinit var mAvailableAdapter: BluetoothDevicesAdapter

    override fun getLayoutId(): Int = R.layout.activity_bluetooth

    override fun createPresenter(): BasePresenter? {
        return null
    }

    /**
     * subscribeRxBus runs first so no connect result is missed. The adapter is fetched before
     * initView because initView reads bonded devices from it, and initSwitchState runs last:
     * setting the switch to true fires the listener initView installed, which swaps in the open
     * layout.
     */
    override fun initData(bundle: Bundle?) {
        subscribeRxBus()
        mLoading = createLoadingDialog(this@BluetoothActivity)
        requestBluetoothPermission()
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        initView()
        registerBluetoothReceiver()
        initSwitchState()
    }

    /**
     * Asks for coarse and fine location. If both are already held nothing happens; otherwise a tip
     * is shown first, and the system request, with request code 121, is made only from that tip's
     * callback. The result returns through onRequestPermissionsResult.
     */
    fun requestBluetoothPermission() {
        if (PermissionUtils.hasPermissions(
                this,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
        ) {
            Log.d("tag", "")
        } else {
            showPermissionTip(
                this,
                "根据安卓系统要求，蓝牙连接打印机设备，需要获取设备位置信息，拒绝后将无法使用该功能。"
            ) {
                PermissionUtils.requestPermissions(
                    this,
                    "蓝牙连接打印机设备，需要获取设备位置信息，拒绝后将无法使用该功能。",
                    121,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION
                )
            }
        }
    }
    /**
     * 注册蓝牙状态消息接收
     */
    fun registerBluetoothReceiver() {
        mReceiver = BluetoothStateReceiver()
        // Discovery, adapter state, bond and ACL actions all go to one receiver;
        // BluetoothStateReceiver decides per action what to update.
        val filter = IntentFilter(BluetoothDevice.ACTION_FOUND)
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED)
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED)
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
        filter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED)
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED)
        registerReceiver(mReceiver, filter)
    }
    fun initView() {
        titleView?.apply {
            text = "设备连接"

        }
        //蓝牙开关
        findViewById<SwitchCompat>(R.id.sc_bluetooth).setOnCheckedChangeListener { _, isChecked ->  //开关是否有打开
            if (isChecked) {  //打开蓝牙
                // With the adapter off, switching on asks the system to enable it, and the layouts
                // are swapped later in onActivityResult under request code 101. With it already
                // on, the device area is shown at once.
                if (bluetoothAdapter != null && !bluetoothAdapter!!.isEnabled) { //判断蓝牙是否开启
                    val intent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                    startActivityForResult(intent, 101)
                } else if (bluetoothAdapter != null && bluetoothAdapter!!.isEnabled) { //全部设备视图和正在搜索视图显示
                    findViewById<LinearLayout>(R.id.ll_bluetooth_close).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.ll_bluetooth_open).visibility = View.VISIBLE
                }
            } else {  //关闭蓝牙
                // Switching off hides the device area immediately and disables the adapter; the
                // resulting STATE_OFF broadcast then clears both lists.
                findViewById<LinearLayout>(R.id.ll_bluetooth_close).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_bluetooth_open).visibility = View.GONE
                if (bluetoothAdapter != null && bluetoothAdapter!!.isEnabled) { //判断蓝牙是否开启
                    bluetoothAdapter!!.disable()
                }
            }
        }

        //初始化
        if (bluetoothAdapter != null) {
            // Seeds the paired list with bonded printers before the adapters exist;
            // refreshDeviceLists below pushes them to the screen.
            val bondedDevices =
                bluetoothAdapter!!.bondedDevices
            for (device in bondedDevices) {
                if (BluetoothDeviceHelper.isPrinterDevice(device)) {
                    pairedDevices.add(device)
                }
            }
        }

        val pairedRecyclerView: RecyclerView = findViewById(R.id.rv_paired_list)
        pairedRecyclerView.layoutManager = LinearLayoutManager(this)
        // One divider decoration is shared by both lists.
        val itemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL).apply {
            setDrawable(ColorCompat.getDrawable(this@BluetoothActivity,R.drawable.linear_layout_divider_line)!!)
        }
        pairedRecyclerView.addItemDecoration(itemDecoration)
        mPairedAdapter =
            BluetoothDevicesAdapter(this) { device, blueType ->
                when (blueType) {
                    // Paired rows: DELETE unpairs, any other action connects.
                    BluetoothDevicesAdapter.BlueType.DELETE -> {
                        unpair(device)
                    }
                    else -> {
                        connectDevice(device)
                    }
                }
            }
        pairedRecyclerView.adapter = mPairedAdapter

        val availableRecyclerView: RecyclerView = findViewById(R.id.rv_available_list)
        availableRecyclerView.layoutManager = LinearLayoutManager(this)
        availableRecyclerView.addItemDecoration(itemDecoration)
        // Available rows react only to ITEM taps. These devices are unbonded, so connectDevice
        // starts bonding, and the BOND_BONDED broadcast then moves the device to the paired list
        // and connects it.
        mAvailableAdapter =
            BluetoothDevicesAdapter(this) { device, blueType ->
                when (blueType) {
                    BluetoothDevicesAdapter.BlueType.ITEM -> { //连接设备
                        connectDevice(device)
                    }
                    else -> {}
                }
            }
        availableRecyclerView.adapter = mAvailableAdapter

        // Must follow both adapter assignments, since refreshDeviceLists uses them.
        refreshDeviceLists()

        // With no argument, finds the bonded printer whose name equals the model name reported by
        // JCPrinterManager.
        updateConnectedDevice()

        findViewById<RelativeLayout>(R.id.search_layout).clickWithTrigger {
            startSearch()
        }
        findViewById<TextView>(R.id.disconnect_text).clickWithTrigger {
            disconnectPrinter()
        }
        // One button both stops an active discovery and starts a new one. The UI is updated before
        // cancelDiscovery instead of waiting for DISCOVERY_FINISHED, which also calls
        // onSearchFinished.
        findViewById<TextView>(R.id.afresh_stop_search_text).clickWithTrigger {
            if (bluetoothAdapter != null && bluetoothAdapter!!.isDiscovering) {
                onSearchFinished()
                bluetoothAdapter?.cancelDiscovery()
            } else {
                startSearch()
            }
        }
    }

    /**
     * With an adapter, the switch mirrors whether Bluetooth is on; without one, the search row is
     * made unclickable, a toast says Bluetooth is unsupported and the switch stays off.
     */
    fun initSwitchState() {
        if (bluetoothAdapter != null) {
            val bluetoothSwitch = findViewById<SwitchCompat>(R.id.sc_bluetooth)
            bluetoothSwitch.isChecked = bluetoothAdapter?.isEnabled ?: false
        } else {
            findViewById<RelativeLayout>(R.id.search_layout).isClickable = false
            val message = "该手机不支持蓝牙功能"
            val toast = Toast.makeText(this, message, Toast.LENGTH_SHORT)
            toast.show()
            findViewById<SwitchCompat>(R.id.sc_bluetooth).isChecked = false
        }
    }

    /**
     * Hides the search row, shows the progress row and starts discovery; found devices arrive as
     * ACTION_FOUND broadcasts and the end as ACTION_DISCOVERY_FINISHED. With a null adapter the UI
     * still switches but no search starts.
     */
    fun startSearch() {
        findViewById<RelativeLayout>(R.id.search_layout).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.rl_searching).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_searching).text = "搜索蓝牙设备"
        findViewById<TextView>(R.id.afresh_stop_search_text).text = "停止搜索"
        findViewById<ProgressBar>(R.id.pb_bluetooth_search).visibility = View.VISIBLE

        bluetoothAdapter?.startDiscovery()
    }

    @SuppressLint("SetTextI18n")
    fun onSearchFinished() {
        // Counts both lists, so bonded printers seeded in initView count too; for example 2 paired
        // and 3 available shows 5.
        val deviceCount: Int = pairedDevices.size + availableDevices.size
        findViewById<TextView>(R.id.tv_searching).text =
            "共搜索到${deviceCount}个蓝牙设备"
        findViewById<ProgressBar>(R.id.pb_bluetooth_search).visibility = View.GONE
        findViewById<TextView>(R.id.afresh_stop_search_text).text = "重新搜索"
    }

    /**
     * Ignores non-printers. A new bonded printer goes to the paired list, and an unbonded one is
     * kept only if its device class matches. The connected check and refresh still run for a
     * device already listed.
     */
    fun onDeviceFound(device: BluetoothDevice) {
        if (BluetoothDeviceHelper.isPrinterDevice(device)) {
            if (!pairedDevices.contains(device) && !availableDevices.contains(device)) {
                if (device.bondState == BluetoothDevice.BOND_BONDED) {
                    pairedDevices.add(device)
                } else {
                    // 打印机设备类型 (0x0680)
                    if (device.bluetoothClass.deviceClass == 1664) {
                        availableDevices.add(device)
                    }
                }
            }
            if (BluetoothDeviceHelper.isDeviceConnected(device)) {
                connectedDevice = device
            }
            refreshDeviceLists()
        }
    }

    /**
     * Each list and its label are hidden when the list is empty. The lists reach the adapters only
     * here, so code that edits pairedDevices or availableDevices calls this afterwards.
     */
    fun refreshDeviceLists() {
        if (availableDevices.isEmpty()) {
            findViewById<TextView>(R.id.tv_available_label).visibility = View.GONE
            findViewById<RecyclerView>(R.id.rv_available_list).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tv_available_label).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.rv_available_list).visibility = View.VISIBLE
        }
        mAvailableAdapter.setDevices(availableDevices)

        if (pairedDevices.isEmpty()) {
            findViewById<TextView>(R.id.tv_paired_label).visibility = View.GONE
            findViewById<RecyclerView>(R.id.rv_paired_list).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tv_paired_label).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.rv_paired_list).visibility = View.VISIBLE
        }
        mPairedAdapter.setDevices(pairedDevices)
    }

    /**
     * Shows a dialog saying the location permission was refused and Bluetooth connection cannot
     * work.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        PermissionDialog.PermissionDialogBuilder(this@BluetoothActivity).setTitle(getString(R.string.tips))
            .setPositiveButton(getString(R.string.define)).setNegativeButton(getString(R.string.cancel))
            .setMessage("获取设备位置信息权限已被拒绝，无法正常使用蓝牙连接功能，请点击“确定”去开启设备位置信息权限。")
            .build().show()
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
    }

    /**
     * Discovery is cancelled first. An unbonded device only starts bonding here, and the connect
     * follows from the BOND_BONDED broadcast, and only if the device was in availableDevices.
     * Bonding or bonded devices go straight to connectPrinter.
     */
    fun connectDevice(device: BluetoothDevice) {
        if (bluetoothAdapter != null && bluetoothAdapter!!.isDiscovering) {
            bluetoothAdapter?.cancelDiscovery()
        }
        when (device.bondState) {
            BluetoothDevice.BOND_NONE -> {
                // A failing createBond is logged and otherwise ignored, leaving the lists
                // unchanged.
                try {
                    device.createBond()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            else -> {
                connectPrinter(device)
            }
        }
    }

    /**
     * Refuses with a toast while JCPrinterManager reports a connection, so the user must
     * disconnect first. Otherwise, for a printer, shows the loading dialog, sets connecting and
     * calls JCPrinterManager.connect on a new thread so the UI thread is not blocked; the result
     * arrives through RxBus in subscribeRxBus.
     */
    fun connectPrinter(device: BluetoothDevice) {
        if (JCPrinterManager.isConnected()) {
            val message = "请先断开已连接的设备"
            val toast = Toast.makeText(this, message, Toast.LENGTH_SHORT)
            toast.show()
            return
        } else {
            if (BluetoothDeviceHelper.isPrinterDevice(device)) {
                mLoading.show()
                connecting = true
                Thread(Runnable {
                    JCPrinterManager.connect(
                        this.application,
                        device.address
                    )
                }).start()

            }
        }

    }

    /**
     * Restores the search row and refreshes the connected device; the RxBus handler calls it with
     * no device, so updateConnectedDevice matches by model name.
     */
    fun onPrinterConnected(device: BluetoothDevice? = null) {
        showSearchLayout()
        updateConnectedDevice(device)
        JCPrinterManager.getBatteryLevel()
    }

    fun subscribeRxBus() {
        // Handles connection result strings on the main thread. Success closes the dialog and
        // updates the screen even for a connect not started here; failure shows an alert only
        // while connecting is true.
        busDisposable = RxBus
            .get()
            .toObservable(String::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                if (it == "printer_connect_success") {
                    mLoading.dismiss()
                    connecting = false
                    onPrinterConnected()
                } else if (it == "printer_connect_failed" && connecting) {
                    mLoading.dismiss()
                    connecting = false
                    alert {
                        title = "连接失败"
                        message = "可能失败原因：\n1.当前设备蓝牙未开启，或不在通信范围内（10米）;\n2.当前设备已与其他设备连接，请断开后重试。"
                        positiveButton(getString(R.string.define)) { dialog ->
                            dialog.dismiss()
                        }
                    }.show()
                }
            }
    }

    @SuppressLint("SetTextI18n")
    fun updateConnectedDevice(device: BluetoothDevice?=null) {
        if(device!=null){
            connectedDevice = device
            findViewById<TextView>(R.id.tv_connection_prompt).text = "已连接设备：${device.name}"
            findViewById<TextView>(R.id.disconnect_text).visibility = View.VISIBLE
            uploadPrinterInfo(device)
            if(JCPrinterManager.isReady()){
                uploadBluetoothToken()
            }
            reportDevice(device)
        }else if (bluetoothAdapter != null) {
            val bondedDevices = bluetoothAdapter!!.bondedDevices
            val connectDeviceName = JCPrinterManager.getDeviceModel()
            Log.e("==================","已连接设备：${connectDeviceName}")
            if (bondedDevices.size > 0) {
                for (device in bondedDevices) {
                    if (BluetoothDeviceHelper.isPrinterDevice(device)) {
                        if (connectDeviceName == device.name) {
                            connectedDevice = device
                            findViewById<TextView>(R.id.tv_connection_prompt).text = "已连接设备：${device.name}"
                            findViewById<TextView>(R.id.disconnect_text).visibility = View.VISIBLE
                            uploadPrinterInfo(device)
                            if(JCPrinterManager.isReady()){
                                uploadBluetoothToken()
                            }
                            reportDevice(device)
                            break
                        } else {
                            if(pairedDevices.size==0 && availableDevices.size == 0){
                                findViewById<TextView>(R.id.tv_connection_prompt).text = "未检测到打印机"
                                findViewById<TextView>(R.id.disconnect_text).visibility = View.GONE
                            }else{
                                findViewById<TextView>(R.id.tv_connection_prompt).text = "当前无连接设备"
                                findViewById<TextView>(R.id.disconnect_text).visibility = View.GONE
                            }
                        }
                    }

                }
            } else {
                // No bonded devices at all clears the connected device.
                connectedDevice = null
                findViewById<TextView>(R.id.tv_connection_prompt).text = "未检测到打印机"
                findViewById<TextView>(R.id.disconnect_text).visibility = View.GONE
            }
        }
    }

    fun uploadPrinterInfo(device: BluetoothDevice){
        // Runs on a new thread since the version queries go to the printer, and does nothing
        // unless connected. Stores RFID support as 1 when isReady is true and 2 otherwise, plus
        // both versions and the Bluetooth name, then registers the device with the server; the
        // reply and errors are ignored.
        Thread(Runnable {
            if (JCPrinterManager.isConnected()) {
                val isReady = JCPrinterManager.isReady()
                //rfid 和固件版本信息
                val firmwareVersion = JCPrinterManager.getSoftwareVersion()
                val hardwareVersion = JCPrinterManager.getHardwareVersion()
                PreferenceHelper.putInt("is_support_rfid", if (isReady) 1 else 2)
                PreferenceHelper.putString("firmware_version", firmwareVersion)
                PreferenceHelper.putString("hardware_version", hardwareVersion)
                PreferenceHelper.putString("printer_bluetooth_num",device.name)
                val params = JsonObject().apply {
                    addProperty("channel",20)
                    addProperty("deviceFirmwareSoftwareVersion",firmwareVersion)
                    addProperty("deviceFirmwareHardwareVersion",hardwareVersion)
                    addProperty("deviceName","标签机")
                    addProperty("deviceSerialId",device.name)
                    addProperty("deviceTypeName",device.name)
                }
                JxcRepository.api.addPrintDevice(params)
                    .compose(RxSchedulers.applySchedulers())
                    .subscribe(object : ApiObserver<BaseResponse<Any?>?>(this@BluetoothActivity){
                        override fun onSubscribe(d: Disposable) {}
                        override fun onResponse(response: BaseResponse<Any?>?) {
                        }

                        override fun onError(message: String?, code: Int) {
                        }

                    })
            }
        }).start()

    }

    fun uploadBluetoothToken(){
        // Requests the RFID strategy for this phone's device name and passes the returned data to
        // saveStrategyData; errors are only printed.
        val params = mutableMapOf<String,Any?>("token" to "9bc4eS/w7ZAjH2ovG+eWV1FbdyJS/EW1oPzbmjah8eABPR7bWjuqXIaMKd0HZwn5tcd0dMj9ntq3XGBaL+sBDqZrDBVuqTvJVBzQZYH5roLLPkys4Wk6ICPdKxxqoFmu8mR4I+K3kKVP0tRPjAp2qvJe5Wprq925q6iP/M/+h3AwejuO0mnK6brbEZBMZY1rt8uRZ/00JO9EtFU3esosWGJvSPyFIbDRwvcJhXjVXLtt2qQ2GT4ITniPse53qNSG7SLic+eTDpxfdyf4o5j2GIuY31LsGYtI9p3QYsGFvji/kUhpRCkrYxwP","bluetoothNumber" to DeviceNameProvider.getDeviceName(),"type" to 1)
        JxcRepository.api.getRfidStrategy(params)
            .compose(RxSchedulers.applySchedulers())
            .subscribe(object : ApiObserver<BaseResponse<StrategyData?>?>(this){
                override fun onSubscribe(d: Disposable) {
                    println("1")
                }

                override fun onResponse(response: BaseResponse<StrategyData?>?) {
                    // response?.data is null when the response itself is null.
                    saveStrategyData(response?.data)
                }

                override fun onError(message: String?, code: Int) {
                    println("1")
                }

            })
    }

    /**
     * Sets print density limits. A name containing "K3" gets fixed values, 1 to 5 with default 5,
     * without a network call; any other printer asks the server with its parsed model and
     * Bluetooth name, and PrintDensityCallback stores the reply.
     */
    fun reportDevice(device: BluetoothDevice){
        val params = mutableMapOf<String,Any?>()
        params.put("name",PrinterModelDetector.parsePrinterModel(device.name))
        params.put("bluetoothId",device.name)
        if(device.name.contains("K3")){
            PreferenceHelper.putInt("max_print_density",5)
            PreferenceHelper.putInt("min_print_density",1)
            PreferenceHelper.putInt("default_print_density",5)
        }else{
            JxcRepository.api.getPrintDensity(params)
                .compose(RxSchedulers.applySchedulers())
                .subscribe(PrintDensityCallback())
        }
    }

    /**
     * Disconnects the printer manager when a device is marked connected, then removes the bond and
     * cancels any bonding in progress. The list changes later through the BOND_NONE broadcast and
     * onDeviceUnbonded; exceptions are only logged.
     */
    fun unpair(device: BluetoothDevice) {
        try {
            if(connectedDevice!=null) JCPrinterManager.disconnect()
            BluetoothDeviceHelper.removeBond(device.javaClass, device)
            BluetoothDeviceHelper.cancelBondProcess(device.javaClass, device)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Reverses the layout switch made by startSearch.
     */
    fun showSearchLayout() {
        findViewById<RelativeLayout>(R.id.search_layout).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.rl_searching).visibility = View.GONE
    }

    fun disconnectPrinter() {
        // Nothing here dismisses the dialog; the screen waits for the printer's ACL link to drop.
        mLoading.show()
        JCPrinterManager.disconnect()
    }

    /**
     * Removes a printer whose bond is gone from the paired list; the lists are refreshed for any
     * printer, listed or not.
     */
    fun onDeviceUnbonded(device: BluetoothDevice) {
        if (BluetoothDeviceHelper.isPrinterDevice(device)) {
            if (pairedDevices.contains(device) && !availableDevices.contains(device)) {
                pairedDevices.remove(device)
            }
            refreshDeviceLists()
        }
    }

    override fun onBackPressed() {
        // Returns RESULT_OK on every back press, whether or not a printer was connected.
        setResult(RESULT_OK)
        super.onBackPressed()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Handles the enable request from the switch under code 101. -1 is RESULT_OK and shows the
        // device area; 0 is RESULT_CANCELED, which shows a toast and unchecks the switch, whose
        // listener then shows the closed layout without disabling anything.
        when {
            requestCode == 101 && -1 == resultCode -> {
                findViewById<LinearLayout>(R.id.ll_bluetooth_close).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_bluetooth_open).visibility = View.VISIBLE
            }
            requestCode == 101 && resultCode == 0 -> {
                val message = "蓝牙开启失败"
                val toast = Toast.makeText(this, message, Toast.LENGTH_LONG)
                toast.show()
                findViewById<SwitchCompat>(R.id.sc_bluetooth).isChecked = false
            }
        }
    }

    override fun getLoadSirView(): View? {
        return null
    }

    override fun onRetry() {
    }

    override fun onDestroy() {
        // Both were set up in initData; disposing stops RxBus callbacks reaching a destroyed
        // activity.
        super.onDestroy()
        busDisposable.dispose()
        unregisterReceiver(mReceiver)
    }

    override fun onPause() {
        super.onPause()
        // Only when finishing: closes the loading dialog and stops discovery, which would
        // otherwise keep running after the screen is gone.
        if (isFinishing) {
            mLoading.dismiss()
            if (bluetoothAdapter != null) {
                bluetoothAdapter?.cancelDiscovery()
            }
        }
    }

    /**
     * Inner class so it can update this activity's lists and views; broadcasts arrive on the main
     * thread.
     */
    inner class BluetoothStateReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action ?: return
            // Adapter-level actions carry no EXTRA_DEVICE, so device is null there; only the
            // device branches return early on null.
            val device = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
            when {
                (BluetoothDevice.ACTION_FOUND == action) -> {
                    device?:return
                    // 找到设备
                    onDeviceFound(device)
                }
                (BluetoothDevice.ACTION_BOND_STATE_CHANGED == action) -> {
                    device?:return
                    when (device.bondState) {
                        BluetoothDevice.BOND_NONE -> {
                            // 解除配对
                            onDeviceUnbonded(device)
                        }
                        // Bonding finished. A match by name in availableDevices moves the device
                        // to the paired list and connects at once, completing a tap on an
                        // available row; bonds made elsewhere only refresh the lists.
                        BluetoothDevice.BOND_BONDED -> {
                            val found = availableDevices.any { it.name == device.name }
                            if (found) {
                                pairedDevices.add(device)
                                availableDevices.remove(device)
                            }
                            refreshDeviceLists()
                            if (found) {
                                connectPrinter(device)
                            }
                        }
                    }
                }
                (BluetoothAdapter.ACTION_DISCOVERY_FINISHED == action) -> {
                    // 搜索结束
                    onSearchFinished()
                    // A search that leaves both lists empty shows a toast asking the user to check
                    // the printer is on.
                    if (pairedDevices.size == 0 && availableDevices.size == 0) {
                        val message = "请确认您附近的打印机已开机"
                        val toast = Toast.makeText(this@BluetoothActivity, message, Toast.LENGTH_SHORT)
                        toast.show()
                    }
                }
                (BluetoothAdapter.ACTION_STATE_CHANGED == action) -> {
                    // 蓝牙状态改变
                    val state = intent.getIntExtra(
                        BluetoothAdapter.EXTRA_STATE,
                        0
                    )
                    // STATE_ON only checks the switch; STATE_OFF also empties both lists and
                    // recomputes the connected device from the bonded set.
                    when (state) {
                        BluetoothAdapter.STATE_ON -> findViewById<SwitchCompat>(R.id.sc_bluetooth)?.isChecked =
                            true
                        BluetoothAdapter.STATE_OFF -> {
                            findViewById<SwitchCompat>(R.id.sc_bluetooth)?.isChecked = false
                            pairedDevices.clear()
                            availableDevices.clear()
                            refreshDeviceLists()
                            updateConnectedDevice()
                        }
                    }
                }
                (BluetoothDevice.ACTION_ACL_DISCONNECTED == action) -> {
                    // Runs only for an ACL disconnect of a printer device, and is also what
                    // dismisses the dialog shown by disconnectPrinter.
                    if (device != null && !BluetoothDeviceHelper.isPrinterDevice(device)) return
                    mLoading.dismiss()
                    // Brings the printer manager in line with the dropped link; the screen clears
                    // the connected device only if it no longer reports as connected.
                    JCPrinterManager.disconnect()
                    // ACL 连接断开
                    if (connectedDevice != null) {
                        if (!BluetoothDeviceHelper.isDeviceConnected(connectedDevice!!)) {
                            updateConnectedDevice()
                        }
                    }
                }
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Passes the system result to PermissionUtils with this activity as the callback target
        // for the granted and denied handlers.
        PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }
}
