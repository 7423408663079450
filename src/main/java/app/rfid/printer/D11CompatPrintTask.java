/*
 * Wraps B16PrintJob to start and end a print job for devices whose version text gates one fixed
 * command. startJob sends that command through transmit and turns two failure codes into a
 * PrinterException. endJob resets the page sequence before handing over to the parent class. A
 * single shared instance is handed out lazily.
 */
package app.rfid.printer;

import android.graphics.Bitmap;

import com.melbebex.www.jcprintersdk.printer.JCPrinter;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import app.printtask.B16PrintJob;
import callback.PrintCallback;
import printer.protocol.DataSend;

public class D11CompatPrintTask extends B16PrintJob {
	
	/**
	 * Built lazily by getInstance; volatile so the double-checked lock publishes a fully
	 * constructed object.
	 */
	public static volatile D11CompatPrintTask instance;
	
	public int pendingPages;
	public int printedPages;
	public List<Bitmap> bitmaps;
	
	public D11CompatPrintTask() {
		pendingPages = 0;
		printedPages = 0;
		
		bitmaps = new ArrayList<Bitmap>();
	}

    public static D11CompatPrintTask getInstance() {
        if (instance == null) {
            synchronized (D11CompatPrintTask.class) {
                if (instance == null) {
                    instance = new D11CompatPrintTask();
                }
            }
        }

        return instance;
    }

	/**
	 * The version is parsed as a decimal number, so non-numeric text throws NumberFormatException. The
	 * fixed command is sent only from 3.0 up; older versions return 0.
	 */
	@Override
	public int transmit(String version, OutputStream os, InputStream is, PrintCallback cb) {
        if (Double.parseDouble(version) >= 3.0) {
            return DataSend.sendFixedCommand(os, is, cb);
        } else {
        	return 0;
        }
	}

	@Override
    public void startJob() {
		// deviceAddress is passed as the version text, so it must parse as a decimal number. Codes
		// -3 and -1 abort the job; 0 and every other code let it continue.
		int code = transmit(deviceAddress, outputStream, inputStream, callback);
        if (code == -3 || code == -1) {
            throw new JCPrinter.PrinterException(code);
        }
    }

	@Override
    public boolean endJob(OutputStream os, InputStream is, PrintCallback cb) {
		// Resets the page sequence to 1 before the parent's end-of-job handling, so the next job
		// starts numbering afresh.
		printSequence = 1;
        return super.endJob(os, is, cb);
    }
}
