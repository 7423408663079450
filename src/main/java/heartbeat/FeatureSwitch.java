package heartbeat;

/**
 * 功能开关
 */
public class FeatureSwitch {

    public static FeatureSwitch instance;
    /**
     * Volatile so that setOn from a print thread is seen by the heartbeat loops; the switch starts
     * on.
     */
    public volatile boolean on = true;

    public static synchronized FeatureSwitch getInstance() {
        if (instance == null) {
            instance = new FeatureSwitch();
        }
        return instance;
    }

    public boolean isOn() {
        return on;
    }

    public void setOn(boolean on) {
        this.on = on;
    }

    /** The name most callers use for setOn. */
    public void setEnabled(boolean on) {
        setOn(on);
    }

    /** The name most callers use for isOn. */
    public boolean isEnabled() {
        return isOn();
    }
}
