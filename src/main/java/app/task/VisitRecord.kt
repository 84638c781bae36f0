/*
 * Holds one visit record decoded by Gson from snake-case keys such as Hos_ID and Visit_ID. These
 * keys mostly differ from the ones PatientVisitDetail reads for the same kind of data. All text
 * fields are nullable, and dataStatus stays 0 when Data_Status is absent.
 */
package app.task

import app.state.IntHolder
import com.google.gson.annotations.SerializedName

class VisitRecord : IntHolder() {
    @SerializedName("Hos_ID") var hosId: String? = null

    @SerializedName("Hos_Name") var hosName: String? = null

    @SerializedName("Patient_Number") var patientNumber: String? = null

    @SerializedName("Patient_Id") var patientId: String? = null

    @SerializedName("Visit_Name") var visitName: String? = null

    @SerializedName("Last_Task_Time") var lastTaskTime: String? = null

    @SerializedName("Data_ID") var dataId: String? = null

    @SerializedName("Project_Id") var projectId: String? = null

    @SerializedName("Visit_Date") var visitDate: String? = null

    @SerializedName("Visit_ID") var visitId: String? = null

    @SerializedName("Mongo_ID") var mongoId: String? = null

    @SerializedName("Data_Status") var dataStatus: Int = 0
}
