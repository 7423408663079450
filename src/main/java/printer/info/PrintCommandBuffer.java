/*
 * Groups print data cells into those still to send and those already sent, tagged with a priority
 * and a command-type byte.
 */
package printer.info;

import com.melbebex.www.jcprintersdk.printer.PrintDataEncoder;

import java.util.ArrayList;
import java.util.List;

public class PrintCommandBuffer {
    public List<PrintDataEncoder.PixelCell> pendingCommands = new ArrayList<>();
    public List<PrintDataEncoder.PixelCell> sentCommands = new ArrayList<>();
    public int priority;
    public byte commandType;
}
