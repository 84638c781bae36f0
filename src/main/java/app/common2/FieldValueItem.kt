package app.common2

import app.state.IntHolder

/**
 * Field id, value and unit are all nullable and start null.
 */
class FieldValueItem :IntHolder(){
    var FieldId:String?=null
    var FieldValue:String?=null
    var FieldUnit:String?=null
}
