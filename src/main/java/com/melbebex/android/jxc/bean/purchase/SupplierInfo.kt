/*
 * Holds one supplier record that Gson fills from JSON and that Android can pass between components
 * as a Parcelable. Gson matches each JSON key to a field through its SerializedName annotation, so
 * the key order in the JSON does not matter. Parceling works by position instead: writeToParcel
 * emits the fields in one fixed sequence, and the Parcel constructor, reached through CREATOR,
 * reads them back in that same sequence. Every field is nullable with a null default, so a partial
 * JSON object or a no-argument call still yields an instance.
 */
package com.melbebex.android.jxc.bean.purchase

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * The JSON key strings, not the property names, must match the payload, so renaming a property
 * leaves Gson mapping intact but changing a key string does not. supplierName is the one var, so
 * it alone can be reassigned after construction.
 */
data class SupplierInfo(
    @field:SerializedName("createUserId")
    val createUserId: String? = null,
    @field:SerializedName("blank2")
    val blank2: String? = null,
    @field:SerializedName("blank3")
    val blank3: String? = null,
    @field:SerializedName("blank1")
    val blank1: String? = null,
    @field:SerializedName("createUserName")
    val createUserName: String? = null,
    @field:SerializedName("cityId")
    val cityId: String? = null,
    @field:SerializedName("supplierCode")
    val supplierCode: String? = null,
    @field:SerializedName("cityName")
    val cityName: String? = null,
    @field:SerializedName("detailedAddress")
    val detailedAddress: String? = null,
    @field:SerializedName("id")
    val id: String? = null,
    @field:SerializedName("supplierName")
    var supplierName: String? = null,
    @field:SerializedName("supplierAddress")
    val supplierAddress: String? = null,
    @field:SerializedName("districtName")
    val districtName: String? = null,
    @field:SerializedName("updateUserId")
    val updateUserId: String? = null,
    @field:SerializedName("contactName")
    val contactName: String? = null,
    @field:SerializedName("updateUserName")
    val updateUserName: String? = null,
    @field:SerializedName("contactPhoneBlank")
    val contactPhoneBlank: String? = null,
    @field:SerializedName("updateTime")
    val updateTime: String? = null,
    @field:SerializedName("storeId")
    val storeId: String? = null,
    @field:SerializedName("provinceId")
    val provinceId: String? = null,
    @field:SerializedName("commonSort")
    val commonSort: String? = null,
    @field:SerializedName("districtId")
    val districtId: String? = null,
    @field:SerializedName("createTime")
    val createTime: String? = null,
    @field:SerializedName("tenantId")
    val tenantId: String? = null,
    @field:SerializedName("commonStatus")
    val commonStatus: Int? = null,
    @field:SerializedName("provinceName")
    val provinceName: String? = null,
    @field:SerializedName("contactPhone")
    val contactPhone: String? = null,
    @field:SerializedName("isDel")
    val isDel: Int? = null,
    @field:SerializedName("remarks")
    val remarks: String? = null
) : Parcelable {
  // Reads values by position, so each read must line up with the write at the same index in
  // writeToParcel. Adding a field means inserting a read here and a write there at the same
  // position, or every later field shifts. The two Int fields use readValue because writeValue
  // records null distinctly, and as? Int turns anything other than an Int into null.
  constructor(
    parcel: Parcel
  ) : this(
      parcel.readString(),
      parcel.readString(),
      parcel.readString(),
      parcel.readString(),
      parcel.readString(),
      parcel.readString(),
      parcel.readString(),
      parcel.readString(),
      parcel.readString(),
      parcel.readString(),
      parcel.readString(),
      parcel.readString(),
      parcel.readString(),
      parcel.readString(),
      parcel.readString(),
      parcel.readString(),
      parcel.readString(),
      parcel.readString(),
      parcel.readString(),
      parcel.readString(),
      parcel.readString(),
      parcel.readString(),
      parcel.readString(),
      parcel.readString(),
      parcel.readValue(Int::class.java.classLoader) as? Int,
      parcel.readString(),
      parcel.readString(),
      parcel.readValue(Int::class.java.classLoader) as? Int,
      parcel.readString()
  ) {
  }

  // The write order defines the parcel layout that the Parcel constructor consumes: twenty-four
  // strings, then commonStatus, two strings, isDel and finally remarks.
  override fun writeToParcel(
    parcel: Parcel,
    flags: Int
  ) {
    parcel.writeString(createUserId)
    parcel.writeString(blank2)
    parcel.writeString(blank3)
    parcel.writeString(blank1)
    parcel.writeString(createUserName)
    parcel.writeString(cityId)
    parcel.writeString(supplierCode)
    parcel.writeString(cityName)
    parcel.writeString(detailedAddress)
    parcel.writeString(id)
    parcel.writeString(supplierName)
    parcel.writeString(supplierAddress)
    parcel.writeString(districtName)
    parcel.writeString(updateUserId)
    parcel.writeString(contactName)
    parcel.writeString(updateUserName)
    parcel.writeString(contactPhoneBlank)
    parcel.writeString(updateTime)
    parcel.writeString(storeId)
    parcel.writeString(provinceId)
    parcel.writeString(commonSort)
    parcel.writeString(districtId)
    parcel.writeString(createTime)
    parcel.writeString(tenantId)
    // writeValue keeps a null commonStatus distinct from a number. For example, 1 is written with
    // an Int type tag and read back as 1, while null comes back as null rather than 0.
    parcel.writeValue(commonStatus)
    parcel.writeString(provinceName)
    parcel.writeString(contactPhone)
    parcel.writeValue(isDel)
    parcel.writeString(remarks)
  }

  // Zero flags that the parcel carries no file descriptors.
  override fun describeContents(): Int {
    return 0
  }

  // Android looks up this companion by the name CREATOR to rebuild instances from a Parcel.
  companion object CREATOR : Parcelable.Creator<SupplierInfo> {
    override fun createFromParcel(parcel: Parcel): SupplierInfo {
      return SupplierInfo(parcel)
    }

    /**
     * Returns an array of the given size filled with nulls, which the caller then fills.
     */
    override fun newArray(size: Int): Array<SupplierInfo?> {
      return arrayOfNulls(size)
    }
  }
}
