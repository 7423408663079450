// Stand-in for the vendor's native miniLZO binding (com.niimbot.printsdk.minilzo.Minilzo): the one
// member the printer SDK calls (compress), used by the protocol-6 task only. Written from the caller.
package com.niimbot.printsdk.minilzo;

import java.io.ByteArrayOutputStream;

/**
 * LZO1X-compatible output without matches: the input as one literal run followed by the end
 * marker (11 00 00), which any LZO1X decompressor reads back unchanged.
 */
public class Minilzo {
    public static byte[] compress(byte[] input, int length) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(length + length / 255 + 8);
        if (length > 0) {
            if (length <= 238) {
                out.write(length + 17);
            } else {
                int rest = length - 18;
                out.write(0);
                while (rest > 255) {
                    rest -= 255;
                    out.write(0);
                }
                out.write(rest);
            }
            out.write(input, 0, length);
        }
        out.write(0x11);
        out.write(0);
        out.write(0);
        return out.toByteArray();
    }
}
