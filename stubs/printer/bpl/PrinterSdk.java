// Stand-in for the SNBC barcode printer SDK's printer session (vendor jar, not served): a builder binds a
// port and a command language, and the session hands out the command groups. The command languages are the
// vendor's own: in this stand-in every command fails with an IOException ("not available"), which the callers
// catch; connecting, routing and closing run as written.
package printer.bpl;

import android.graphics.Bitmap;

import com.snbc.sdk.barcode.enumeration.InstructionType;
import com.snbc.sdk.barcode.enumeration.PaperMode;
import com.snbc.sdk.barcode.enumeration.PrintMethod;
import com.snbc.sdk.barcode.enumeration.PrinterDirection;

import java.io.IOException;

import command.LabelGraphics;
import command.PrintControl;
import command.PrintMethodProvider;
import command.PrinterSettings;
import port.PrinterPort;

public class PrinterSdk {
    public final PrinterPort port;
    public final InstructionType instructionType;
    private final Commands commands = new Commands();

    PrinterSdk(PrinterPort port, InstructionType instructionType) {
        this.port = port;
        this.instructionType = instructionType;
    }

    public LabelGraphics getLabelGraphics() {
        return commands;
    }

    public PrinterSettings getPrinterSettings() {
        return commands;
    }

    public PrintMethodProvider getPrintMethodProvider() {
        return commands;
    }

    public PrintControl getPrintControl() {
        return commands;
    }

    public static class Builder {
        private PrinterPort port;
        private InstructionType instructionType;

        public Builder withPort(PrinterPort port) {
            this.port = port;
            return this;
        }

        public Builder setInstructionType(InstructionType instructionType) {
            this.instructionType = instructionType;
            return this;
        }

        public PrinterSdk build() {
            return new PrinterSdk(port, instructionType);
        }
    }

    private final class Commands implements LabelGraphics, PrinterSettings, PrintMethodProvider, PrintControl {
        private IOException unavailable() {
            return new IOException(instructionType + " commands are not available in the SNBC stand-in");
        }

        @Override public void setLabelSize(int width, int height) throws IOException { throw unavailable(); }
        @Override public void drawBitmap(int x, int y, Bitmap bitmap) throws IOException { throw unavailable(); }
        @Override public void setDarkness(int value) throws IOException { throw unavailable(); }
        @Override public void setDirection(PrinterDirection direction) throws IOException { throw unavailable(); }
        @Override public void setMediaMode(PaperMode mode) throws IOException { throw unavailable(); }
        @Override public PrintMethod getPrintMethod() throws IOException { throw unavailable(); }
        @Override public void prepare() throws IOException { throw unavailable(); }
        @Override public void printLabels(int numLabels, int orientation) throws IOException { throw unavailable(); }
        @Override public void stop() throws IOException { throw unavailable(); }
    }
}
