/*
 * Holds one option label with a checked flag that starts false.
 */
package app.common2

import app.state.IntHolder

class OptionItem(var optionStr:String?):IntHolder(){
    var isChecked = false
}
