/*
 * Keeps one lazily created PatientSession, reached through the companion's holder, and loads a
 * patient's column configuration. It reads the project id, first role id and user id from
 * AppConstants.ProjectStore. It then builds a getColumnConfig request and hands it, with the
 * caller's listener, to the inherited DataRequester loader.
 */
package app.patient

import app.callback2.LoadCallback
import app.common.AppConstants
import app.common.AppLog
import app.network.ApiClient
import app.network.DataRequester
import app.visit.ConfigChildEntity

class PatientSession : DataRequester() {


    class Holder {
        fun getSession(): PatientSession {
            return getOrCreateSession()!!
        }

        /**
         * The first call creates and stores the session, and later calls return that same stored
         * instance, so getSession's non-null assertion holds.
         */
        private fun getOrCreateSession(): PatientSession? {
            AppLog.logWithTag("dbTag", "PatientMode:$instance")
            if (instance == null) {
                setSession(PatientSession())
            }
            return instance
        }

        private fun setSession(session: PatientSession?) {
            instance = session
        }


    }


    fun loadPatientData(moduleId: String?, patientId: String?, dataId: String?, loadListener: LoadCallback<ConfigChildEntity>) {
        val loginData = AppConstants.ProjectStore.loginInfo
        val projectConfig = AppConstants.ProjectStore.project
        // Both ids stay empty strings when the project is null, its id is null or empty, the role
        // list is null or empty, or the first role's id is empty. Only the first role is ever
        // used.
        var projectId = ""
        var roleId = ""
        if (projectConfig != null) {
            if (projectConfig.id?.isNotEmpty() == true) {
                projectId = projectConfig.id.toString()
            }

            val roleList = projectConfig.roleList
            if (roleList?.isNotEmpty() == true) {
                val role = roleList[0]
                if (role.id?.isNotEmpty() == true) {
                    roleId = roleList[0].id.toString()
                }
            }
        }

        // The request result and the listener both go to loadWithSimpleListener, inherited from
        // DataRequester.
        loadWithSimpleListener(
            ApiClient.instance.apiService.getColumnConfig(
                projectId,
                patientId,
                moduleId,
                loginData?.userId,
                dataId,
                roleId,
                "2",
                "1"
            ), loadListener
        )
    }

    companion object {
        /**
         * Kept in the companion, so every Holder reads and writes the same single session.
         */
        private var instance: PatientSession? = null
        val holder = Holder()
    }
}
