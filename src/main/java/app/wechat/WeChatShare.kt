/*
 * Wraps the WeChat open SDK around one shared api handle, which registerApp creates and registers
 * and every other method reads. Auth, pay and image-share requests are built from the arguments
 * and sent through that handle, and nothing is sent while it is null. PngEncoder supplies the
 * thumbnail bytes for shared images.
 */
package app.wechat

import android.content.Context
import android.graphics.Bitmap
import android.widget.Toast
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

object WeChatShare {
    /**
     * Null until registerApp runs; while null, checkWeChatInstalled returns 0 and every send is
     * skipped.
     */
    @JvmField
    var api: IWXAPI? = null

    /**
     * Appends the current epoch milliseconds to type, so "img" gives "img" followed by the millis;
     * a null type gives the millis alone.
     */
    fun generateTransactionId(type: String?): String {
        if (type == null) {
            return System.currentTimeMillis().toString()
        }
        return type + System.currentTimeMillis()
    }

    fun registerApp(context: Context, appId: String) {
        api = WXAPIFactory.createWXAPI(context, appId)
        val iwxapi = api
        if (iwxapi != null) {
            iwxapi.registerApp(appId)
        }
    }

    fun checkWeChatInstalled(): Int {
        val iwxapi = api
        return if (iwxapi == null || !iwxapi.isWXAppInstalled()) 0 else 1
    }

    fun requestAuth(context: Context) {
        val current = api
        // The install check runs only when api exists; with a null api no toast shows and the
        // request below is not sent either.
        if (current != null && !current.isWXAppInstalled()) {
            Toast.makeText(context, "您的设备未安装微信客户端", Toast.LENGTH_SHORT).show()
            return
        }
        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        val iwxapi = api
        if (iwxapi != null) {
            iwxapi.sendReq(req)
        }
    }

    /**
     * A key missing from the map leaves that PayReq field null.
     */
    fun pay(map: Map<String, String>) {
        val request = PayReq()
        request.appId = map["appId"]
        request.partnerId = map["partnerId"]
        request.prepayId = map["prepayId"]
        request.packageValue = map["packageValue"]
        request.nonceStr = map["nonceStr"]
        request.timeStamp = map["timeStamp"]
        request.sign = map["sign"]
        val iwxapi = api
        if (iwxapi != null) {
            iwxapi.sendReq(request)
        }
    }

    fun shareImage(flag: Int, bitmap: Bitmap?) {
        val imgObj = WXImageObject(bitmap)
        val msg = WXMediaMessage()
        msg.mediaObject = imgObj
        if (bitmap != null) {
            // The 150x150 thumbnail is PNG-encoded with recycle set.
            val thumbBmp = Bitmap.createScaledBitmap(bitmap, 150, 150, true)
            val pngEncoder = PngEncoder
            msg.thumbData = pngEncoder.encodePng(thumbBmp, true)
        }
        val req = SendMessageToWX.Req()
        req.transaction = generateTransactionId("img")
        req.message = msg
        // Flags 0, 1 and 2 pass through as the scene, and any other flag falls back to 0.
        req.scene = when (flag) {
            0 -> 0
            1 -> 1
            2 -> 2
            else -> 0
        }
        val iwxapi = api
        if (iwxapi != null) {
            iwxapi.sendReq(req)
        }
    }
}
