package brabeto;

import app.rfid.printer.RfidCommandSet;

/**
 * The 4096 family's setting commands; they go out as the D11 family's (RfidCommandSet).
 */
public class D11CommandCallback extends RfidCommandSet {
    public D11CommandCallback(int type) {
        super(type);
    }
}
