/*
 * Names the Data Matrix encodation modes, from padding through Base 256.
 */
package com.melbebex.www.jcprintersdk.zxing.datamatrix.decoder;

enum DecodedBitStreamParser$Mode {
    PAD_ENCODE,
    ASCII_ENCODE,
    C40_ENCODE,
    TEXT_ENCODE,
    ANSIX12_ENCODE,
    EDIFACT_ENCODE,
    BASE256_ENCODE
}
