package questionnaire

import app.state.IntHolder

class AppSkipVisitData :IntHolder(){
    var ColumnId: String? = null
    var Completion: String? = null
    var CycleCount: String? = null
    var CycleName: String? = null
    var DataId: String? = null
    var DepId: String? = null
    /**
     * Only EditStatus and VisitType are numeric. They default to 0, while every other field starts
     * null.
     */
    var EditStatus: Int = 0
    var ElseVisit: String? = null
    var HosId: String? = null
    var IsHaveImg: String? = null
    var LinkUrl: String? = null
    var MongoId: String? = null
    var PatientId: String? = null
    var RowId: String? = null
    var TransformState: String? = null
    var VisitDate: String? = null
    var VisitId: String? = null
    var VisitType: Int = 0
    var VistName: String? = null
}
