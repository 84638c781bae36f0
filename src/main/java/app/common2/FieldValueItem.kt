/*
 * Carries one field's id, value and unit, mapped to capitalized JSON keys through Gson.
 */
package app.common2

import app.state.IntHolder
import com.google.gson.annotations.SerializedName

class FieldValueItem :IntHolder(){
    @SerializedName("FieldId") var fieldId:String?=null
    @SerializedName("FieldValue") var fieldValue:String?=null
    @SerializedName("FieldUnit") var fieldUnit:String?=null
}
