// Stand-in for the SNBC barcode printer SDK's job-control commands (vendor jar, not served; imported as
// command.* and query.*): the members app.printing.PrintTask calls.
package command;

import java.io.IOException;

public interface PrintControl {
    /** Opens a label format. */
    void prepare() throws IOException, InterruptedException;

    /** Prints the format. */
    void printLabels(int numLabels, int orientation) throws IllegalArgumentException, IOException, InterruptedException;

    /** Stops the job. */
    void stop() throws IOException, InterruptedException;
}
