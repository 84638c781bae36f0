package app.task

import app.state.IntHolder

/**
 * Every string field stays null until assigned, while Data_Status defaults to 0.
 */
class VisitRecord : IntHolder() {
    var Hos_ID: String? = null

    var Hos_Name: String? = null

    var Patient_Number: String? = null

    var Patient_Id: String? = null

    var Visit_Name: String? = null

    var Last_Task_Time: String? = null

    var Data_ID: String? = null

    var Project_Id: String? = null

    var Visit_Date: String? = null

    var Visit_ID: String? = null

    var Mongo_ID: String? = null

    var Data_Status: Int = 0
}
