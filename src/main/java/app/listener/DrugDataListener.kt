/*
 * Reports either a non-null list of DrugCategory or a nullable error message.
 */
package app.listener

import app.common2.DrugCategory

interface DrugDataListener {
    fun onSuccess(data: List<DrugCategory>)
    fun onError(message: String?)
}
