/*
 * Sink contract: write receives a level name and an already formatted line.
 */
package app.config;

public interface LogWriter {

    void write(String type, String text) throws IllegalArgumentException;
}
