/*
 * Wraps one drug number with a selection flag that starts unset.
 */
package app.common2

import app.state.IntHolder

/**
 * 内层具体用药的model
 */
class DrugSelection(var drugNumber:String?) :IntHolder() {

    var isSelect = false
}
