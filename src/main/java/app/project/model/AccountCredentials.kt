/*
 * Mutable holder for a user name and password, and both stay null until they are assigned.
 */
package app.project.model

import app.state.IntHolder

class AccountCredentials : IntHolder() {
    var userName: String? = null
    var password: String? = null
}
