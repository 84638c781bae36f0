/*
 * Holds one tab's label, status name and column count parsed by Gson; TabName is matched by its
 * literal key.
 */
package questionnaire

import app.state.IntHolder
import com.google.gson.annotations.SerializedName

 class TabBean :IntHolder(){
     @SerializedName("ColumnStatusName") var columnStatusName: String? = null
     @SerializedName("ColumnsCount") var columnsCount: Int = 0
     var TabName: String? = null
 }
