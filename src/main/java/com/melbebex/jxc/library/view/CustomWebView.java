/*
 * A WebView subclass that sets itself up in both constructors for script-driven pages and
 * registers a bridge object that page scripts reach as window.android. Each bridge method logs its
 * own name, then passes its string argument to one registered listener, together with one of the
 * string constants as a tag, so the host can tell the calls apart by that tag. setStatusColor is
 * the only bridge method that also takes a boolean, and it goes to a second listener. Listeners
 * sit in fields that can be replaced at any time. A call that arrives while the matching listener
 * is null is logged and then dropped.
 */
package com.melbebex.jxc.library.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * webview 自定义
 *
 */
public class CustomWebView extends WebView {

    /**
     * Log tag shared by every bridge method, so all bridge traffic can be filtered under one name.
     */
    public static final String TAG = "CustomWebView";

    /**
     * Tags sent as methodName to the listeners. Each value equals the name of the bridge method
     * that sends it, even where the constant's name differs. For example, SHARE_PYQ holds
     * "h5UploadBase64", so a listener can compare against either form.
     */
    public static final String PRINT_MODEL = "printModel";
    public static final String PRINT_SHOPS = "printShops";
    public static final String SALES_RETURN_TICKET = "salesReturnTicket";
    public static final String LOGOUT_HAND = "logOutHand";
    public static final String SMALL_TICKET = "smallTicket";
    public static final String UPLOAD_IMG = "uploadImg";
    public static final String PRINT_SAMPLE = "printSample";
    public static final String CANCEL_SCAN_LOGIN = "cancelScanLogin";
    public static final String LOGOUT = "logOut";
    public static final String GO_VERSION = "nowVersion";
    public static final String OPEN_WEB = "openWeb";
    public static final String CONTACT_BLUE = "contactBlue";
    public static final String DOWNLOAD_CODE = "h5UploadCode";
    public static final String PURCHASE_DETAIL = "goBuyDetail";
    public static final String GO_TEL = "goTel";
    public static final String GO_BACK = "goBack";
    public static final String REGISTERED = "goRegister";
    public static final String SHARE_PYQ = "h5UploadBase64";
    public static final String PURCHASE_RETURN_DETAIL = "goBuyReturnDetail";
    public static final String UPLOAD_LOGO = "uploadLogo";
    public static final String SCAN_LOGIN = "scanLogin";
    public static final String PRINT_SHOP = "printShop";
    public static final String PRINT_TICKET = "printTicket";
    public static final String ONLINE_SERVICE = "onlineService";
    public static final String GO_INDEX = "successReturnBackIndex";
    public static final String GO_SALES_ORDER_DETAIL = "goSaleDetail";
    public static final String GO_SALES_RETURN_ORDER_DETAIL = "goSaleReturnDetail";
    public static final String OPEN_CAMERA = "openCamera";
    public static final String STATUS_COLOR = "setStatusColor";
    public static final String SEND_MSG = "sendMsg";
    public static final String CONTACT_BACK = "contactBack";

    /**
     * Receives every single-argument bridge call. While it is null, those calls are only logged.
     */
    private OnJsInterface onJsInterface;

    /**
     * Receives setStatusColor only, because that call is the one that also carries a boolean.
     */
    private OnJsInterface2 onJsInterface2;

    /**
     * Replaces any earlier listener. JsInterface reads the field at call time, so a listener set
     * after the page loads still gets later calls.
     */
    public void setOnJsInterface(OnJsInterface onJsInterface) {
        this.onJsInterface = onJsInterface;
    }

    /**
     * Same replace-at-any-time rule as setOnJsInterface, applied to the status-colour listener.
     */
    public void setOnJsInterface2(OnJsInterface2 onJsInterface2) {
        this.onJsInterface2 = onJsInterface2;
    }

    /**
     * Callback for setStatusColor. The isWhite flag comes straight from the page script's boolean
     * argument.
     */
    public interface OnJsInterface2 {
        void onJsInterface2(String methodName, String text, boolean isWhite);
    }


