/*
 * Adapter for the field rows inside a patient group card: each TableField is shown as its
 * columnName title plus a value line, and the field's input type decides where that value is read
 * from.
 */
package com.lordator.red.trail.ui.follow.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.forms.FormViewHelper
import app.model4.VisitTable.TableField
import com.lordator.red.trail.R
import com.lordator.red.trail.R.id as ViewIds
import com.lordator.red.trail.ui.base.adapter.BaseRecAdapter
import com.lordator.red.trail.ui.base.holder.BaseRecHolder

class PatientMessageChildAdapter : BaseRecAdapter<TableField>() {

    override fun createHolder(viewGroup: ViewGroup, viewType: Int): BaseRecHolder<TableField> {
        return PatientMessageChildHolder(inflateView(R.layout.item_patient_child, viewGroup))
    }

    class PatientMessageChildHolder(containerView: View) : BaseRecHolder<TableField>(containerView) {
        override fun bindData(data: TableField, position: Int) {
            // Picks the displayed text: inputKey when FormViewHelper.isRequiredInputId accepts
            // fieldInputType, otherwise inputValue.
            fun getContentValue(): String? {
                return if (FormViewHelper.isRequiredInputId(data.fieldInputType)) {
                    data.inputKey
                } else {
                    data.inputValue
                }
            }

            // The unit is appended only to a non-empty value; for example "120" with unit "mmHg"
            // shows "120mmHg", while a null or empty value shows an empty string with no unit.
            findViewById<TextView>(ViewIds.tv_type_value).text = getContentValue().let {
                if (it.isNullOrEmpty()) {
                    ""
                } else {
                    it + data.currentUnit.orEmpty()
                }
            }
            findViewById<TextView>(ViewIds.tv_type_title).text = data.columnName.orEmpty()
        }
    }
}
