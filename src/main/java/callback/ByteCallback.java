package callback;

/**
 * Listener of the printer's link and status (connect, disconnect and the values the heartbeat
 * reports). Values are as the printer sends them.
 */
public interface ByteCallback {
    void onConnected(String address, int mode);

    void onDisconnected();

    /** The printer answered busy while connecting. */
    void onAbnormalState();

    /** Battery level. */
    void onLevelChanged(int level);

    void onPaperEndChanged(int state);

    /** 1 = cover open. */
    void onCoverChanged(int state);

    void onDensityChanged(int density);

    void onSpeedChanged(int speed);

    void onRibbonChanged(int state);

    void onLabelTypeChanged(int type);

    void onInfoReceived(int value);

    /** Releases the listener when a status exchange fails. */
    default void close() {
    }

    /** The heartbeat's name for onDisconnected. */
    default void onDisconnect() {
        onDisconnected();
    }
}