    /**
     * Callback for every other bridge call. The text argument is the page's string exactly as
     * passed, and may be null if the script passed null.
     */
    public interface OnJsInterface {
        void onJsInterface(String methodName, String text);
    }

    /**
     * Both constructors run the same setup, so a view built in code and one inflated from layout
     * XML behave alike.
     */
    public CustomWebView(Context context) {
        super(context);
        setWebViewClient();
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWebViewClient();
    }

    /**
     * Sets up focus, settings, the chrome client and the script bridge. It must run before any
     * page is loaded so the bridge exists when the page's scripts start.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void setWebViewClient() {
        setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        setFocusable(true);
        setFocusableInTouchMode(true);
        // Takes focus at construction so that page inputs can receive key events without a tap on
        // the view first.
        requestFocus(View.FOCUS_DOWN);
        WebSettings webSettings = getSettings();
        // Scripts must be allowed to run, or the page could never call window.android.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setAppCacheEnabled(false);
        webSettings.setAllowFileAccess(true);
        // With the app cache off and LOAD_NO_CACHE set, each load asks the network again rather
        // than reusing stored copies.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Wide viewport, combined with the 25 percent initial scale below, lets a page laid out
        // for a wide screen start zoomed out to fit.
        webSettings.setUseWideViewPort(true);
        //设置为不能缩放
        webSettings.setSupportZoom(false);
        //不启用内置缩放控件
        webSettings.setBuiltInZoomControls(false);
        //设置不显示缩放按钮
        webSettings.setDisplayZoomControls(false);
        // The argument is a percentage, so 25 starts the page at a quarter of its natural size.
        setInitialScale(25);// 初始缩放比例25%
        // Remote debugging is tied to the app's debuggable flag. The bitwise AND is nonzero only
        // when FLAG_DEBUGGABLE is set. This setting is static and applies to every WebView in the
        // process.
        setWebContentsDebuggingEnabled((getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);


        //注册供js调用的接口对象, js中通过window.android调用JsInterface中相应的方法
        addJavascriptInterface(new JsInterface(), "android");

        // The progress override only calls super, so it leaves progress handling as it is by
        // default.
        this.setWebChromeClient(new WebChromeClient() {
            //当前加载进度
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        });


    }

    /**
     * An inner, non-static class, so each method reads the outer view's current listener fields.
     * Every method follows the same steps: log, null check, then forward.
     */
    public class JsInterface {
        /**
         * Only methods carrying this annotation can be called from page scripts. Removing it hides
         * the method from window.android.
         */
        @JavascriptInterface
        public void printModel(String voucher) {
            // The log line comes before the null check, so calls still appear in the log even when
            // no listener is set.
            Log.d(TAG, "methodName = printModel");
            if (onJsInterface != null) {
                onJsInterface.onJsInterface(PRINT_MODEL, voucher);
            }
        }

        @JavascriptInterface
        public void printShops(String voucher) {
            Log.d(TAG, "methodName = printShops");
            if (onJsInterface != null) {
                onJsInterface.onJsInterface(PRINT_SHOPS, voucher);
            }
        }

        @JavascriptInterface
        public void salesReturnTicket(String voucher) {
            Log.d(TAG, "methodName = salesReturnTicket");
            if (onJsInterface != null) {
                onJsInterface.onJsInterface(SALES_RETURN_TICKET, voucher);
            }
        }

        /**
         * Forwards under LOGOUT_HAND. This is a separate tag from LOGOUT, so the host can tell the
         * two apart.
         */
        @JavascriptInterface
        public void logOutHand(String voucher) {
            Log.d(TAG, "methodName = logOutHand");
            if (onJsInterface != null) {
                onJsInterface.onJsInterface(LOGOUT_HAND, voucher);
            }
        }

        @JavascriptInterface
        public void smallTicket(String voucher) {
            Log.d(TAG, "methodName = smallTicket");
            if (onJsInterface != null) {
                onJsInterface.onJsInterface(SMALL_TICKET, voucher);
            }
        }

