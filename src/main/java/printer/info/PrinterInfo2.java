/*
 * Carries the printer's version, print-head and RFID capability values behind getters and setters.
 * DEFAULT is a shared instance whose version strings and int fields are all -3. A new instance
 * starts with -1 values, false flags and supportGetPrinterInfo at -3, and reset restores exactly
 * those values. copyFrom overwrites all eight fields from another instance. The version strings
 * can also be read as doubles, which isSeriesThree uses for its hardware check.
 */
package printer.info;

public class PrinterInfo2 {
    /**
     * Filled once in the static initializer. Its version strings, head width, accuracy and
     * alignment hold -3 where a fresh or reset instance holds -1; supportGetPrinterInfo is -3 in
     * both.
     */
    public final static PrinterInfo2 DEFAULT;

    static {
        DEFAULT = new PrinterInfo2();
        DEFAULT.setSoftwareVersion("-3");
        DEFAULT.setHardwareVersion("-3");
        DEFAULT.setPrintHeadAlignment(-3);
        DEFAULT.setPrintingAccuracy(-3);
        DEFAULT.setPrinterHeadWidth(-3);
        DEFAULT.setPrinterSupportWriteRfid(false);
        DEFAULT.setSupportRfid(false);
        DEFAULT.setSupportGetPrinterInfo(-3);
    }

    //软件版本
    public String softwareVersion = "-1";
    //硬件版本
    public String hardwareVersion = "-1";
    //打印头宽度
    public int printerHeadWidth = -1;
    //打印精度 dpi
    public int printingAccuracy = -1;
    //打印头校准
    public int printHeadAlignment = -1;
    //是否支持rfid
    public boolean supportRfid = false;
    //是否支持获取打印机信息
    public int supportGetPrinterInfo = -3;
    //是否支持写rfid
    public boolean printerSupportWriteRfid = false;


    public int getSupportGetPrinterInfo() {
        return supportGetPrinterInfo;
    }

    public int getHeadAlignment() {
        return printHeadAlignment;
    }

    public String getHardwareVersion() {
        return hardwareVersion;
    }

    /**
     * Parses the stored string on every call: "-1" gives -1.0, a null string throws
     * NullPointerException, and text such as 1.2.3 throws NumberFormatException.
     */
    public double getHardwareVersionAsDouble() {
        return Double.parseDouble(hardwareVersion);
    }

    public int getPrinterHeadWidth() {
        return printerHeadWidth;
    }

    public String getSoftwareVersion() {
        return softwareVersion;
    }

    public double getSoftwareVersionAsDouble() {
        return Double.parseDouble(softwareVersion);
    }

    public int getPrintingAccuracy() {
        return printingAccuracy;
    }


    public boolean isPrinterSupportWriteRfid() {
        return printerSupportWriteRfid;
    }


    public boolean isSupportRfid() {
        return supportRfid;
    }


    public void reset() {
        softwareVersion = "-1";
        hardwareVersion = "-1";
        printerHeadWidth = -1;
        printingAccuracy = -1;
        printHeadAlignment = -1;
        supportRfid = false;
        supportGetPrinterInfo = -3;
        printerSupportWriteRfid = false;
    }

    /**
     * Reads the version, width, accuracy and alignment through the getters and the three other
     * fields directly. A null argument throws NullPointerException.
     */
    public void copyFrom(PrinterInfo2 old) {
        this.softwareVersion = old.getSoftwareVersion();
        this.hardwareVersion = old.getHardwareVersion();
        this.printerHeadWidth = old.getPrinterHeadWidth();
        this.printingAccuracy = old.getPrintingAccuracy();
        this.printHeadAlignment = old.getHeadAlignment();
        this.supportRfid = old.supportRfid;
        this.supportGetPrinterInfo = old.supportGetPrinterInfo;
        this.printerSupportWriteRfid = old.printerSupportWriteRfid;
    }

    public void setSupportGetPrinterInfo(int supportGetPrinterInfo) {
        this.supportGetPrinterInfo = supportGetPrinterInfo;
    }

    public void setPrintHeadAlignment(int printHeadAlignment) {
        this.printHeadAlignment = printHeadAlignment;
    }

    public void setHardwareVersion(String hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
    }

    public void setPrinterHeadWidth(int printerHeadWidth) {
        this.printerHeadWidth = printerHeadWidth;
    }

    public void setSoftwareVersion(String softwareVersion) {
        this.softwareVersion = softwareVersion;
    }

    public void setPrinterSupportWriteRfid(boolean printerSupportWriteRfid) {
        this.printerSupportWriteRfid = printerSupportWriteRfid;
    }


    public void setPrintingAccuracy(int printingAccuracy) {
        this.printingAccuracy = printingAccuracy;
    }


    public void setSupportRfid(boolean supportRfid) {
        this.supportRfid = supportRfid;
    }


    @Override
    public String toString() {
        return "PrinterInfo{" +
                "printerSoftwareVersion='" + softwareVersion + '\'' +
                ", printerHardwareVersion='" + hardwareVersion + '\'' +
                ", printerHeadWidth=" + printerHeadWidth +
                ", printingAccuracy=" + printingAccuracy +
                ", printHeadAlignment=" + printHeadAlignment +
                ", isSupportRfid=" + supportRfid +
                ", isSupportGetPrinterInfo=" + supportGetPrinterInfo +
                ", isPrinterSupportrWriteRfid=" + printerSupportWriteRfid +
                '}';
    }

    /** Hardware of the third generation (version 3 and above). */
    public boolean isSeriesThree() {
        // Compares the parsed hardware version to 3. "3.1" gives true, while the start value "-1"
        // and DEFAULT's "-3" give false, and a non-numeric version throws from
        // getHardwareVersionAsDouble.
        return getHardwareVersionAsDouble() >= 3;
    }
}
