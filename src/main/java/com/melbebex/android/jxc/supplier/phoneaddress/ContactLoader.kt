/*
 * Reads the device's contacts into PhoneBean objects sorted by section letter, and keeps the first
 * result in a singleton cache. loadContacts runs queryContacts on the IO scheduler, delivers the
 * list on the main thread, and stores it before calling action. Later calls get the cached list at
 * once. queryContacts walks the Contacts table and runs one phone sub-query for each contact
 * flagged as having a number. It then normalises the number and sorts the list.
 */
package com.melbebex.android.jxc.supplier.phoneaddress

import android.annotation.SuppressLint
import android.content.Context
import android.database.Cursor
import android.provider.ContactsContract
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object ContactLoader {

    /**
     * Stays null until the first load delivers. Calls made before then each start their own query.
     */
    private var cachedContacts: List<PhoneBean>? = null

    @SuppressLint("CheckResult")
    @Synchronized
    fun loadContacts(context: Context, action: (List<PhoneBean>) -> Unit) {
        if (cachedContacts == null) {
            Observable.create<List<PhoneBean>> {
                it.onNext(queryContacts(context))
                it.onComplete()
            }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext { }
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    cachedContacts = it
                    action(it)
                }
        } else {
            // The cached path calls action straight away, on the caller's thread.
            action(cachedContacts!!)
        }
    }

    // Contacts without a letter section ("#") go after those with one
    private fun compareContacts(first: PhoneBean, second: PhoneBean): Int = when {
        // These two cases are needed because '#' sorts before 'A' in a plain string compare. For
        // "#" against "B" the result is 1, so "#" goes last. An empty section "" still sorts
        // before "A".
        first.sectionLetter == "#" && second.sectionLetter.matches(Regex("[A-Z]")) -> 1
        second.sectionLetter == "#" && first.sectionLetter.matches(Regex("[A-Z]")) -> -1
        else -> first.sectionLetter.compareTo(second.sectionLetter)
    }

    /**
     * Any exception is printed and swallowed, so the contacts read before it are still sorted and
     * returned.
     */
    fun queryContacts(context: Context): MutableList<PhoneBean> {
        val contacts = mutableListOf<PhoneBean>()
        var cursor: Cursor? = null
        try {
            cursor = context.contentResolver.query(
                ContactsContract.Contacts.CONTENT_URI, null, null, null,
                ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC"
            )
            cursor?.run {
                if (moveToFirst()) {
                    do {
                        val id = getString(getColumnIndex(ContactsContract.Contacts._ID))
                        val name = getString(getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME))
                        var number: String? = null
                        // Only the first phone row of each contact is used.
                        if (getInt(getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)) > 0) {
                            val phones = context.contentResolver.query(
                                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id,
                                null, null
                            )!!
                            if (phones.moveToFirst()) {
                                number = phones
                                    .getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
                            }
                            phones.close()
                        }
                        // Worked example: "+86 138 1234 5678" loses "+86", then every non-digit,
                        // giving "13812345678". Contacts with no number get "".
                        number = number?.replace("+86", "")?.replace("[^\\d]*".toRegex(), "")
                        contacts += PhoneBean(
                            name,
                            number.orEmpty()
                        )
                    } while (moveToNext())
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            cursor?.close()
        }
        // sortWith is stable, so inside one letter the localized DISPLAY_NAME order from the query
        // is kept.
        contacts
            .sortWith { first: PhoneBean, second: PhoneBean -> compareContacts(first, second) }
        return contacts
    }
}