        @JavascriptInterface
        public void uploadImg(String voucher) {
            Log.d(TAG, "methodName = uploadImg");
            if (onJsInterface != null) {
                onJsInterface.onJsInterface(UPLOAD_IMG, voucher);
            }
        }

        @JavascriptInterface
        public void printSample(String voucher) {
            Log.d(TAG, "methodName = printSample");
            if (onJsInterface != null) {
                onJsInterface.onJsInterface(PRINT_SAMPLE, voucher);
            }
        }

        /**
         * Forwards under CANCEL_SCAN_LOGIN, the counterpart of the scanLogin tag further down.
         */
        @JavascriptInterface
        public void cancelScanLogin(String voucher) {
            Log.d(TAG, "methodName = cancelScanLogin");
            if (onJsInterface != null) {
                onJsInterface.onJsInterface(CANCEL_SCAN_LOGIN, voucher);
            }
        }

        @JavascriptInterface
        public void logOut(String voucher) {
            Log.d(TAG, "methodName = logOut");
            if (onJsInterface != null) {
                onJsInterface.onJsInterface(LOGOUT, voucher);
            }
        }

        /**
         * Sent under GO_VERSION, whose value is "nowVersion", not "goVersion".
         */
        @JavascriptInterface
        public void nowVersion(String voucher) {
            Log.d(TAG, "methodName = nowVersion");
            if (onJsInterface != null) {
                onJsInterface.onJsInterface(GO_VERSION, voucher);
            }
        }

        @JavascriptInterface
        public void openWeb(String voucher) {
            Log.d(TAG, "methodName = openWeb");
            if (onJsInterface != null) {
                onJsInterface.onJsInterface(OPEN_WEB, voucher);
            }
        }

        @JavascriptInterface
        public void contactBlue(String voucher) {
            Log.d(TAG, "methodName = contactBlue");
            if (onJsInterface != null) {
                onJsInterface.onJsInterface(CONTACT_BLUE, voucher);
            }
        }

        /**
         * Sent under DOWNLOAD_CODE. Listeners see the tag value "h5UploadCode".
         */
        @JavascriptInterface
        public void h5UploadCode(String voucher) {
            Log.d(TAG, "methodName = h5UploadCode");
            if (onJsInterface != null) {
                onJsInterface.onJsInterface(DOWNLOAD_CODE, voucher);
            }
        }

        /**
         * Sent under PURCHASE_DETAIL, whose value is "goBuyDetail".
         */
        @JavascriptInterface
        public void goBuyDetail(String voucher) {
            Log.d(TAG, "methodName = goBuyDetail");
            if (onJsInterface != null) {
                onJsInterface.onJsInterface(PURCHASE_DETAIL, voucher);
            }
        }

        @JavascriptInterface
        public void goTel(String voucher) {
            Log.d(TAG, "methodName = goTel");
            if (onJsInterface != null) {
                onJsInterface.onJsInterface(GO_TEL, voucher);
            }
        }

        @JavascriptInterface
        public void goBack(String voucher) {
            Log.d(TAG, "methodName = goBack");
            if (onJsInterface != null) {
                onJsInterface.onJsInterface(GO_BACK, voucher);
            }
        }

        /**
         * Sent under REGISTERED, whose value is "goRegister".
         */
        @JavascriptInterface
        public void goRegister(String voucher) {
            Log.d(TAG, "methodName = goRegister");
            if (onJsInterface != null) {
                onJsInterface.onJsInterface(REGISTERED, voucher);
            }
        }

        /**
         * Sent under SHARE_PYQ. The argument is passed on untouched, with no decoding here.
         */
        @JavascriptInterface
        public void h5UploadBase64(String voucher) {
            Log.d(TAG, "methodName = h5UploadBase64");
            if (onJsInterface != null) {
                onJsInterface.onJsInterface(SHARE_PYQ, voucher);
            }
        }

        @JavascriptInterface
        public void goBuyReturnDetail(String voucher) {
            Log.d(TAG, "methodName = goBuyReturnDetail");
            if (onJsInterface != null) {
                onJsInterface.onJsInterface(PURCHASE_RETURN_DETAIL, voucher);
            }
        }

