package util;

import java.util.HashMap;

/**
 * The printer-information map given without asking the printer: the RFID fields empty, the numbers
 * -3 (not supported, for models that keep their own link) or -1 (not connected).
 */
public class PrinterInfoDefaults {
    public static HashMap<String, Object> getDefaults(boolean disconnected) {
        int value = disconnected ? -1 : -3;
        HashMap<String, Object> map = new HashMap<>(7);
        map.put("RfidUuid", "");
        map.put("RfidBarCode", "");
        map.put("RfidBatchSerialNumber", "");
        map.put("RfidAllPaperMetres", value);
        map.put("RfidUsedPaperMetres", value);
        map.put("RfidConsumablesType", value);
        map.put("RfidDefaultState", value);
        return map;
    }
}
