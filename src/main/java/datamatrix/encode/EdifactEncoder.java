/*
 * Packs characters from 32 to 94 as 6-bit values, four values into three codewords: encode
 * converts each character, writes a codeword triple whenever four values are buffered, and after
 * each triple asks lookAheadTest whether to stay. When input ends or another mode is chosen, value
 * 31 is appended and encodeEdifactTail either writes the final partial group or gives short
 * leftovers back to the input. The tail step sets the context state to 0 in a finally block, so it
 * is set even when the tail throws.
 */
package datamatrix.encode;

/**
 * Encodes data in EDIFACT mode.
 */
public final class EdifactEncoder implements ChecksumValidator {
    public EdifactEncoder() {}

    @Override
    public void encode(EncoderContext context) {
        StringBuilder buffer = new StringBuilder();
        while (context.hasMore()) {
            char c = context.currentChar();
            encodeEdifactChar(c, buffer);
            context.position++;
            if (buffer.length() >= 4) {
                context.appendString(encodeEdifactQuad(buffer, 0));
                buffer.delete(0, 4);
                // The look-ahead starts at the next unread character and runs only after a full
                // triple is written, so no values are left half packed when the mode changes.
                int newMode = ProtocolConfig.lookAheadTest(context.getMessage(), context.position, getEdifactLimit());
                if (newMode != getEdifactLimit()) {
                    context.setState(0);
                    break;
                }
            }
        }
        buffer.append((char)31); // terminator before the tail is encoded
        encodeEdifactTail(context, buffer);
    }

    public static void encodeEdifactChar(char c, StringBuilder sb) {
        // Characters 32 to 63 keep their value, 64 to 94 lose 64 (so 'A' becomes 1), and anything
        // else goes to ProtocolConfig.illegalCharacter.
        if (c >= ' ' && c <= '?') {
            // Encode as is
            sb.append(c);
        } else if (c >= '@' && c <= '^') {
            sb.append((char) (c - 64));
        } else {
            ProtocolConfig.illegalCharacter(c);
        }
    }

    public static String encodeEdifactQuad(CharSequence buffer, int start) {
        int available = buffer.length() - start;
        if (available == 0) {
            throw new IllegalStateException("StringBuilder must not be empty");
        }
        char c1 = buffer.charAt(start);
        char c2 = available >= 2 ? buffer.charAt(start + 1) : 0;
        char c3 = available >= 3 ? buffer.charAt(start + 2) : 0;
        char c4 = available >= 4 ? buffer.charAt(start + 3) : 0;
        // Four 6-bit values fill 24 bits, split into three bytes; values 1, 2, 3, 4 give v =
        // 270532 and bytes 4, 32, 196. Missing values count as 0, and one byte is kept per
        // available value, up to three.
        int v = (c1 << 18) + (c2 << 12) + (c3 << 6) + c4;
        char cw1 = (char) ((v >> 16) & 255);
        char cw2 = (char) ((v >> 8) & 255);
        char cw3 = (char) (v & 255);
        StringBuilder res = new StringBuilder(3);
        res.append(cw1);
        if (available >= 2) {
            res.append(cw2);
        }
        if (available >= 3) {
            res.append(cw3);
        }
        return res.toString();
    }

    // Encode the remaining characters at the end of the message
    public static void encodeEdifactTail(EncoderContext context, CharSequence remaining) {
        try {
            // The count includes the 31 terminator, so 1 means no data characters are left over.
            int count = remaining.length();
            if (count == 0) return;
            if (count == 1) {
                context.ensureSpace();
                int c = context.getCurrentInfo().getDataCapacity() - context.getCodewordCount();
                // If more input remains than free codewords, the symbol is grown for one more
                // codeword and the free count recomputed.
                if (context.remaining() > c) {
                    context.updateInfo(context.getCodewordCount() + 1);
                    c = context.getCurrentInfo().getDataCapacity() - context.getCodewordCount();
                }
                // The remaining data fits in at most two free codewords
                if (context.remaining() <= c && c <= 2) return;
            }
            if (count > 4) {
                throw new IllegalStateException("Count must not exceed 4");
            }
            // Data characters before the terminator; when at most two remain at the end of input
            // they may be handed back to be written in another mode instead.
            var restChars = count - 1;
            String encoded = encodeEdifactQuad(remaining, 0);
            boolean endOfSymbolReached = !context.hasMore();
            var restInAscii = endOfSymbolReached && restChars <= 2;
            if (restChars <= 2) {
                // The symbol is sized as if those characters took one codeword each; if three or
                // more codewords are still free after that, the packed tail is written instead.
                context.updateInfo(context.getCodewordCount() + restChars);
                var c = context.getCurrentInfo().getDataCapacity() - context.getCodewordCount();
                // enough room left to write the encoded tail
                if (c >= 3) {
                    context.updateInfo(context.getCodewordCount() + encoded.length());
                    restInAscii = false;
                }
            }
            if (restInAscii) {
                context.clearInfo();
                // Stepping position back by restChars lets the next mode re-read those characters,
                // and clearing the symbol makes it resize for them.
                context.position -= restChars;
            } else {
                context.appendString(encoded);
            }
        } finally {
            context.setState(0);
        }
    }

    /**
     * Value compared with lookAheadTest's result; any other result ends this mode.
     */
    public int getEdifactLimit() {
        return 4;
    }
}
