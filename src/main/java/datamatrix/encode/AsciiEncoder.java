/*
 * Packs message characters into codewords three values at a time: encode maps each character to
 * one to four values below 40 in a buffer, every full group of three becomes two codewords through
 * encodePair, and finishEncode writes what is left and sets the context state to 0. While reading,
 * the loop keeps the context's symbol large enough for the codewords the buffer will produce. At
 * the end of input, backtrackEncode may give trailing characters back so the buffer ends in a
 * shape the free space can hold. The loop also stops early when lookAheadTest reports a mode other
 * than getEncodingLimit().
 */
package datamatrix.encode;

public class AsciiEncoder implements ChecksumValidator {

    // Build a two-char base-40 String from the buffer, starting at start
    public static String encodePair(CharSequence buffer, int start) {
        char c1 = buffer.charAt(start);
        char c2 = buffer.charAt(start + 1);
        char c3 = buffer.charAt(start + 2);
        // Three values below 40 give at most 39*1600 + 39*40 + 39 + 1 = 64000, which fits in two
        // bytes; for values 14, 15, 16 v is 23017, giving hi 89 and lo 233.
        int v = c1 * 1600 + c2 * 40 + c3 + 1;
        char hi = (char) (v / 256);
        char lo = (char) (v % 256);
        return new String(new char[] {hi, lo});
    }

    /**
     * Writes the first three buffered values as two codewords and removes them; the buffer must
     * hold at least three values.
     */
    public static void flushTriplet(EncoderContext context, StringBuilder buffer) {
        context.appendString(encodePair(buffer, 0));
        buffer.delete(0, 3);
    }

    @Override
    public void encode(EncoderContext context) {
        StringBuilder buffer = new StringBuilder();
        while (context.hasMore()) {
            char c = context.currentChar();
            context.position++;
            int n = encodeChar(c, buffer);
            // Two codewords per complete group of three values, so a buffer of 7 values counts as
            // 4 codewords; leftover values are not counted yet.
            int count = (buffer.length() / 3) << 1;
            int newMode = context.getCodewordCount() + count;
            context.updateInfo(newMode);
            // Free data codewords the chosen symbol still has after those groups, used below to
            // decide how many trailing characters to keep.
            int rest = context.getCurrentInfo().getDataCapacity() - newMode;

            if (!context.hasMore()) {
                // Backtrack if needed
                StringBuilder buf = new StringBuilder();
                // Two leftover values are kept only when exactly two codewords remain free;
                // otherwise the last character is given back to the input.
                if ((buffer.length() % 3) == 2 && (rest < 2 || rest > 2)) {
                    n = backtrackEncode(context, buffer, buf, n);
                }
                // A single leftover value is kept only when the character before the last removal
                // needed at most three values and exactly one codeword is free; otherwise each
                // pass gives back one more character until the buffer leaves that shape.
                while ((buffer.length() % 3) == 1 &&
                        ((n <= 3 && rest != 1) || n > 3)) {
                    n = backtrackEncode(context, buffer, buf, n);
                }
                break;
            }

            // The look-ahead runs only on a group boundary, so a mode switch never leaves values
            // half packed.
            if ((buffer.length() % 3) == 0) {
                int lookAheadTest = ProtocolConfig.lookAheadTest(context.getMessage(), context.position, getEncodingLimit());
                if (lookAheadTest != getEncodingLimit()) {
                    context.setState(0);
                    break;
                }
            }
        }
        // Reached both at the end of input and after an early mode switch; finishEncode writes the
        // complete groups in either case.
        finishEncode(context, buffer);
    }

    // Drops the last encoded character from the buffer and steps back one position
    public final int backtrackEncode(EncoderContext context, StringBuilder buffer, StringBuilder buf, int n) {
        int currentSize = buffer.length();
        buffer.delete(currentSize - n, currentSize);
        context.position--;
        // The character now under position is encoded into the scratch buf only to learn its value
        // count, which becomes n for the next backtrack step.
        int priorToN = encodeChar(context.currentChar(), buf);
        // Clearing the symbol makes the next updateInfo look up a size for the shorter codeword
        // count.
        context.clearInfo();
        return priorToN;
    }

    /**
     * Appends the values for one character and returns how many it used: space is 3, '0' to '9'
     * are 4 to 13 and 'A' to 'Z' are 14 to 39, each one value; control characters, punctuation and
     * lowercase take a shift value 0, 1 or 2 plus one value; characters above 127 add the pair 1,
     * 30 and recurse on c minus 128, so 200 becomes 1, 30, 21 and returns 3.
     */
    public int encodeChar(char c, StringBuilder sb) {
        if (c == ' ') {
            sb.append('\003');
            return 1;
        }
        if (c >= '0' && c <= '9') {
            sb.append((char) (c - 48 + 4));
            return 1;
        }
        if (c >= 'A' && c <= 'Z') {
            sb.append((char) (c - 65 + 14));
            return 1;
        }
        if (c < ' ') {
            sb.append('\000');
            sb.append(c);
            return 2;
        }
        // Under shift 1, '!' to '/' map to 0 to 14, ':' to '@' to 15 to 21, and '[' to '_' to 22
        // to 26.
        if (c <= '/') {
            sb.append('\001');
            sb.append((char) (c - 33));
            return 2;
        }
        if (c <= '@') {
            sb.append('\001');
            sb.append((char) (c - 58 + 15));
            return 2;
        }
        if (c <= '_') {
            sb.append('\001');
            sb.append((char) (c - 91 + 22));
            return 2;
        }
        if (c <= 127) {
            sb.append('\002');
            sb.append((char) (c - 96));
            return 2;
        }
        sb.append("\001\036");
        return 2 + encodeChar((char) (c - 128), sb);
    }

    /**
     * Chooses how to close by the leftover value count: two leftovers are padded to a full group,
     * one leftover is dropped when a single codeword is free, and zero leftovers need no padding;
     * any other case throws.
     */
    public void finishEncode(EncoderContext context, StringBuilder buffer) {
        int count = (buffer.length() / 3) << 1;
        int rest = buffer.length() % 3;

        int newMode = context.getCodewordCount() + count;
        context.updateInfo(newMode);
        int available = context.getCurrentInfo().getDataCapacity() - newMode;
        // Rest tells how many unencoded chars remain mod. 3
        if (rest == 2) {
            buffer.append('\0'); // Pad with null char
            while (buffer.length() >= 3) {
                flushTriplet(context, buffer);
            }
            if (context.hasMore()) {
                context.appendChar('\u00fe');
            }
        } else if (available == 1 && rest == 1) {
            while (buffer.length() >= 3) {
                flushTriplet(context, buffer);
            }
            if (context.hasMore()) {
                context.appendChar('\u00fe');
            }
            // The lone leftover value stays in the discarded buffer, so position steps back for
            // that character to be encoded again.
            context.position--;
        } else if (rest == 0) {
            while (buffer.length() >= 3) {
                flushTriplet(context, buffer);
            }
            // With no leftovers, 0xFE is also written when the symbol still has free codewords.
            if (available > 0 || context.hasMore()) {
                context.appendChar('\u00fe');
            }
        } else {
            // One character remains that cannot be encoded here
            throw new IllegalStateException("Unexpected case. Please report!");
        }
        context.setState(0);
    }

    /**
     * Value compared with lookAheadTest's result in encode; any other result ends this mode.
     */
    public int getEncodingLimit() {
        return 1;
    }
}
