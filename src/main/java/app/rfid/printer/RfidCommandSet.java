/*
 * Checks printer-setting requests against allowed ranges and sends only accepted ones through
 * DataSend, returning -3 for rejected input. The firmware version string given by the caller
 * selects the density range, while printerLevel, fixed at construction, decides whether paper-type
 * modes are checked at all. Below level 2, the paper-type path also reads hardware and software
 * versions from the global JCPrinter.printParams, and most accepted outcomes enable the shared
 * FeatureSwitch singleton. Two static sets of firmware version strings are filled once when the
 * class loads.
 */
package app.rfid.printer;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;

import callback.ByteCallback;
import printer.base.CommandCallback;
import printer.protocol.DataSend;

/**
 * Command set that bridges Android printer commands with RFID specifics.
 */
public class RfidCommandSet implements CommandCallback {

    /**
     * Level 2 and above sends any paper mode unchecked; lower levels apply the version rules in
     * sendPaperType.
     */
    public int printerLevel;

    public static final HashSet<String> rfidFirmwareVersions = new HashSet<>();
    public static final HashSet<String> legacyFirmwareVersions = new HashSet<>();


    static {
        {
            rfidFirmwareVersions.add("3.28");
            rfidFirmwareVersions.add("3.29");
        }

        {
            legacyFirmwareVersions.add("3.62");
            legacyFirmwareVersions.add("3.63");
            legacyFirmwareVersions.add("3.64");

        }
    }

    public RfidCommandSet(int printerLevel) {
        this.printerLevel = printerLevel;
    }

    @Override
    public int sendPrintSettings(String firmwareVersion, int value, OutputStream socketOutputStream,
                         InputStream socketInputStream, ByteCallback callback) {
        // Values above 3 are always rejected; the lower bound depends on the firmware version.
        if (value > 3) {
            return -3;
        } else {
            // Double.parseDouble throws NumberFormatException for non-numeric text and
            // NullPointerException for null; e.g. "3.28" allows -2 to 3, so 0 is sent, while "2.9"
            // allows only 1 to 3, so 0 returns -3.
            if (Double.parseDouble(firmwareVersion) >= 3) {
                if (value < -2) {
                    return -3;
                } else {
                    return DataSend.sendDensity(value, socketOutputStream, socketInputStream, callback, true);
                }
            } else {
                if (value < 1) {
                    return -3;
                } else {
                    return DataSend.sendDensity(value, socketOutputStream, socketInputStream, callback, true);
                }
            }

        }
    }

    @Override
    public int sendPaperType(int mode, String firmwareVersion, OutputStream socketOutputStream,
                           InputStream socketInputStream, ByteCallback callback) {
        // The switch is enabled only after the send, so it is enabled whatever sendMode returns.
        if (printerLevel >= 2) {
            int result = DataSend.sendMode(mode, socketOutputStream, socketInputStream, callback, true);
            heartbeat.FeatureSwitch.getInstance().setEnabled(true);
            return result;
        } else {
            // Below level 2, only modes 1 and 5 can pass; every other mode returns -3 with no I/O.
            if (mode == 1 || mode == 5) {

                if (mode == 5) {
                    if (com.melbebex.www.jcprintersdk.printer.JCPrinter.printParams.getHardwareVersionAsDouble() >= 2) {
                        // Mode 5 is sent only on hardware version 2 or higher with software
                        // version at least 1.1, e.g. "1.2" sends and "1.0" does not; the software
                        // version string is parsed again for each comparison.
                        if (Double.parseDouble(com.melbebex.www.jcprintersdk.printer.JCPrinter.printParams.getSoftwareVersion()) >= 1 &&
                                Double.parseDouble(com.melbebex.www.jcprintersdk.printer.JCPrinter.printParams.getSoftwareVersion()) >= 1.1) {
                            int result = DataSend.sendMode(mode, socketOutputStream, socketInputStream, callback, true);
                            heartbeat.FeatureSwitch.getInstance().setEnabled(true);
                            return result;
                        } else if (Double.parseDouble(com.melbebex.www.jcprintersdk.printer.JCPrinter.printParams.getSoftwareVersion()) >= 2 &&
                                Double.parseDouble(com.melbebex.www.jcprintersdk.printer.JCPrinter.printParams.getSoftwareVersion()) >= 2.1) {
                            int result = DataSend.sendMode(mode, socketOutputStream, socketInputStream, callback, true);
                            heartbeat.FeatureSwitch.getInstance().setEnabled(true);
                            return result;
                        } else {
                            heartbeat.FeatureSwitch.getInstance().setEnabled(true);
                        }

                    } else {
                        heartbeat.FeatureSwitch.getInstance().setEnabled(true);
                    }

                    // Every mode-5 refusal still enables the switch before returning -3.
                    return -3;
                }

                if (mode == 1) {
                    // On hardware below version 2, mode 1 reports success as 0 without sending
                    // anything.
                    if (com.melbebex.www.jcprintersdk.printer.JCPrinter.printParams.getHardwareVersionAsDouble() < 2) {
                        heartbeat.FeatureSwitch.getInstance().setEnabled(true);
                        return 0;
                    } else if (com.melbebex.www.jcprintersdk.printer.JCPrinter.printParams.getHardwareVersionAsDouble() >= 2) {
                        int result = DataSend.sendMode(mode, socketOutputStream, socketInputStream, callback, true);
                        heartbeat.FeatureSwitch.getInstance().setEnabled(true);
                        return result;
                    }

                }

                return DataSend.sendMode(mode, socketOutputStream, socketInputStream, callback, true);

            } else {
                return -3;
            }
        }
    }

    @Override
    public int queryPrintStatus(int value, OutputStream socketOutputStream,
                          InputStream socketInputStream, ByteCallback callback) {
        // Accepts only 1 to 4, e.g. 0 and 5 both return -3 without touching the streams.
        if (value > 4) {
            return -3;
        } else {
            if (value < 1) {
                return -3;
            } else {
                return DataSend.sendPageCommand(value, socketOutputStream,
                        socketInputStream, callback, true);
            }
        }
    }

    @Override
    public int queryJobStatus(int type, OutputStream outputStream, InputStream inputStream,
                           ByteCallback callback) {

        // Only type 1 is accepted and it returns 0 at once; the streams and callback are not used.
        if (type != 1) {
            return -3;
        } else
            return 0;
    }
}
