/*
 * Pushes printer status to Dart over an event channel. This object is the stream handler, so
 * onListen and onCancel set and clear the sink, and sendStatus drops its update while no Dart
 * listener is attached.
 */
package com.melbebex.android.jxc

import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.EventChannel

object PrinterStatusChannel : EventChannel.StreamHandler {

    private const val CHANNEL_NAME = "com.jxc/plugin/eventPrinter"
    private var sink: EventChannel.EventSink? = null

    fun register(flutterEngine: FlutterEngine) {
        val eventChannel = EventChannel(flutterEngine.dartExecutor, CHANNEL_NAME)
        eventChannel.setStreamHandler(this) // 设置handler
    }

    /**
     * 对外提供主动发送的方法
     */
    fun sendStatus(connected: Boolean, printerName: String) {
        // Both values are sent as strings, so Dart gets the text "true" or "false", not a bool.
        val data = LinkedHashMap<String, String>()
        if (connected) {
            data["isPrinterConnected"] = "true"
        } else {
            data["isPrinterConnected"] = "false"
        }
        data["printerName"] = printerName
        sink?.success(data)
    }

    override fun onCancel(arguments: Any?) {
        sink = null
    }

    override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
        sink = events // 获取evenSink
    }
}
