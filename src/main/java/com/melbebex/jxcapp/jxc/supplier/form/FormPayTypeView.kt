/*
 * Turns a form field into a SimpleEditView whose value is picked from a list of payment account
 * names. Tapping the field sends a pay-info query and keeps only the non-blank account names. It
 * then hides the soft keyboard and opens a dialog listing those names. Picking a name writes it
 * back into the field. The request in flight is held in disposable, which a newer request or
 * onDestroy cancels.
 */
package com.melbebex.jxcapp.jxc.supplier.form

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import c.l.a.d_2
import com.melbebex.android.jxc.R
import com.melbebex.jxc.library.base.BaseResponse
import com.melbebex.jxcapp.jxc.bean.vip.NewPayInfo
import com.melbebex.jxcapp.jxc.supplier.form.adapter.SimpleStrAdapter
import com.melbebex.jxcapp.jxc.supplier.form.view.SimpleEditView
import io.reactivex.disposables.Disposable
import shared.core.app.module.api.ApiClient
import shared.core.app.module.form.item.FormItemControl
import shared.core.app.module.form.item.FormItemInfo
import shared.core.app.module.network.rx.observer.ApiObserver
import shared.core.app.module.network.rx.observer.RxSchedulers

class FormPayTypeView(context: d_2, control: FormItemInfo) : FormItemControl(context, control) {

    /**
     * Holds the latest account query. Each new request replaces it, so at most one query stays
     * live, and onDestroy disposes it.
     */
    private var disposable: Disposable? = null


    override fun onDestroy() {
        super.onDestroy()
        disposable?.dispose()
    }

    override fun build(): View {
        return SimpleEditView(context).apply {
            tag = control
            // Only the string "1" marks the field as required; any other value, including empty,
            // leaves it optional.
            required = this@FormPayTypeView.control.required == "1"
            key = this@FormPayTypeView.control.key
            scrollBarStyle = View.SCROLLBARS_INSIDE_INSET
            // A preset value is shown as text, and the hint is set only when that value is empty.
            if (this@FormPayTypeView.control.value.isNotEmpty()) {
                value = this@FormPayTypeView.control.value
            } else {
                hint = this@FormPayTypeView.control.hint
            }

            setOnValueEvent { v ->


                val options = mutableMapOf<String, Any?>()
                // The same fixed filters are sent on every tap. The request is rebuilt each time,
                // so the list matches the server at the moment of the tap.
                options["status"] = 0
                options["queryType"] = 2


                ApiClient.instance().queryPayInfoList(options)
                    .compose(RxSchedulers.compose())
                    .subscribe(object : ApiObserver<BaseResponse<MutableList<NewPayInfo>>>() {
                        // Disposing the previous subscription means an older response that has not
                        // arrived yet can no longer open its own dialog.
                        override fun onSubscribe(d: Disposable) {
                            disposable?.dispose()
                            disposable = d
                        }

                        override fun onNext(payload: BaseResponse<MutableList<NewPayInfo>>?) {
                            // A null response or an empty result stops here with no keyboard
                            // change and no dialog.
                            if (payload?.result.isNullOrEmpty()) {
                                return
                            }
                            val s = mutableListOf<String>()
                            payload?.result?.forEach {
                                // Null entries and blank names are skipped. If every entry is
                                // skipped, the dialog still opens with an empty list.
                                if (it != null && it.accountName.isNullOrEmpty().not()) {
                                    s.add(it.accountName)
                                }
                            }
                            // Close the soft keyboard before the account list opens
                            val imm = ContextCompat.getSystemService(
                                this@FormPayTypeView.context,
                                InputMethodManager::class.java
                            ) as InputMethodManager
                            if (imm.isActive) {
                                imm.hideSoftInputFromWindow(v.applicationWindowToken, 0)
                            }
                            // The field's key is used as the dialog title, and the dialog writes
                            // the chosen name back into this same view.
                            showListDialog(this@apply, this@FormPayTypeView.control.key, s)
                        }

                        override fun onError(value: String?, code: Int) {
                            // Shows the server message, or the numeric code when there is no
                            // message.
                            Toast.makeText(this@FormPayTypeView.context, value ?: code.toString(), Toast.LENGTH_SHORT).show()
                        }
                    })
            }
        }
    }


    @SuppressLint("InflateParams")
    private fun showListDialog(view: SimpleEditView, title: String, list: List<String>) {
        val v = LayoutInflater.from(context).inflate(R.layout.dialog_purchase_settlement_account, null)
        v.findViewById<TextView>(R.id.title).text = title
        val recycler: RecyclerView = v.findViewById(R.id.account_recycler)
        recycler.layoutManager = LinearLayoutManager(context)

        val dialog = AlertDialog.Builder(context).run {
            setView(v)
            create()
        }
        dialog.show()

        // The field's current text preselects the matching row. A tap copies that row's name into
        // the field and closes the dialog, with no separate confirm step.
        val adapter: SimpleStrAdapter = SimpleStrAdapter(context, list, view.value) {
            view.value = list[it]
            dialog.dismiss()
        }
        v.findViewById<RecyclerView>(R.id.account_recycler).adapter = adapter
    }
}
