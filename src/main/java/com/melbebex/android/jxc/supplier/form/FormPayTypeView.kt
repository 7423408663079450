/*
 * Shows a payment account field whose value is picked from a list fetched from the server. Each
 * value event on the field requests pay infos and keeps the non-empty account names. It then hides
 * the keyboard and opens a dialog list. Choosing a row writes that name into the field and closes
 * the dialog. The pending request's Disposable is kept in disposable so that onDestroy can cancel
 * it.
 */
package com.melbebex.android.jxc.supplier.form

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melbebex.android.jxc.R
import com.melbebex.android.jxc.bean.vip.NewPayInfo
import com.melbebex.android.jxc.supplier.form.adapter.SimpleStrAdapter
import com.melbebex.android.jxc.supplier.form.view.SimpleEditView
import com.melbebex.jxc.library.base.BaseResponse
import io.reactivex.disposables.Disposable
import res.ViewIds
import api.JxcRepository
import network.ApiObserver
import network.RxSchedulers.Transformers as RxSchedulers
import androidx.core.content.ContextCompat
import com.melbebex.android.jxc.supplier.form.view.value
import androidx.appcompat.app.AlertDialog

class FormPayTypeView(context: FragmentActivity, control: FormItemControl) : FormItemView(context, control) {
    /**
     * Null until the first request subscribes.
     */
    private var disposable: Disposable? = null
    override fun build(): View {
        val editView = SimpleEditView(context).apply {
            setTag(control)
            setRequired(control.Validate == "1")
            setKey(control.DisplayName)
            setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET)
            if (control.Value.isNotEmpty()) {
                setValue(control.Value)
            } else {
                setHint(control.DefaultValueHint)
            }
            // Every tap sends a new request and cancels the one still pending, so disposable holds
            // the only request that onDestroy must cancel.
            setOnValueEvent {
                // These fixed query parameters are sent with every request; no field value is
                // included.
                val params = mutableMapOf<String, Any>()
                params["status"] = 0
                params["queryType"] = 2
                JxcRepository.api.getPayInfos(params)
                        .compose(RxSchedulers.io())
                        .subscribe(object : ApiObserver<BaseResponse<List<NewPayInfo>>>() {
                            override fun onSubscribed(d: Disposable) {
                                disposable?.dispose()
                                disposable = d
                            }

                            override fun onSuccess(data: BaseResponse<List<NewPayInfo>>?) {
                                val infos = data?.result
                                // A null or empty result ends silently, with no dialog and no
                                // message.
                                if (infos.isNullOrEmpty()) {
                                    return
                                }

                                val accountNames = mutableListOf<String>()
                                // Null entries and blank account names are dropped, so the dialog
                                // lists only names that can be set as values.
                                infos.forEach { info ->
                                    if (info != null && !info.accountName.isNullOrEmpty()) {
                                        accountNames.add(info.accountName)
                                    }
                                }

                                val imm = ContextCompat.getSystemService(
                                        this@FormPayTypeView.context,
                                        InputMethodManager::class.java
                                ) as InputMethodManager
                                // The window token comes from the view that raised the event (it),
                                // so the keyboard is closed before the dialog opens.
                                if (imm.isActive) {
                                    imm.hideSoftInputFromWindow(
                                            it.applicationWindowToken,
                                            InputMethodManager.RESULT_UNCHANGED_SHOWN
                                    )
                                }
                                // this@apply is the SimpleEditView being built, so the chosen name
                                // lands in this field.
                                showListDialog(this@apply, control.DisplayName, accountNames)
                            }

                            // On failure the message is shown and the value is left unchanged.
                            override fun onFailure(error: String?, code: Int) {
                                Toast.makeText(this@FormPayTypeView.context, error ?: code.toString(), Toast.LENGTH_SHORT).show()
                            }
                        })

            }

        }
        return editView
    }

    @SuppressLint("InflateParams")
    private fun showListDialog(view: SimpleEditView, title: String, list: MutableList<String>) {
        // The view is inflated without a parent because the AlertDialog hosts it; the SuppressLint
        // covers that warning.
        val dialogView =
                LayoutInflater.from(context).inflate(R.layout.dialog_purchase_settlement_account, null)
        dialogView.findViewById<TextView>(R.id.title).text = title
        val listView = dialogView.findViewById<RecyclerView>(ViewIds.recyclerView)
        listView.layoutManager = LinearLayoutManager(context)
        val dialog = AlertDialog.Builder(context).setView(dialogView).create()
        // The dialog is shown before the adapter is attached; the list fills once the adapter is
        // set below.
        dialog.show()
        // The adapter receives the field's current value, and its callback passes the tapped row
        // index, which is used to index list.
        val adapter = SimpleStrAdapter(
                context,
                list,
                view.value
        ) {
            view.setValue(list[it])
            dialog.dismiss()
        }
        listView.adapter = adapter
    }

    override fun onDestroy() {
        // Disposing stops a request still in flight, so its callbacks cannot open a dialog after
        // destroy.
        super.onDestroy()
        disposable?.dispose()
    }
}