        @JavascriptInterface
        public void uploadLogo(String voucher) {
            Log.d(TAG, "methodName = uploadLogo");
            if (onJsInterface != null) {
                onJsInterface.onJsInterface(UPLOAD_LOGO, voucher);
            }
        }

        @JavascriptInterface
        public void scanLogin(String voucher) {
            Log.d(TAG, "methodName = scanLogin");
            if (onJsInterface != null) {
                onJsInterface.onJsInterface(SCAN_LOGIN, voucher);
            }
        }

        /**
         * printShop and printShops are separate bridge methods with separate tags. A page call
         * must use the exact spelling.
         */
        @JavascriptInterface
        public void printShop(String voucher) {
            Log.d(TAG, "methodName = printShop");
            if (onJsInterface != null) {
                onJsInterface.onJsInterface(PRINT_SHOP, voucher);
            }
        }

        @JavascriptInterface
        public void printTicket(String voucher) {
            Log.d(TAG, "methodName = printTicket");
            if (onJsInterface != null) {
                onJsInterface.onJsInterface(PRINT_TICKET, voucher);
            }
        }

        @JavascriptInterface
        public void onlineService(String voucher) {
            Log.d(TAG, "methodName = onlineService");
            if (onJsInterface != null) {
                onJsInterface.onJsInterface(ONLINE_SERVICE, voucher);
            }
        }

        /**
         * Sent under GO_INDEX, whose value is "successReturnBackIndex".
         */
        @JavascriptInterface
        public void successReturnBackIndex(String voucher) {
            Log.d(TAG, "methodName = successReturnBackIndex");
            if (onJsInterface != null) {
                onJsInterface.onJsInterface(GO_INDEX, voucher);
            }
        }

        /**
         * Sent under GO_SALES_ORDER_DETAIL. The matching return-order call below uses
         * GO_SALES_RETURN_ORDER_DETAIL.
         */
        @JavascriptInterface
        public void goSaleDetail(String voucher) {
            Log.d(TAG, "methodName = goSaleDetail");
            if (onJsInterface != null) {
                onJsInterface.onJsInterface(GO_SALES_ORDER_DETAIL, voucher);
            }
        }

        @JavascriptInterface
        public void goSaleReturnDetail(String voucher) {
            Log.d(TAG, "methodName = goSaleReturnDetail");
            if (onJsInterface != null) {
                onJsInterface.onJsInterface(GO_SALES_RETURN_ORDER_DETAIL, voucher);
            }
        }

        @JavascriptInterface
        public void openCamera(String voucher) {
            Log.d(TAG, "methodName = openCamera");
            if (onJsInterface != null) {
                onJsInterface.onJsInterface(OPEN_CAMERA, voucher);
            }
        }

        /**
         * The only two-argument bridge method. A page call such as
         * window.android.setStatusColor(value, true) reaches onJsInterface2 with isWhite true. The
         * one-argument listener is never told about this call.
         */
        @JavascriptInterface
        public void setStatusColor(String voucher, boolean isWhite) {
            Log.d(TAG, "methodName = setStatusColor");
            if (onJsInterface2 != null) {
                onJsInterface2.onJsInterface2(STATUS_COLOR, voucher, isWhite);
            }
        }

        /**
         * Sent under SEND_MSG. The message string reaches the listener unchanged.
         */
        @JavascriptInterface
        public void sendMsg(String voucher) {
            Log.d(TAG, "methodName = sendMsg");
            if (onJsInterface != null) {
                onJsInterface.onJsInterface(SEND_MSG, voucher);
            }
        }

        /**
         * Last bridge method, sent under CONTACT_BACK. A new bridge call needs the annotation, a
         * tag constant, and the same log, null check and forward steps.
         */
        @JavascriptInterface
        public void contactBack(String voucher) {
            Log.d(TAG, "methodName = contactBack");
            if (onJsInterface != null) {
                onJsInterface.onJsInterface(CONTACT_BACK, voucher);
            }
        }


    }


}
