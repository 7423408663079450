/*
 * Names the Aztec character tables, from upper case through binary.
 */
package com.melbebex.www.jcprintersdk.zxing.aztec.decoder;

enum Decoder$Table {
    UPPER,
    LOWER,
    MIXED,
    DIGIT,
    PUNCT,
    BINARY
}
