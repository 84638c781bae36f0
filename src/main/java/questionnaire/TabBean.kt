package questionnaire

import app.state.IntHolder

 class TabBean :IntHolder(){
     var ColumnStatusName: String? = null
     /**
      * Defaults to 0, while both names start null.
      */
     var ColumnsCount: Int = 0
     var TabName: String? = null
 }
