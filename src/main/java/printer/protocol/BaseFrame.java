package printer.protocol;

/**
 * Base of the protocol frames (55 55 CMD LEN DATA XOR AA AA); Frame holds the fields.
 */
public abstract class BaseFrame {
}
