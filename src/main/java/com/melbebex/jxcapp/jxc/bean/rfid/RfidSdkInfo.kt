/*
 * All properties default to null; unlike the other RFID beans, it has no JSON key annotations or
 * LitePal base class.
 */
package com.melbebex.jxcapp.jxc.bean.rfid

data class RfidSdkInfo(
    val RfidAllPaperMetres: Int? = null,
    val RfidBarCode: String? = null,
    val RfidUsedPaperMetres: Int? = null,
    val RfidDefaultState: Int? = null,
    val RfidConsumablesType: Int? = null,
    val RfidBatchSerialNumber: String? = null,
    val RfidUuid: String? = null
)
