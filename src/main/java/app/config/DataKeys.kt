/*
 * String constants naming the keys under which pages pass module, visit, patient, data and column
 * ids.
 */
package app.config

/*
 * 存储页面传递的参数key值
 * */
object DataKeys {

    const val moduleIdKey = "module_id"
    const val visitIdKey = "visit_id"
    const val patientIdKey = "patient_id"
    const val dataIdKey = "data_id"
    const val columnIdKey = "column_id"
}
