/*
 * Turns a numeric printer error code into a Chinese message for display, such as 1 for an open lid
 * or 2 for paper out. The single static method keeps no state. Codes with no case fall to the
 * default unknown-error message, including 0x1C and every code from 0x23 to 0x31.
 */
package app.logging;

public class ErrorMessageMapper {

    /**
     * The code is shifted left by 8 before matching, so each case label is the code times 256:
     * code 0x0A becomes 0x0A00 and yields the no-print-head message. An int shift drops the top 8
     * bits, so 0x01000001 also becomes 0x0100 and maps like code 1.
     */
    public static String errorMessageFor(int errorCode) {
        switch (errorCode << 8) {
            case 0x0100:
                return "盒盖打开";
            case 0x0200:
                return "缺纸";
            case 0x0300:
                return "电量不足";
            case 0x0400:
                return "电池异常";
            case 0x0500:
                return "手动停止";
            case 0x0600:
                return "数据错误";
            case 0x0700:
                return "温度过高";
            case 0x0800:
                return "出纸异常";
            case 0x0900:
                return "打印机忙碌";
            case 0x0A00:
                return "没有检测到打印头";
            case 0x0B00:
                return "环境温度过低";
            case 0x0C00:
                return "打印头未锁紧";
            case 0x0D00:
                return "未检测到碳带";
            case 0x0E00:
                return "不匹配的碳带";
            case 0x0F00:
                return "用完的碳带";
            case 0x1000:
                return "不支持的纸张类型";
            case 0x1100:
                return "设置纸张失败";
            case 0x1200:
                return "设置打印模式失败";
            case 0x1300:
                return "设置打印浓度失败";
            case 0x1400:
                return "写入Rfid失败";
            case 0x1500:
                return "边距设置失败";
            case 0x1600:
                return "通信异常";
            case 0x1700:
                return "连接断开";
            case 0x1800:
                return "画板参数错误";
            case 0x1900:
                return "角度错误";
            case 0x1A00:
                return "JSON参数异常";
            case 0x1B00:
                return "-出纸异常（关闭上盖检测）";
            case 0x1D00:
                return "RFID标签未进行写入操作,RFID标签进行非RFID模式打印";
            case 0x1E00:
                return "浓度设置失败";
            case 0x1F00:
                return "不支持的打印模式";
            case 0x2000:
                return "设置材质失败";
            case 0x2100:
                return "不支持的材质";
            case 0x2200:
                return "不支持rfid写入";
            case 0x3200:
                return "非法标签";
            case 0x3300:
                return "非法碳带和标签";
            case 0x3400:
                return "接收数据超时";
            case 0x3500:
                return "非专用碳带";
            case 0x3600:
                return "打印中拔出电源";
            case 0x3700:
                return "堵管";
            // Reached for 0, for the gaps in the table and for any code whose shifted value
            // matches no case.
            default:
                return "未知错误";
        }
    }
}
