/*
 * Supplies province and city lists: loadProvinces only logs and returns null, while
 * loadProvincesFromAssets parses the bundled province.json into CityTree objects.
 */
package app.common

import android.content.Context
import app.common2.CityTree
import app.config.JsonHelper
import app.project.model.AccountCredentials
import com.google.gson.reflect.TypeToken
import java.io.BufferedReader
import java.io.InputStreamReader

object ProvinceLoader {
    /**
     * Subclasses of TypeToken keep the generic list type at runtime, so Gson can build typed
     * lists.
     */
    class AccountCredentialListType : TypeToken<List<AccountCredentials>>()

    fun loadProvinces(context: Context): List<AccountCredentials>? {
        try {
            AppLog.logWithTag("loginProvincesTag", "DEBUG:false")
        } catch (e: Exception) {
            AppLog.logWithTag("loginProvincesTag", "e:$e")
        }
        return null
    }

    class CityTreeListType : TypeToken<List<CityTree>>()

    fun loadProvincesFromAssets(context: Context): List<CityTree>? {
        try {
            val inputStreamReader = InputStreamReader(context.assets.open("province.json"), "UTF-8")
            val bufferedReader = BufferedReader(inputStreamReader)
            val builder = StringBuilder()
            var line: String = ""
            // Lines are joined without separators, which JSON tolerates. Any read or parse
            // exception returns null.
            while (bufferedReader.readLine()?.also { line = it.toString() } != null) {
                builder.append(line)
            }
            bufferedReader.close()
            inputStreamReader.close()
            return JsonHelper.getInstance().getGson()
                .fromJson(builder.toString(), CityTreeListType().type)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }
}
