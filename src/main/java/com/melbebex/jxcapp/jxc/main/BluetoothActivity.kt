/*
 * Drives a screen that lists Bluetooth printers, pairs with them and connects one through
 * PrinterHelper. initData creates the loading dialog, asks for location permission, takes the
 * default adapter, builds the views, registers BluetoothReceiver and then syncs the switch;
 * initView and the receiver both rely on the adapter and dialog existing first. Two lists,
 * pairedDevices and foundDevices, are shared by the click handlers and the receiver, and each
 * change reaches the two BluetoothDevicesAdapter instances through refreshDeviceLists. Once a
 * connected printer is seen, updateConnectionStatus reports its details and fetches settings from
 * the server, and the observers write the results to PrefsStore.
 */
package com.melbebex.jxcapp.jxc.main

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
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
import android.view.Window
import android.widget.LinearLayout
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager

import com.app.client.core.api.ApiClient
import com.app.client.core.util.PrefsStore
import com.app.client.core.util.bluetooth.BluetoothUtils
import com.app.client.core.util.bluetooth.DeviceIdProvider
import com.app.client.core.util.device.DeviceModelHelper
import com.app.client.core.util.net.rx.ApiObserver
import com.app.client.core.util.net.rx.RxSchedulers
import com.app.client.core.util.printer.PrinterHelper
import com.app.library.base.mvp.ActivityPresenter
import com.melbebex.android.jxc.R
import com.melbebex.jxc.library.base.BaseActivity
import com.melbebex.jxc.library.base.BaseResponse
import com.melbebex.jxcapp.jxc.bean.rfid.StrategyData
import com.melbebex.jxcapp.jxc.common.clickWithTrigger
import com.melbebex.jxcapp.jxc.common.saveRfidStrategy
import com.melbebex.jxcapp.jxc.main.adapter.BluetoothDevicesAdapter
import com.melbebex.jxcapp.jxc.main.adapter.BluetoothDevicesAdapter.BlueType
import com.google.gson.JsonObject

import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_bluetooth.*

import org.jetbrains.anko.alert

import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

/**
 * Uses no presenter; permission results reach the EasyPermissions callbacks through
 * onRequestPermissionsResult.
 */
class BluetoothActivity : BaseActivity<ActivityPresenter>(), EasyPermissions.PermissionCallbacks {
    /**
     * Null when the device has no Bluetooth support; every use goes through a null check or safe
     * call, and checkBluetoothState disables searching in that case.
     */
    private var bluetoothAdapter: BluetoothAdapter? = null

    /**
     * pairedAdapter shows pairedDevices and offers both connect and delete actions, while
     * availableAdapter shows foundDevices and reacts only to item taps.
     */
    private lateinit var pairedAdapter: BluetoothDevicesAdapter
    private lateinit var availableAdapter: BluetoothDevicesAdapter

    /**
     * Only devices accepted by BluetoothUtils.isPrinter are added. A device already in
     * pairedDevices is kept out of foundDevices, and the BOND_BONDED broadcast moves a device from
     * found to paired.
     */
    private val pairedDevices = ArrayList<BluetoothDevice>()
    private val foundDevices = ArrayList<BluetoothDevice>()

    /**
     * Set when a bonded printer reports connected, in onDeviceFound or updateConnectionStatus. It
     * decides whether to disconnect first and filters ACL disconnect broadcasts, and it is cleared
     * only when there are no bonded devices at all.
     */
    private var connectedDevice: BluetoothDevice? = null
    /**
     * Created in initData before initView, since connectDevice, showLoadingDialog and the receiver
     * show or dismiss it.
     */
    private lateinit var loadingDialog: Dialog

    override fun getLayoutId() = R.layout.activity_bluetooth

    /**
     * Reports RESULT_OK to the calling screen before finishing.
     */
    override fun finishWithResult() {
        setResult(Activity.RESULT_OK)
        super.finishWithResult()
    }

    override fun getCustomView(): View? = null

    override fun createPresenter(): ActivityPresenter? = null

