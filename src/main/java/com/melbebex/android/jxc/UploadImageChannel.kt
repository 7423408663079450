/*
 * Exchanges strings with Dart on a message channel. send does nothing before setUp, and each send
 * installs a fresh handler, so only the latest callLambda gets Dart's messages.
 */
package com.melbebex.android.jxc

import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.StringCodec

object UploadImageChannel {
    private var channel: BasicMessageChannel<String>? = null

    fun setUp(flutterEngine: FlutterEngine) {
        channel = BasicMessageChannel(flutterEngine.dartExecutor, "upload_image", StringCodec.INSTANCE)
    }

    /**
     * 发送Dart数据
     */
    fun send(message: String, callLambda: (dartMessage: String?) -> Unit) {
        // 发送数据
        channel?.send(message)
        // 回调，监听dart返回的数据
        channel?.setMessageHandler { message: String?, reply: BasicMessageChannel.Reply<String> ->
            callLambda(message)

            // Every Dart message gets this fixed acknowledgement.
            reply.reply("收到dart数据")
        }
    }
}