    override fun initListeners() {}

    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
    }

    /**
     * Any denied permission, including the location permissions from requestLocationPermission,
     * opens a dialog that sends the user to the app settings.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        AppSettingsDialog.Builder(this)
            .setTitle(getString(R.string.tips))
            .setPositiveButton(getString(R.string.define))
            .setNegativeButton(getString(R.string.cancel))
            .setRationale("获取设备位置信息权限已被拒绝，无法正常使用蓝牙连接功能，请点击“确定”去开启设备位置信息权限。")
            .build()
            .show()
    }

    private fun initView() {
        mTvTitle?.text = "设备连接"

        // Turning the switch on asks the system to enable Bluetooth when it is off, and the
        // layouts flip only once onActivityResult gets RESULT_OK for request 101. Turning it off
        // shows the closed layout and disables the adapter. Setting isChecked from code also runs
        // this listener.
        switch_bluetooth.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                // 检测蓝牙是否开启
                if (bluetoothAdapter != null && !bluetoothAdapter!!.isEnabled) {
                    startActivityForResult(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 101)
                    return@setOnCheckedChangeListener
                }
                // 蓝牙已开启
                if (bluetoothAdapter != null && bluetoothAdapter!!.isEnabled) {
                    bluetooth_close_layout.visibility = View.GONE
                    bluetooth_open_layout.visibility = View.VISIBLE
                }
            } else {
                bluetooth_close_layout.visibility = View.VISIBLE
                bluetooth_open_layout.visibility = View.GONE
                // 关闭蓝牙
                if (bluetoothAdapter != null && bluetoothAdapter!!.isEnabled) {
                    bluetoothAdapter?.disable()
                }
            }
        }

        // Seeds the paired list with already bonded printers before the adapters exist;
        // refreshDeviceLists below shows them.
        bluetoothAdapter?.bondedDevices?.forEach {
            if (BluetoothUtils.isPrinter(it)) {
                pairedDevices.add(it)
            }
        }

        his_recycler.layoutManager = LinearLayoutManager(this)
        // The same divider decoration instance is added to both recyclers.
        val dividerDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        val divider = ContextCompat.getDrawable(this, R.drawable.linear_layout_divider_line)!!
        dividerDecoration.setDrawable(divider)
        his_recycler.addItemDecoration(dividerDecoration)
        // DELETE unbonds the device; any other action pairs or connects it.
        pairedAdapter = BluetoothDevicesAdapter(this) { bluetoothDevice: BluetoothDevice, type: BlueType ->
            if (type == BlueType.DELETE) {
                unpairDevice(bluetoothDevice)
            } else {
                pairOrConnect(bluetoothDevice)
            }
        }
        his_recycler.adapter = pairedAdapter

        search_recycler.layoutManager = LinearLayoutManager(this)
        search_recycler.addItemDecoration(dividerDecoration)
        availableAdapter = BluetoothDevicesAdapter(this) { bluetoothDevice: BluetoothDevice, type: BlueType ->
            if (type == BlueType.ITEM) {
                pairOrConnect(bluetoothDevice)
            }
        }
        search_recycler.adapter = availableAdapter

        // Must run after both adapters are assigned, since refreshDeviceLists touches both
        // lateinit fields.
        refreshDeviceLists()
        updateConnectionStatus()

        // 搜索蓝牙设备
        search_layout.clickWithTrigger {
            startSearchUi()
        }

        // 断开蓝牙连接
        disconnect_text.clickWithTrigger {
            // Shows the dialog and disconnects the printer; the dialog is dismissed when the ACL
            // disconnect broadcast arrives.
            showLoadingDialog()
        }

        // 停止或重新搜索蓝牙设备
        afresh_stop_search_text.clickWithTrigger {
            // The same text acts as stop while discovery runs and as search again otherwise.
            // Stopping updates the text at once, without waiting for the discovery finished
            // broadcast.
            if (bluetoothAdapter != null && bluetoothAdapter!!.isDiscovering) {
                onSearchFinished()
                bluetoothAdapter?.cancelDiscovery()
            } else {
                startSearchUi()
            }
        }
    }

    /**
     * 显示搜索中界面
     */
    private fun startSearchUi() {
        // Switches to the searching layout. Results arrive through ACTION_FOUND broadcasts, and
        // the end arrives through ACTION_DISCOVERY_FINISHED, which calls onSearchFinished.
        search_layout.visibility = View.GONE
        searching_layout.visibility = View.VISIBLE
        search_status_text.text = "搜索蓝牙设备"
        afresh_stop_search_text.text = "停止搜索"
        search_progress.visibility = View.VISIBLE
        bluetoothAdapter?.startDiscovery()
    }

    @SuppressLint("SetTextI18n")
    private fun onSearchFinished() {
        // The count adds both lists: for example, 2 paired and 3 found printers gives 5.
        search_status_text.text = "共搜索到${pairedDevices.size + foundDevices.size}个蓝牙设备"
        search_progress.visibility = View.GONE
        afresh_stop_search_text.text = "重新搜索"
    }

    /**
     * Hides each section header and recycler when its list is empty, and hands the current list to
     * its adapter either way.
     */
    private fun refreshDeviceLists() {
        // 1.新发现的蓝牙设备
        if (foundDevices.isEmpty()) {
            avi_text.visibility = View.GONE
            search_recycler.visibility = View.GONE
        } else {
            avi_text.visibility = View.VISIBLE
            search_recycler.visibility = View.VISIBLE
        }
        availableAdapter.setDevices(foundDevices)

        // 2.配对过的蓝牙设备
        if (pairedDevices.isEmpty()) {
            his_text.visibility = View.GONE
            his_recycler.visibility = View.GONE
        } else {
            his_text.visibility = View.VISIBLE
            his_recycler.visibility = View.VISIBLE
        }
        pairedAdapter.setDevices(pairedDevices)
    }

    /**
     * 连接事件
     */
    private fun pairOrConnect(bluetoothDevice: BluetoothDevice) {
        // Discovery is stopped before bonding or connecting.
        if (bluetoothAdapter != null && bluetoothAdapter!!.isDiscovering) {
            bluetoothAdapter?.cancelDiscovery()
        }
        // 绑定蓝牙
        if (bluetoothDevice.bondState == BluetoothDevice.BOND_NONE) {
            // An unbonded device only starts bonding here. The connection follows when the
            // BOND_BONDED broadcast finds a matching name in foundDevices. Exceptions from
            // createBond are only printed.
            try {
                //createBond为进行配对
                bluetoothDevice.createBond()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            // Devices in the BONDING or BONDED state both go straight to connecting.
            connectDevice(bluetoothDevice)
        }
    }

    /**
     * 移除无效蓝牙绑定信息
     */
    private fun removeDevice(bluetoothDevice: BluetoothDevice) {
        // Drops an unbonded printer from the paired list unless it is also in the found list, then
        // redraws both lists.
        if (BluetoothUtils.isPrinter(bluetoothDevice)) {
            if (pairedDevices.contains(bluetoothDevice) && !foundDevices.contains(bluetoothDevice)) {
                pairedDevices.remove(bluetoothDevice)
            }
            refreshDeviceLists()
        }
    }

    /**
     * 创建蓝牙链接
     */
    private fun connectDevice(bluetoothDevice: BluetoothDevice) {
        // Non-printers are ignored. The dialog is shown on the UI thread, while disconnecting and
        // connecting run on a new thread because PrinterHelper.connect returns its result
        // synchronously.
        if (BluetoothUtils.isPrinter(bluetoothDevice)) {
            loadingDialog.show()
            Thread {
                // 取消已连接设备
                if (connectedDevice != null) {
                    // 断开已连接设备
                    try {
                        // Errors from dropping the previous connection are ignored, so the new
                        // connection is still attempted.
                        PrinterHelper.disconnect()
                    } catch (e: Exception) {
                        // do nothing
                    }
                }
                // 连接点击的设备
                val isConnected = PrinterHelper.connect(application, bluetoothDevice.address)
                // Back on the UI thread. On success, the search layout and status are refreshed.
                // On failure, the alert appears only if the device does not report connected
                // either.
                runOnUiThread {
                    loadingDialog.dismiss()
                    if (isConnected) {
                        resetSearchAndStatus()
                    } else if (!BluetoothUtils.isConnected(bluetoothDevice)) {
                        alert {
                            title = "连接失败"
                            message = "可能失败原因：\n1.当前设备蓝牙未开启，或不在通信范围内（10米）;\n2.当前设备已与其他设备连接，请断开后重试。"
                            positiveButton(getString(R.string.define)) { it.dismiss() }
                        }.show()
                    }
                }
            }.start()
        }
    }

    /**
     * 断开链接或者解除绑定
     */
    private fun unpairDevice(bluetoothDevice: BluetoothDevice) {
        // Disconnects the printer when a device is remembered, then removes the bond and cancels
        // pairing input through BluetoothUtils. Any exception skips the remaining steps and is
        // printed. The list update comes later, from the BOND_NONE broadcast.
        try {
            if (connectedDevice != null) {
                PrinterHelper.disconnect()
            }
            BluetoothUtils.removeBond(bluetoothDevice.javaClass, bluetoothDevice)
            BluetoothUtils.cancelPairingUserInput(bluetoothDevice.javaClass, bluetoothDevice)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 发现新设备
     */
    private fun onDeviceFound(bluetoothDevice: BluetoothDevice) {
        // Bonded printers go to pairedDevices, and unbonded ones go to foundDevices only if they
        // pass the device class check below. Devices already in either list are not added again.
        // connectedDevice is updated even for devices already listed.
        if (BluetoothUtils.isPrinter(bluetoothDevice)) {
            if (!pairedDevices.contains(bluetoothDevice) && !foundDevices.contains(bluetoothDevice)) {
                if (bluetoothDevice.bondState == BluetoothDevice.BOND_BONDED) {
                    pairedDevices.add(bluetoothDevice)
                } else if (bluetoothDevice.bluetoothClass.deviceClass == 1664) {
                    // 1664: 成像类打印设备
                    foundDevices.add(bluetoothDevice)
                }
            }
            // 设备已连接
            if (BluetoothUtils.isConnected(bluetoothDevice)) {
                connectedDevice = bluetoothDevice
            }
            refreshDeviceLists()
        }
    }

    /**
     * The switch is set from the adapter's state, which runs its listener. With no adapter, search
     * is made unclickable and the switch is forced off.
     */
    private fun checkBluetoothState() {
        // 设备是否支持蓝牙
        if (bluetoothAdapter != null) {
            // 设备是否开启蓝牙
            switch_bluetooth.isChecked = bluetoothAdapter?.isEnabled ?: false
        } else {
            // 设备不支持蓝牙
            search_layout.isClickable = false
            val toast = Toast.makeText(this, "该手机不支持蓝牙功能", Toast.LENGTH_SHORT)
            toast.show()
            switch_bluetooth.isChecked = false
        }
    }

    /**
     * 显示loading dialog
     */
    private fun showLoadingDialog() {
        // The dialog stays up until ACTION_ACL_DISCONNECTED dismisses it.
        loadingDialog.show()
        // 取消链接
        PrinterHelper.disconnect()
    }

    /**
     * 显示当前连接状态
     */
    private fun resetSearchAndStatus() {
        // Called after a successful connect to leave the searching layout and show the new status.
        showSearchLayout()
        updateConnectionStatus()
    }

    /**
     * 显示搜索按钮
     */
    private fun showSearchLayout() {
        search_layout.visibility = View.VISIBLE
        searching_layout.visibility = View.GONE
    }

    /**
     * 显示当前连接状态
     */
    @SuppressLint("SetTextI18n")
    private fun updateConnectionStatus() {
        // Stops at the first connected bonded printer. Otherwise the last printer checked sets the
        // text, and with no bonded devices the status and the remembered device are cleared.
        val boundDevices = bluetoothAdapter?.bondedDevices
        // For a connected printer, it also reports printer info, fetches the RFID strategy when
        // supported and fetches print density. Each call that finds a connection therefore sends
        // these requests again.
        if (boundDevices != null && boundDevices.size > 0) {
            for (boundDevice in boundDevices) {
                if (BluetoothUtils.isPrinter(boundDevice)) {
                    // 设备已连接
                    if (BluetoothUtils.isConnected(boundDevice)) {
                        connectedDevice = boundDevice
                        bluetooth_status_text.text = "已连接设备：${boundDevice.name}"
                        disconnect_text.visibility = View.VISIBLE
                        reportPrinterInfo()
                        if (PrinterHelper.isSupportRfid()) {
                            uploadStrategy()
                        }
                        uploadBluetoothInfo()
                        break
                    } else if (pairedDevices.size == 0 && foundDevices.size == 0) {
                        // A bonded printer that is not connected shows the no-printer text when
                        // both lists are empty, and the no-connection text otherwise.
                        bluetooth_status_text.text = "未检测到打印机"
                        disconnect_text.visibility = View.GONE
                    } else {
                        bluetooth_status_text.text = "当前无连接设备"
                        disconnect_text.visibility = View.GONE
                    }
                }
            }
        } else {
            connectedDevice = null
            bluetooth_status_text.text = "未检测到打印机"
            disconnect_text.visibility = View.GONE
        }
    }

    /**
     * 获取RFID策略
     */
    private fun uploadStrategy() {
        // Asks the server for the RFID strategy keyed by the Bluetooth id, and saves the returned
        // data through saveRfidStrategy. Subscription and error callbacks do nothing.
        val params: MutableMap<String, Any> = mutableMapOf()
        params["token"] = "YOUR_API_TOKEN"
        params["bluetooth_number"] = DeviceIdProvider.getBluetoothId()
        ApiClient.getService().getRfidStrategy(params)
            .compose(RxSchedulers.ioToMain())
                .subscribe(object : ApiObserver<BaseResponse<StrategyData?>>(this@BluetoothActivity) {
                    override fun onSuccess(response: BaseResponse<StrategyData?>?) {
                        saveRfidStrategy(response?.data)
                    }

                    override fun onSubscribe(d: Disposable) {}

                    override fun onError(msg: String?, code: Int) {}
                })
    }

    /**
     * 上传蓝牙打印机信息
     */
    private fun uploadBluetoothInfo() {
        // The print density request sends the device name and Bluetooth id; PrintDensityObserver
        // stores the result.
        val paramsMap = mutableMapOf<String, Any?>()
        paramsMap["name"] = DeviceModelHelper.getDeviceName()
        paramsMap["bluetoothId"] = DeviceIdProvider.getBluetoothId()

        ApiClient.getService().getPrintDensity(paramsMap)
                .compose(RxSchedulers.ioToMain())
                .subscribe(PrintDensityObserver())
    }

    /**
     * 请求定位权限
     */
    private fun requestLocationPermission() {
        // The platform requires location permission for discovery results. Request code 121 goes
        // to EasyPermissions, whose denial callback opens the settings dialog.
        if (EasyPermissions.hasPermissions(this, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)) {
            Log.d("tag", "")
        } else {
            EasyPermissions.requestPermissions(
                this, "蓝牙连接打印机设备，需要获取设备位置信息，拒绝后将无法使用该功能。",
                121, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
        }
    }

    /**
     * 汇报打印机信息
     */
    private fun reportPrinterInfo() {
        // Runs on a new thread because the PrinterHelper queries are synchronous. It stores RFID
        // support as 1 or 2, plus the firmware, hardware and Bluetooth id values, in PrefsStore,
        // then uploads the same values. The request uses ioToMain, so its callbacks run on the
        // main thread.
        Thread {
            if (PrinterHelper.isConnected()) {
                // 是否支持RFID标签
                PrefsStore.put("is_support_rfid", if (PrinterHelper.isSupportRfid()) 1 else 2)
                // 固件版本
                val firmwareVersion = PrinterHelper.getFirmwareVersion()
                PrefsStore.put("firmware_version", firmwareVersion)
                // 硬件版本
                val hardwareVersion = PrinterHelper.getHardwareVersion()
                PrefsStore.put("hardware_version", hardwareVersion)
                // SN号
                val bluetoothSn = DeviceIdProvider.getBluetoothId()
                PrefsStore.put("printer_bluetooth_num", bluetoothSn)

                // The Bluetooth id is sent as both the serial id and the type name.
                val params = JsonObject()
                params.addProperty("channel", 20)
                params.addProperty("deviceFirmwareSoftwareVersion", firmwareVersion)
                params.addProperty("deviceFirmwareHardwareVersion", hardwareVersion)
                params.addProperty("deviceName", "标签机")
                params.addProperty("deviceSerialId", bluetoothSn)
                params.addProperty("deviceTypeName", bluetoothSn)
                ApiClient.getService().uploadPrinterInfo(params)
                        .compose(RxSchedulers.ioToMain())
                        .subscribe(object : ApiObserver<BaseResponse<out Any>>(this@BluetoothActivity) {
                            override fun onSuccess(response: BaseResponse<out Any>?) {}

                            override fun onSubscribe(d: Disposable) {}

                            override fun onError(msg: String?, code: Int) {}
                        })
            }
        }.start()
    }

    /**
     * Handles the result of the enable request from the switch listener. RESULT_OK shows the open
     * layout. RESULT_CANCELED shows a toast and turns the switch off, which runs the listener's
     * off branch.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when {
            requestCode == 101 && Activity.RESULT_OK == resultCode -> {
                bluetooth_close_layout.visibility = View.GONE
                bluetooth_open_layout.visibility = View.VISIBLE
            }
            requestCode == 101 && resultCode == Activity.RESULT_CANCELED -> {
                val toast = Toast.makeText(this, "蓝牙开启失败", Toast.LENGTH_LONG)
                toast.show()
                switch_bluetooth.isChecked = false
            }
        }
    }

    /**
     * 注册蓝牙广播
     */
    private fun registerBluetoothReceiver() {
        // Registers discovery, bond, adapter state and ACL actions. onReceive acts on five of
        // them, and the rest match no branch of its when.
        receiver = BluetoothReceiver()
        IntentFilter(BluetoothDevice.ACTION_FOUND).also { intentFilter ->
            intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)
            intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
            intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED)
            intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED)
            intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
            intentFilter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED)
            intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED)

            registerReceiver(receiver, intentFilter)
        }
    }

    /**
     * When finishing, the receiver is unregistered and discovery stopped here, before onDestroy
     * runs.
     */
    override fun onPause() {
        super.onPause()
        if (isFinishing) {
            loadingDialog.dismiss()
            unregisterReceiver(receiver)
            bluetoothAdapter?.cancelDiscovery()
        }
    }

    /**
     * Unregisters again for the case where onPause ran without isFinishing being true.
     */
    override fun onDestroy() {
        loadingDialog.dismiss()
        try {
            unregisterReceiver(receiver)
        } catch (e: IllegalArgumentException) {
            // already unregistered in onPause
        }
        super.onDestroy()
    }

    /**
     * Order matters: the dialog and adapter must exist before initView, and the receiver is
     * registered before checkBluetoothState sets the switch.
     */
    override fun initData(savedInstanceState: Bundle?) {
        loadingDialog = createLoadingDialog(this)
        requestLocationPermission()
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        initView()
        registerBluetoothReceiver()
        checkBluetoothState()
    }

    /**
     * Forwards results to EasyPermissions, which calls onPermissionsGranted or onPermissionsDenied
     * on this activity.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    /**
     * 蓝牙接收
     */
    inner class BluetoothReceiver : BroadcastReceiver() {
        /**
         * Registered without a handler, so it runs on the main thread and can change the lists and
         * views directly. Broadcasts without a device extra are dropped.
         */
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                BluetoothDevice.ACTION_FOUND -> {
                    val bluetoothDevice = intent.getParcelableExtra<BluetoothDevice?>(BluetoothDevice.EXTRA_DEVICE) ?: return
                    onDeviceFound(bluetoothDevice)
                }
                // 设备绑定状态改变
                BluetoothDevice.ACTION_BOND_STATE_CHANGED -> {
                    val bluetoothDevice = intent.getParcelableExtra<BluetoothDevice?>(BluetoothDevice.EXTRA_DEVICE) ?: return
                    when (bluetoothDevice.bondState) {
                        BluetoothDevice.BOND_NONE -> {
                            // 解除绑定
                            removeDevice(bluetoothDevice)
                        }
                        BluetoothDevice.BOND_BONDED -> {
                            // 绑定完成
                            // 判断是链表中是否存在，不存在，说明是从外面点击的绑定
                            // 添加已配对设备，并更新配对界面
                            var flag = false
                            // Matches by name rather than by device. A newly bonded printer is
                            // moved from found to paired, and then connected, only when a found
                            // device has the same name. The removal below uses equality on the
                            // device itself.
                            for (foundDevice in foundDevices) {
                                if (foundDevice.name == bluetoothDevice.name) {
                                    flag = true
                                    break
                                }
                            }
                            if (flag) {
                                pairedDevices.add(bluetoothDevice)
                                foundDevices.remove(bluetoothDevice)
                            }
                            refreshDeviceLists()
                            // 连接打印机
                            if (flag) {
                                connectDevice(bluetoothDevice)
                            }
                        }
                    }
                }
                // 蓝牙搜索完毕
                BluetoothAdapter.ACTION_DISCOVERY_FINISHED -> {
                    onSearchFinished()
                    // 如果搜索的设备列表是空的
                    if (pairedDevices.size == 0 && foundDevices.size == 0) {
                        val toast = Toast.makeText(this@BluetoothActivity, "请确认您附近的打印机已开机", Toast.LENGTH_SHORT)
                        toast.show()
                    }
                }
                //  蓝牙开关状态改变
                BluetoothAdapter.ACTION_STATE_CHANGED -> {
                    // A missing state extra defaults to 0, which matches neither branch.
                    when (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0)) {
                        // 蓝牙关闭
                        BluetoothAdapter.STATE_OFF -> {
                            // Turning Bluetooth off clears both lists and the status. Unchecking
                            // the switch runs its listener's off branch.
                            if (switch_bluetooth != null) {
                                switch_bluetooth.isChecked = false
                            }
                            // 清空列表栏
                            pairedDevices.clear()
                            foundDevices.clear()
                            refreshDeviceLists()
                            updateConnectionStatus()
                        }
                        // 蓝牙开启
                        BluetoothAdapter.STATE_ON -> {
                            // Checking the switch runs the listener, which finds the adapter
                            // enabled and shows the open layout.
                            if (switch_bluetooth != null) {
                                switch_bluetooth.isChecked = true
                            }
                        }
                    }
                }
                // 蓝牙连接断开的广播
                BluetoothDevice.ACTION_ACL_DISCONNECTED -> {
                    // An ACL disconnect from the remembered device, or from any device when none is
                    // remembered, dismisses the dialog and disconnects the printer. The status is
                    // refreshed only when the remembered device no longer reports connected.
                    val aclDevice = intent.getParcelableExtra<BluetoothDevice?>(BluetoothDevice.EXTRA_DEVICE)
                    // Returns early for a disconnect from any device other than the remembered
                    // one.
                    if (aclDevice != null && connectedDevice != null && aclDevice != connectedDevice) return
                    loadingDialog.dismiss()
                    // 取消链接
                    PrinterHelper.disconnect()
                    if (connectedDevice != null && !BluetoothUtils.isConnected(connectedDevice!!)) {
                        updateConnectionStatus()
                    }
                }
            }
        }
    }

    /**
     * Assigned in registerBluetoothReceiver, which initData calls; onPause and onDestroy
     * unregister it.
     */
    private lateinit var receiver: BluetoothReceiver

    /**
     * Builds a non-cancelable dialog from the loading layout's inner view, with the background
     * dimmed to half.
     */
    companion object LoadingDialogFactory {
        @SuppressLint("InflateParams")
        private fun createLoadingDialog(context: Context): Dialog {

            val inflate: View = LayoutInflater.from(context).inflate(
                R.layout.layout_dialog_loading,
                null
            )
            val linearLayout: LinearLayout = inflate.findViewById(R.id.dialog_loading_view)
            val loadingDialog = Dialog(context)
            loadingDialog.setCancelable(false)
            loadingDialog.setCanceledOnTouchOutside(false)
            loadingDialog.setContentView(linearLayout)
            val loadingDialogWindow: Window? = loadingDialog.window
            if (loadingDialogWindow != null) {
                loadingDialogWindow.setDimAmount(0.5f)
            }
            return loadingDialog
        }
    }
}
