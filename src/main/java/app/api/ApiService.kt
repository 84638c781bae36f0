/*
 * Declares the HTTP contract that Retrofit turns into a client for the app's backends. It covers
 * sign-in and SMS checks, patient and visit lists, visit and module editing, data queries, tasks,
 * images, OCR, charts, signatures, messages, feedback and version lookup. Each method is one
 * request, and its annotations give the verb, a path relative to the base URL, and how each
 * argument is encoded: query string, form field, path segment, request body or multipart part.
 * Nearly every method returns an RxJava Observable, which sends nothing until subscribed and then
 * emits the decoded body once or signals an error. Requests meant for separate services also carry
 * a fixed header named header, with values such as header_follow, header_sign or header_feed.
 */
package app.api

import app.common2.ColumnGroup
import app.common2.DrugCategory
import app.common2.FieldInfo
import app.common2.FieldResult
import app.common2.FieldValueItem
import app.common2.Message2
import app.common2.OptionList
import app.common2.PatientVisitData
import app.common2.ResultWrapper
import app.common2.VisibilityRule
import app.model.StringListHolder
import app.model2.CheckOption
import app.model2.ImageGroup
import app.model2.CheckResult
import app.model2.ModuleInfo
import app.model2.PatientInfo
import app.model2.ResultData
import app.model2.TabStructure
import app.model2.VisitInfo
import app.model3.ApiResponse
import app.model3.AppVersionInfo
import app.model4.DataRef
import app.model4.MedicalRecord
import app.model4.PatientApproval
import app.model4.SkipVisitResult
import app.model4.Signature
import app.model4.VisitNameHolder
import app.operation.OperateListResult
import app.photo.RangeConfig
import app.project.model.ResetKeyInfo
import app.project.model.UserProfile
import app.push.PushMessage
import app.model.BaseResponse
import app.response.CountResponse
import app.response.FeedbackResponse
import app.response.FollowResponse
import app.response.ListWithConfigResponse
import app.response.SignResponse
import app.response.TokenResponse
import app.response.VisitModuleResponse
import app.task.PatientVisitDetail
import app.task.TaskDetailWrapper
import app.task.TaskListResponse
import app.task.VisitRecord
import app.visit.ButtonListData
import app.visit.ConfigChildEntity
import app.visit.MedRecycleData
import app.visit.PatientVisitInfo
import app.visit.RandomItem
import graphics.path.FileIdHolder
import java.util.Objects
import medical.visit.model.ApiResult
import medical.visit.model.AppConfig
import medical.visit.model.DropdownLists
import medical.visit.model.ProjectGroup
import medical.visit.model.SearchDetail
import medical.visit.model.SearchSortItem
import ocr.model.OcrDataBean
import ocr.model.OcrResult
import okhttp3.MultipartBody
import project.model.ProjectCatalog
import questionnaire.HistoryRecord
import questionnaire.QuestionRecord
import questionnaire.RemarkRecord
import questionnaire.TabBean
import questionnaire.TableRecord
import questionnaire.UploadRecord
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import io.reactivex.Observable

/**
 * Retrofit builds the implementation at runtime through a proxy, so these methods have no bodies
 * and each call creates a fresh request. An annotation mistake in any method surfaces as an
 * IllegalArgumentException when that method is first used, unless the Retrofit builder validates
 * eagerly.
 */
interface ApiService {

    // ================== 用户认证相关 ==================

    @FormUrlEncoded
    @POST("user/login")
    fun login(
        @Field("loginName") loginName: String?,
        @Field("password") password: String?,
        @Field("clientId") clientId: String?
    ): Observable<BaseResponse<UserProfile>>

    /**
     * Paths have no leading slash, so they resolve relative to the base URL's path. Segment case
     * is sent exactly as written: this path uses user/ while getMenu uses User/.
     */
    @GET("user/GetLoginInfo")
    fun getLoginInfo(
        @Query("userId") userId: String?,
        @Query("projectId") projectId: String?
    ): Observable<BaseResponse<UserProfile>>

    /**
     * Takes the same userId and projectId query pair as getLoginInfo but decodes the data part as
     * AppConfig instead of UserProfile.
     */
    @GET("User/GetMenu")
    fun getMenu(
        @Query("userId") userId: String?,
        @Query("projectId") projectId: String?
    ): Observable<BaseResponse<AppConfig>>

    /**
     * Needs only userId, so it can run before a projectId is known, unlike getLoginInfo and
     * getMenu.
     */
    @GET("User/GetProject")
    fun getUserProjects(
        @Query("userId") userId: String?
    ): Observable<BaseResponse<List<ProjectCatalog>>>

    /**
     * Posts clientId next to userId as form fields. login and checkSms accept a clientId field
     * too, so the same value can be sent on sign-in or separately here.
     */
    @FormUrlEncoded
    @POST("User/SetPushConfig")
    fun setPushConfig(
        @Field("userId") userId: String?,
        @Field("clientId") clientId: String?
    ): Observable<BaseResponse<Objects>>

    // ================== 短信验证相关 ==================

    @FormUrlEncoded
    @POST("sms/CheckSMSGeneral")
    fun checkGeneralSms(
        @Field("mobile") mobile: String?,
        @Field("code") code: String?
    ): Observable<BaseResponse<Any>>

    /**
     * Differs from checkGeneralSms in three ways: it adds clientId, uses the SMS/ path casing, and
     * decodes the data as UserProfile, the same type login returns.
     */
    @FormUrlEncoded
    @POST("SMS/CheckSMS")
    fun checkSms(
        @Field("mobile") mobile: String?,
        @Field("code") code: String?,
        @Field("clientId") clientId: String?
    ): Observable<BaseResponse<UserProfile>>

    /**
     * Pairs with checkSms. Its data part is typed String, while sendGeneralSms leaves its data
     * untyped.
     */
    @FormUrlEncoded
    @POST("SMS/SendSMS")
    fun sendSms(
        @Field("mobile") mobile: String?
    ): Observable<BaseResponse<String>>

    /**
     * Pairs with checkGeneralSms. Both use the lowercase sms/ paths with the General suffix, and
     * both decode to Any, so the data part carries no fixed type.
     */
    @FormUrlEncoded
    @POST("sms/SendSMSGeneral")
    fun sendGeneralSms(
        @Field("mobile") mobile: String?
    ): Observable<BaseResponse<Any>>

    // ================== 密码相关 ==================

    @FormUrlEncoded
    @POST("SMS/CheckSMS2ReSetKey")
    fun checkResetKeySms(
        @Field("account") account: String?,
        @Field("mobile") mobile: String?,
        @Field("code") code: String?
    ): Observable<BaseResponse<ResetKeyInfo>>

    @FormUrlEncoded
    @POST("User/SetPassword")
    fun setPassword(
        @Field("userId") userId: String?,
        @Field("newPassword") newPassword: String?,
        @Field("oldPassword") oldPassword: String?
    ): Observable<BaseResponse<String>>

    /**
     * Sends no userId. The request identifies its target only through resetKey, the field named
     * like the ResetKeyInfo type returned by checkResetKeySms.
     */
    @FormUrlEncoded
    @POST("User/ReSetPassword")
    fun resetPassword(
        @Field("resetKey") resetKey: String?,
        @Field("newPassword") newPassword: String?
    ): Observable<BaseResponse<Any>>

    // ================== 患者管理相关 ==================

    @GET("Patient/PatientList")
    fun listPatients(
        @Query("userId") userId: String?,
        @Query("projectId") projectId: String?,
        @Query("searchText") searchText: String?,
        @Query("transformStatus") transformStatus: String?,
        @Query("groupId") groupId: String?,
        @Query("hospital") hospital: String?,
        @Query("patientDataStatus") patientDataStatus: String?,
        @Query("pageIndex") pageIndex: Int,
        @Query("pageSize") pageSize: Int,
        @Query("subStatus") subStatus: String?,
        @Query("ordertype") ordertype: String?,
        @Query("tablename") tablename: String?,
        @Query("isInGroup") isInGroup: String?
    ): Observable<BaseResponse<List<PatientVisitDetail>>>

    /**
     * Same path as listPatients, with cureStatus and treatStatus added. With both null, the query
     * string matches listPatients exactly, but the body is decoded as medical.visit.model.VisitRecord instead of
     * PatientVisitDetail.
     */
    @GET("Patient/PatientList")
    fun listPatientsWithCure(
        @Query("userId") userId: String?,
        @Query("projectId") projectId: String?,
        @Query("searchText") searchText: String?,
        @Query("transformStatus") transformStatus: String?,
        @Query("groupId") groupId: String?,
        @Query("hospital") hospital: String?,
        @Query("patientDataStatus") patientDataStatus: String?,
        @Query("pageIndex") pageIndex: Int,
        @Query("pageSize") pageSize: Int,
        @Query("subStatus") subStatus: String?,
        @Query("ordertype") ordertype: String?,
        @Query("tablename") tablename: String?,
        @Query("isInGroup") isInGroup: String?,
        @Query("cureStatus") cureStatus: String?,
        @Query("treatStatus") treatStatus: String?
    ): Observable<BaseResponse<MutableList<medical.visit.model.VisitRecord>>>

    /**
     * The keys projectid and userid are lowercase here, and Retrofit sends them verbatim.
     * app.visit.VisitRecord is written out in full because this interface uses four different
     * VisitRecord types: the imported one from app.task, plus those in app.visit, app.common2 and
     * medical.visit.model.
     */
    @GET("visit/VisitListByPatientId")
    fun listVisitsByPatientId(
        @Query("projectid") projectId: String?,
        @Query("userid") userId: String?,
        @Query("patientId") patientId: String?
    ): Observable<ListWithConfigResponse<List<app.visit.VisitRecord>, RandomItem>>

    /**
     * The data part decodes as Any, so callers receive an untyped value and must inspect it
     * themselves.
     */
    @GET("Visit/PerfectReportInfo")
    fun getPerfectReportInfo(
        @Query("dataId") dataId: String?,
        @Query("userId") userId: String?,
        @Query("roleName") roleName: String?
    ): Observable<BaseResponse<Any>>

    /**
     * The keys mix userid, Projectid, roleId and roleName exactly as the server expects. Renaming
     * a Kotlin parameter changes nothing on the wire; editing an annotation string does.
     */
    @GET("patient/GetPatientListDDL")
    fun getPatientListDropDown(
        @Query("userid") userId: String?,
        @Query("Projectid") projectId: String?,
        @Query("roleId") roleId: String?,
        @Query("roleName") roleName: String?
    ): Observable<BaseResponse<DropdownLists>>

    /**
     * Retrofit percent-encodes query values as UTF-8. A name with spaces or non-ASCII letters
     * therefore arrives escaped, with no manual encoding needed.
     */
    @GET("Patient/GetNameShort")
    fun getShortName(
        @Query("projectId") projectId: String?,
        @Query("name") name: String?
    ): Observable<BaseResponse<String>>

    /**
     * Uses the capitalised key Projectid, like getPatientListDropDown. Lowercasing it sends a
     * different parameter name.
     */
    @GET("Patient/GetPatientGroup")
    fun getPatientGroup(
        @Query("Projectid") projectId: String?
    ): Observable<BaseResponse<List<ProjectGroup>>>

    /**
     * Decodes to FieldResult, the same data type the three Medicine body-based calls return. It
     * sends moduleId, which randomizePatient does not.
     */
    @FormUrlEncoded
    @POST("Patient/RandomGroup")
    fun randomizeGroup(
        @Field("patientId") patientId: String?,
        @Field("dataId") dataId: String?,
        @Field("projectId") projectId: String?,
        @Field("userId") userId: String?,
        @Field("roleId") roleId: String?,
        @Field("moduleId") moduleId: String?
    ): Observable<BaseResponse<FieldResult>>

    /**
     * roleId is a non-null String, so Kotlin rejects null at compile time and the key is always
     * sent. The other fields are nullable and disappear from the form when null.
     */
    @FormUrlEncoded
    @POST("Patient/PatientRandom")
    fun randomizePatient(
        @Field("patientId") patientId: String?,
        @Field("dataId") dataId: String?,
        @Field("projectId") projectId: String?,
        @Field("userId") userId: String?,
        @Field("roleId") roleId: String
    ): Observable<BaseResponse<Any>>

    /**
     * The form keys are PascalCase, including the mixed spelling SkipvisitDataId. They must match
     * the server letter for letter, because form keys are sent as written.
     */
    @FormUrlEncoded
    @POST("Patient/PatientSkipVisit")
    fun skipPatientVisit(
        @Field("ColumnId") columnId: String?,
        @Field("ColumnModuleId") columnModuleId: String?,
        @Field("ColumnDataId") columnDataId: String?,
        @Field("RowId") rowId: String?,
        @Field("SkipvisitDataId") skipVisitDataId: String?,
        @Field("CreateUser") createUser: String?
    ): Observable<BaseResponse<Any>>

    /**
     * Reads one remark keyed by dataId and moduleId. operateRemark writes remarks using the same
     * module and data identifiers under different key spellings.
     */
    @GET("Patient/ModuleRemark")
    fun getModuleRemark(
        @Query("projectId") projectId: String?,
        @Query("userId") userId: String?,
        @Query("dataId") dataId: String?,
        @Query("moduleId") moduleId: String?
    ): Observable<BaseResponse<RemarkRecord>>

    /**
     * All eight keys are PascalCase. With id null, the Id key is omitted rather than sent empty.
     * Whatever distinguishes operations travels only in Type, since the path is the same for every
     * call.
     */
    @FormUrlEncoded
    @POST("Patient/OperateRemark")
    fun operateRemark(
        @Field("Id") id: String?,
        @Field("DatastatusinfoId") dataStatusInfoId: String?,
        @Field("ModuleId") moduleId: String?,
        @Field("ProjectId") projectId: String?,
        @Field("ModuleRemark") moduleRemark: String?,
        @Field("CreateUser") createUser: String?,
        @Field("CreateRolename") createRoleName: String?,
        @Field("Type") type: String?
    ): Observable<BaseResponse<Any>>

    /**
     * Returns VisitModuleResponse directly instead of wrapping it in BaseResponse, so the envelope
     * fields come from that class alone.
     */
    @GET("Visit/GetPatientVisitModule")
    fun getPatientVisitModule(
        @Query("projectId") projectId: String?,
        @Query("userId") userId: String?,
        @Query("patientId") patientId: String?,
        @Query("visitId") visitId: String?
    ): Observable<VisitModuleResponse>

    /**
     * Sends a mapname and value pair to check for a duplicate. The result decodes as Message2, not
     * as a boolean.
     */
    @FormUrlEncoded
    @POST("patient/CheckPatientRepeat")
    fun checkPatientRepeat(
        @Field("projectId") projectId: String?,
        @Field("patientId") patientId: String?,
        @Field("mapname") mapName: String?,
        @Field("value") value: String?
    ): Observable<BaseResponse<Message2>>

    // ================== 患者管理API (follow服务) ==================

    @POST("api/Patients")
    @Headers("header: header_follow")
    fun getFollowPatientList(@Body body: Map<String, @JvmSuppressWildcards Any?>): Observable<FollowResponse<ApiResult<List<medical.visit.model.PatientInfo>>>>


    @GET("api/Patients/{idPath}")
    @Headers("header: header_follow")
    fun getPatientByPath(
        @Path("idPath") idPath: String?
    ): Observable<FollowResponse<PatientInfo>>

    /**
     * Has a fixed path under the same api/Patients/ prefix as the id-based calls, takes no
     * arguments, and nests ApiResult inside the FollowResponse envelope.
     */
    @GET("api/Patients/SearchType")
    @Headers("header: header_follow")
    fun getSearchTypes(): Observable<FollowResponse<ApiResult<List<SearchDetail>>>>

    /**
     * Takes no parameters. The result is one TabStructure inside FollowResponse, with no ApiResult
     * layer.
     */
    @GET("api/Patients/PageStructure")
    @Headers("header: header_follow")
    fun getPatientPageStructure(): Observable<FollowResponse<TabStructure>>

    /**
     * Takes no parameters and returns a list of CheckOption directly inside FollowResponse.
     */
    @GET("api/DropDown/PatientTime")
    @Headers("header: header_follow")
    fun getPatientTimeOptions(): Observable<FollowResponse<List<CheckOption>>>

    /**
     * Like getPatientTimeOptions, but reads the sort options, typed SearchSortItem.
     */
    @GET("api/DropDown/PatientSort")
    @Headers("header: header_follow")
    fun getPatientSortOptions(): Observable<FollowResponse<List<SearchSortItem>>>

    @GET("api/Patients/{id}")
    @Headers("header: header_follow")
    fun getPatientById(
        @Path("id") id: String?
    ): Observable<FollowResponse<PatientVisitInfo>>

    /**
     * sortType is an Int, so SortType is always sent, and a 0 is sent as "0" rather than dropped.
     * id goes into the path.
     */
    @GET("api/Visit/{id}")
    @Headers("header: header_follow")
    fun getVisitsById(
        @Path("id") id: String?,
        @Query("SortType") sortType: Int
    ): Observable<FollowResponse<ApiResult<List<VisitInfo>>>>

    /**
     * Returns a MutableList, so callers can reorder or filter the modules in place without
     * copying.
     */
    @GET("api/Module")
    @Headers("header: header_follow")
    fun getModules(
        @Query("patientId") patientId: String?
    ): Observable<FollowResponse<MutableList<ModuleInfo>>>

    /**
     * Puts the id in the path and returns a plain list of CheckResult, with no ApiResult layer.
     */
    @GET("api/Module/KeyIndicators/{id}")
    @Headers("header: header_follow")
    fun getKeyIndicators(
        @Path("id") id: String?
    ): Observable<FollowResponse<List<CheckResult>>>

    // ================== 访视管理相关 ==================

    @GET("Visit/GetVisitName")
    fun getVisitName(
        @Query("dataId") dataId: String?
    ): Observable<BaseResponse<VisitNameHolder>>

    /**
     * Sends five query keys to load one record as MedicalRecord. Of these, roleName and roleId
     * both go along with userId.
     */
    @GET("Visit/GetVisitData")
    fun getVisitData(
        @Query("userId") userId: String?,
        @Query("projectId") projectId: String?,
        @Query("dataId") dataId: String?,
        @Query("roleName") roleName: String?,
        @Query("roleId") roleId: String?
    ): Observable<BaseResponse<MedicalRecord>>

    /**
     * Posts fifteen form fields. dataJson, rangeJson and img are strings the caller has already
     * serialised; this interface only URL-encodes them into the body. isSaveData is an Int, so
     * IsSaveData is always present. The result is the app.common2 VisitRecord type.
     */
    @FormUrlEncoded
    @POST("Visit/Save")
    fun saveVisit(
        @Field("projectId") projectId: String?,
        @Field("patientId") patientId: String?,
        @Field("mongoId") mongoId: String?,
        @Field("dataId") dataId: String?,
        @Field("visitId") visitId: String?,
        @Field("moduleId") moduleId: String?,
        @Field("userId") userId: String?,
        @Field("roleId") roleId: String?,
        @Field("hosId") hosId: String?,
        @Field("judgeRequire") judgeRequire: String?,
        @Field("img") img: String?,
        @Field("dataJson") dataJson: String?,
        @Field("rangeJson") rangeJson: String?,
        @Field("skipColumnId") skipColumnId: String?,
        @Field("IsSaveData") isSaveData: Int
    ): Observable<BaseResponse<app.common2.VisitRecord>>

    /**
     * pageIndex and pageSize are Ints and always sent. Paging numbering is whatever the caller
     * passes.
     */
    @GET("visit/GetSkipVisitList")
    fun getSkipVisitList(
        @Query("patientId") patientId: String?,
        @Query("visitId") visitId: String?,
        @Query("pageIndex") pageIndex: Int,
        @Query("pageSize") pageSize: Int,
        @Query("userId") userId: String?,
        @Query("projectId") projectId: String?
    ): Observable<BaseResponse<SkipVisitResult>>

    /**
     * Needs only userId and dataId. The log decodes into OperateListResult.
     */
    @GET("visit/GetOperationLog")
    fun getOperationLog(
        @Query("userId") userId: String?,
        @Query("dataId") dataId: String?
    ): Observable<BaseResponse<OperateListResult>>

    /**
     * Posts the record id with userId. The result is untyped, so success is read from the
     * BaseResponse wrapper.
     */
    @FormUrlEncoded
    @POST("Visit/DeleteVisit")
    fun deleteVisit(
        @Field("id") id: String?,
        @Field("userId") userId: String?
    ): Observable<BaseResponse<Any>>

    /**
     * Returns a DataRef, unlike most write calls here, which leave their data untyped.
     */
    @FormUrlEncoded
    @POST("Visit/CopyVisitData")
    fun copyVisitData(
        @Field("projectId") projectId: String?,
        @Field("userId") userId: String?,
        @Field("roleId") roleId: String?,
        @Field("patientId") patientId: String?,
        @Field("visitId") visitId: String?,
        @Field("dataId") dataId: String?
    ): Observable<BaseResponse<DataRef>>

    /**
     * Posts signId with dataId and userId to this main-service path, separate from the
     * signservices calls further down.
     */
    @FormUrlEncoded
    @POST("Visit/Sign")
    fun signVisit(
        @Field("userId") userId: String?,
        @Field("dataId") dataId: String?,
        @Field("signId") signId: String?
    ): Observable<BaseResponse<Any>>

    /**
     * The path carries an api/ prefix yet has no header annotation, unlike the follow-service
     * calls. lostFollow travels as a string form field.
     */
    @FormUrlEncoded
    @POST("api/visit/LossVisit")
    fun lossVisit(
        @Field("visitId") visitId: String?,
        @Field("patientId") patientId: String?,
        @Field("dataId") dataId: String?,
        @Field("userId") userId: String?,
        @Field("projectId") projectId: String?,
        @Field("lostFollow") lostFollow: String?
    ): Observable<BaseResponse<Any>>

    // ================== 模块管理相关 ==================

    @FormUrlEncoded
    @POST("Visit/ModuleInitFillInValue")
    fun initModuleFillInValue(
        @Field("projectId") projectId: String?,
        @Field("patientId") patientId: String?,
        @Field("visitId") visitId: String?,
        @Field("moduleId") moduleId: String?,
        @Field("dataId") dataId: String?
    ): Observable<BaseResponse<List<FieldValueItem>>>

    /**
     * Posts dataId, moduleId, userId, projectId and roleName. The result is untyped Any.
     */
    @FormUrlEncoded
    @POST("Visit/ModuleSave")
    fun saveModule(
        @Field("dataId") dataId: String?,
        @Field("moduleId") moduleId: String?,
        @Field("userId") userId: String?,
        @Field("projectId") projectId: String?,
        @Field("roleName") roleName: String?
    ): Observable<BaseResponse<Any>>

    /**
     * Decodes a ListWithConfigResponse whose list holds ColumnGroup and whose second type argument
     * is ButtonListData, the same envelope class that listVisitsByPatientId uses with other types.
     */
    @GET("Visit/InitColumnShowHide")
    fun initColumnShowHide(
        @Query("dataId") dataId: String?,
        @Query("moduleId") moduleId: String?,
        @Query("patientId") patientId: String?
    ): Observable<ListWithConfigResponse<List<ColumnGroup>, ButtonListData>>

    /**
     * The keys mix CurrentColumnId and linkfields casing. The result is a VisibilityRule.
     */
    @FormUrlEncoded
    @POST("Visit/NewMultiShowHide")
    fun getMultiShowHide(
        @Field("visitId") visitId: String?,
        @Field("CurrentColumnId") currentColumnId: String?,
        @Field("moduleId") moduleId: String?,
        @Field("dataId") dataId: String?,
        @Field("patientId") patientId: String?,
        @Field("linkfields") linkFields: String?
    ): Observable<BaseResponse<VisibilityRule>>

    /**
     * calculatecolids is passed through as one string. The result is a MutableList of FieldInfo
     * that callers may edit.
     */
    @FormUrlEncoded
    @POST("Visit/PageCalculate")
    fun pageCalculate(
        @Field("visitId") visitId: String?,
        @Field("moduleId") moduleId: String?,
        @Field("dataId") dataId: String?,
        @Field("patientId") patientId: String?,
        @Field("projectId") projectId: String?,
        @Field("userId") userId: String?,
        @Field("userRoleId") userRoleId: String?,
        @Field("calculatecolids") calculatecolids: String?
    ): Observable<BaseResponse<MutableList<FieldInfo>>>

    /**
     * A GET with five query keys, returning a single RangeConfig. getRange returns a list of its
     * nested RangeItem type.
     */
    @GET("Visit/LoadRangeAndCondition")
    fun loadRangeAndCondition(
        @Query("projectId") projectId: String?,
        @Query("hosId") hosId: String?,
        @Query("moduleId") moduleId: String?,
        @Query("mongoId") mongoId: String?,
        @Query("userId") userId: String?
    ): Observable<BaseResponse<RangeConfig>>

    /**
     * Kotlin parameter names differ from the sent keys here: sqlId is sent as MongoId, roleId as
     * UserRoleId, and triggerValue as ConditionFieldsJson. Only the annotation keys reach the
     * server.
     */
    @FormUrlEncoded
    @POST("Visit/GetRange2")
    fun getRange(
        @Field("ProjectId") projectId: String?,
        @Field("HosId") hosId: String?,
        @Field("PatientId") patientId: String?,
        @Field("DataId") dataId: String?,
        @Field("MongoId") sqlId: String?,
        @Field("VisitId") visitId: String?,
        @Field("ModuleId") moduleId: String?,
        @Field("VisitDate") visitDate: String?,
        @Field("UserId") userId: String?,
        @Field("UserRoleId") roleId: String?,
        @Field("ConditionFieldsJson") triggerValue: String?
    ): Observable<BaseResponse<List<RangeConfig.RangeItem>>>

    /**
     * Returns a plain list of strings for the given triggerColId.
     */
    @GET("Visit/GetConditionCols")
    fun getConditionColumns(
        @Query("projectId") projectId: String?,
        @Query("hosId") hosId: String?,
        @Query("moduleId") moduleId: String?,
        @Query("userId") userId: String?,
        @Query("triggerColId") triggerColId: String?
    ): Observable<BaseResponse<List<String>>>

    // ================== 字段与配置相关 ==================

    @GET("Config/ColumnConfig")
    fun getColumnConfig(
        @Query("projectId") projectId: String?,
        @Query("patientId") patientId: String?,
        @Query("id") moduleId: String?,
        @Query("userId") userId: String?,
        @Query("dataId") dataId: String?,
        @Query("roleId") roleId: String?,
        @Query("contentRange") contentRange: String,
        @Query("contentCode") contentCode: String
    ): Observable<BaseResponse<ConfigChildEntity>>

    /**
     * Sends userId, dataId and columnId. The options decode as OptionList.
     */
    @GET("Config/DropDown")
    fun getDropDownConfig(
        @Query("userId") userId: String?,
        @Query("dataId") dataId: String?,
        @Query("columnId") columnId: String?
    ): Observable<BaseResponse<OptionList>>

    /**
     * Keyed only by projectId. Returns a MutableList of DrugCategory that callers can change in
     * place.
     */
    @GET("Config/DrugConfig")
    fun getDrugConfig(
        @Query("projectId") projectId: String?
    ): Observable<BaseResponse<MutableList<DrugCategory>>>

    /**
     * Sends moduleId, userId and patientId. The result decodes as MedRecycleData.
     */
    @GET("Config/MedicineCodeSelect")
    fun getMedicineCodeOptions(
        @Query("moduleId") moduleId: String?,
        @Query("userId") userId: String?,
        @Query("patientId") patientId: String?
    ): Observable<BaseResponse<MedRecycleData>>

    /**
     * Sends nine query keys, including columnStatus. It returns a list of TabBean;
     * listQuestionColumns sends the same keys plus moduleName and returns a TableRecord.
     */
    @GET("Question/GetColNum")
    fun getColNum(
        @Query("projectId") projectId: String?,
        @Query("visitId") visitId: String?,
        @Query("moduleId") moduleId: String?,
        @Query("roleId") roleId: String?,
        @Query("roleName") roleName: String?,
        @Query("dataId") dataId: String?,
        @Query("userId") userId: String?,
        @Query("patientId") patientId: String?,
        @Query("columnStatus") columnStatus: String?
    ): Observable<BaseResponse<List<TabBean>>>

    /**
     * Takes the query set of getColNum plus moduleName. Null arguments drop their keys
     * individually, so partial filters are possible.
     */
    @GET("Question/QuestionColList")
    fun listQuestionColumns(
        @Query("projectId") projectId: String?,
        @Query("visitId") visitId: String?,
        @Query("moduleId") moduleId: String?,
        @Query("moduleName") moduleName: String?,
        @Query("roleId") roleId: String?,
        @Query("roleName") roleName: String?,
        @Query("dataId") dataId: String?,
        @Query("patientId") patientId: String?,
        @Query("columnStatus") columnStatus: String?,
        @Query("userId") userId: String?
    ): Observable<BaseResponse<TableRecord>>

    // ================== 任务管理相关 ==================

    @GET("Task/TaskList")
    fun listTasks(
        @Query("UserId") userId: String?,
        @Query("TextValue") textValue: String?,
        @Query("visitstatus") visitStatus: String?,
        @Query("pageSize") pageSize: Int,
        @Query("pageIndex") pageIndex: Int,
        @Query("projectId") projectId: String?
    ): Observable<BaseResponse<List<VisitRecord>>>

    /**
     * Uses the api/task path with the header_task header, the only method here carrying that
     * value. listTasks and getTaskDetails carry no header.
     */
    @GET("api/task/GetTaskList")
    @Headers("header: header_task")
    fun getTaskList(
        @Query("projectId") projectId: String?,
        @Query("userId") userId: String?,
        @Query("roleType") roleType: String?
    ): Observable<BaseResponse<TaskListResponse>>

    /**
     * Paging keys here are PascalCase, PageIndex and PageSize, unlike the camelCase pageIndex used
     * by the other list calls.
     */
    @GET("task/GetTaskDetailList")
    fun getTaskDetails(
        @Query("projectId") projectId: String?,
        @Query("userId") userId: String?,
        @Query("roleType") roleType: String?,
        @Query("DataType") dataType: String?,
        @Query("SearchValue") searchValue: String?,
        @Query("PageIndex") pageIndex: Int,
        @Query("PageSize") pageSize: Int
    ): Observable<BaseResponse<TaskDetailWrapper>>

    /**
     * Posts seven fields for one module's tasks. passAllVisitTasks drops patientId and moduleId
     * and sends only the data-level identifiers.
     */
    @FormUrlEncoded
    @POST("Task/PassAll")
    fun passAllTasks(
        @Field("projectId") projectId: String?,
        @Field("patientId") patientId: String?,
        @Field("dataId") dataId: String?,
        @Field("moduleId") moduleId: String?,
        @Field("userId") userId: String?,
        @Field("roleId") roleId: String?,
        @Field("roleName") roleName: String?
    ): Observable<BaseResponse<Any>>

    /**
     * Sends five fields and, unlike passAllTasks, has no module or patient scope.
     */
    @FormUrlEncoded
    @POST("Task/VisitPassAll")
    fun passAllVisitTasks(
        @Field("projectId") projectId: String?,
        @Field("dataId") dataId: String?,
        @Field("userId") userId: String?,
        @Field("roleId") roleId: String?,
        @Field("roleName") roleName: String?
    ): Observable<BaseResponse<Any>>

    /**
     * One endpoint serves submit, cancel and pass; operationType is an Int, so the key is always
     * present. The parameter mangoId supplies the MongoId field.
     */
    @FormUrlEncoded
    @POST("Task/SubmitQuestionORCancelQuestionORPass")
    fun submitTaskQuestion(
        @Field("roleName") roleName: String?,
        @Field("projectId") projectId: String?,
        @Field("ModuleId") moduleId: String?,
        @Field("PatientId") patientId: String?,
        @Field("roleId") roleId: String?,
        @Field("OperationType") operationType: Int,
        @Field("DataId") dataId: String?,
        @Field("VisitId") visitId: String?,
        @Field("Id") id: String?,
        @Field("ColumnId") columnId: String?,
        @Field("Description") description: String?,
        @Field("MongoId") mangoId: String?,
        @Field("QuestionType") questionType: String?,
        @Field("RowId") rowId: String?,
        @Field("userId") userId: String?,
        @Field("PdPvType") pdPvType: String?
    ): Observable<BaseResponse<Any>>

    /**
     * backReason is sent as a form field. A null reason removes the key instead of sending an
     * empty string.
     */
    @FormUrlEncoded
    @POST("Task/SendBackToNotSubmited")
    fun sendBackToNotSubmitted(
        @Field("dataId") dataId: String?,
        @Field("ProjectId") projectId: String?,
        @Field("userId") userId: String?,
        @Field("roleId") roleId: String?,
        @Field("backReason") backReason: String?
    ): Observable<BaseResponse<Any>>

    // ================== 问题管理相关 ==================

    @GET("Question/QuestionList")
    fun listQuestions(
        @Query("projectId") projectId: String?,
        @Query("userId") userId: String?,
        @Query("visitId") visitId: String?,
        @Query("hosId") hosId: String?,
        @Query("textValue") textValue: String?,
        @Query("roleName") roleName: String?,
        @Query("roleId") roleId: String?,
        @Query("QStatus") qStatus: String?,
        @Query("pageIndex") pageIndex: Int,
        @Query("pageSize") pageSize: Int,
        @Query("columnStatus") columnStatus: String?,
        @Query("superRoleType") superRoleType: String?
    ): Observable<BaseResponse<List<PatientVisitDetail>>>

    /**
     * Sends seven query keys down to columnId and rowId. The result is a list of HistoryRecord.
     */
    @GET("Question/QuestionHistoryList")
    fun listQuestionHistory(
        @Query("projectId") projectId: String?,
        @Query("dataId") dataId: String?,
        @Query("patientId") patientId: String?,
        @Query("visitId") visitId: String?,
        @Query("moduleId") moduleId: String?,
        @Query("columnId") columnId: String?,
        @Query("rowId") rowId: String?
    ): Observable<BaseResponse<List<HistoryRecord>>>

    /**
     * Sends the keys of listQuestionHistory plus questionId and userId, and returns QuestionRecord
     * items.
     */
    @GET("Question/LoadQuestions")
    fun loadQuestions(
        @Query("projectId") projectId: String?,
        @Query("dataId") dataId: String?,
        @Query("patientId") patientId: String?,
        @Query("visitId") visitId: String?,
        @Query("moduleId") moduleId: String?,
        @Query("columnId") columnId: String?,
        @Query("rowId") rowId: String?,
        @Query("questionId") questionId: String?,
        @Query("userId") userId: String?
    ): Observable<BaseResponse<List<QuestionRecord>>>

    /**
     * Returns one String as its data, which callers parse themselves.
     */
    @GET("Question/GetQuestionColJsonNew")
    fun getQuestionColumnJson(
        @Query("columnId") columnId: String?,
        @Query("projectId") projectId: String?,
        @Query("visitId") visitId: String?,
        @Query("moduleId") moduleId: String?,
        @Query("roleId") roleId: String?
    ): Observable<BaseResponse<String>>

    /**
     * Posts nineteen fields with mixed key casing (projectId beside DataId and Id). changeDataJson
     * and rangeJson are strings the caller has already serialised.
     */
    @FormUrlEncoded
    @POST("Question/ReplyQuestion")
    fun replyQuestion(
        @Field("projectId") projectId: String?,
        @Field("userId") userId: String?,
        @Field("roleId") roleId: String?,
        @Field("roleName") roleName: String?,
        @Field("Id") id: String?,
        @Field("ChangeDataJson") changeDataJson: String?,
        @Field("Description") description: String?,
        @Field("ChangeType") changeType: String?,
        @Field("IsRefuse") isRefuse: String?,
        @Field("OldValue") oldValue: String?,
        @Field("columnId") columnId: String?,
        @Field("DataId") dataId: String?,
        @Field("ModuleId") moduleId: String?,
        @Field("OperationType") operationType: String?,
        @Field("PatientId") patientId: String?,
        @Field("VisitId") visitId: String?,
        @Field("RowId") rowId: String?,
        @Field("rangeJson") rangeJson: String?,
        @Field("RelatedColumnIds") relatedColumnIds: String?
    ): Observable<BaseResponse<Any>>

    /**
     * Posts twenty-one fields, including two parallel triples of QuestionId, IsRefuse and
     * Description, suffixed 4CRA and 4DM. Each member is sent or omitted independently, depending
     * on whether it is null.
     */
    @FormUrlEncoded
    @POST("Question/ReplyQuestion4Multiple")
    fun replyMultipleQuestion(
        @Field("ProjectId") projectId: String?,
        @Field("DataId") dataId: String?,
        @Field("MongoId") mongoId: String?,
        @Field("PatientId") patientId: String?,
        @Field("VisitId") visitId: String?,
        @Field("ModuleId") moduleId: String?,
        @Field("ColumnId") columnId: String?,
        @Field("RowId") rowId: String?,
        @Field("IsModuleSubmit") isModuleSubmit: String?,
        @Field("UserId") userId: String?,
        @Field("UserRoleId") userRoleId: String?,
        @Field("UserRoleName") userRoleName: String?,
        @Field("ChangeDataJson") changeDataJson: String?,
        @Field("OldValue") oldValue: String?,
        @Field("QuestionId4CRA") questionId4CRA: String?,
        @Field("IsRefuse4CRA") isRefuse4CRA: String?,
        @Field("Description4CRA") description4CRA: String?,
        @Field("QuestionId4DM") questionId4DM: String?,
        @Field("IsRefuse4DM") isRefuse4DM: String?,
        @Field("Description4DM") description4DM: String?,
        @Field("ToRole") toRole: String?
    ): Observable<BaseResponse<Any>>

    // ================== 访视提醒相关 ==================

    @GET("VisitRemind/VisitRemindList")
    fun listVisitReminders(
        @Query("GroupValue") groupValue: String?,
        @Query("UserId") userId: String?,
        @Query("TextValue") textValue: String?,
        @Query("VisitValue") visitValue: String?,
        @Query("pageIndex") pageIndex: Int,
        @Query("pageSize") pageSize: Int,
        @Query("projectId") projectId: String?,
        @Query("RemindType") remindType: String?
    ): Observable<BaseResponse<List<PatientVisitDetail>>>

    // ================== 图片相关 ==================

    @Multipart
    @POST(value = "upload/UploadFile")
    fun uploadFile(
        @Part projectId: MultipartBody.Part,
        @Part userId: MultipartBody.Part,
        @Part image: MultipartBody.Part
    ): Observable<BaseResponse<FileIdHolder>>

    @Multipart
    @POST(value = "upload/UploadFile")
    fun uploadFileCall(
        @Part projectId: MultipartBody.Part,
        @Part userId: MultipartBody.Part,
        @Part image: MultipartBody.Part
    ): Call<BaseResponse<FileIdHolder>>

    /**
     * The parameter createUserId is sent under the key creatUserId. Renaming the key would change
     * what the server receives.
     */
    @GET("VisitImg/GetVisitImg")
    fun getVisitImages(
        @Query("projectId") projectId: String?,
        @Query("patientId") patientId: String?,
        @Query("visitId") visitId: String?,
        @Query("creatUserId") createUserId: String?
    ): Observable<BaseResponse<List<String>>>

    /**
     * Sends five query keys. The result is a list of UploadRecord.
     */
    @GET("VisitImg/GetVisitImgHistorys")
    fun getVisitImageHistory(
        @Query("projectId") projectId: String?,
        @Query("patientId") patientId: String?,
        @Query("visitId") visitId: String?,
        @Query("moduleId") moduleId: String?,
        @Query("dataId") dataId: String?
    ): Observable<BaseResponse<List<UploadRecord>>>

    /**
     * Sends userId, dataId and moduleId, and decodes the images as a list of PatientApproval.
     */
    @GET("VisitImg/GetModuleVisitImg")
    fun getModuleVisitImages(
        @Query("userId") userId: String?,
        @Query("dataId") dataId: String?,
        @Query("moduleId") moduleId: String?
    ): Observable<BaseResponse<List<PatientApproval>>>

    /**
     * imgUrls travels as one string field, so several URLs must already be joined by the caller.
     * The path is sent exactly as spelled.
     */
    @FormUrlEncoded
    @POST("VisitImg/SvaeVisitImg")
    fun saveVisitImages(
        @Field("projectId") projectId: String?,
        @Field("patientId") patientId: String?,
        @Field("dataId") dataId: String?,
        @Field("visitId") visitId: String?,
        @Field("creatUserId") creatUserId: String?,
        @Field("imgUrls") imgUrls: String?
    ): Observable<BaseResponse<Any>>

    /**
     * Every parameter is non-null, so all seven keys are always sent. subLogType is an Int.
     */
    @FormUrlEncoded
    @POST("VisitImg/SaveSubImgLog")
    fun saveSubImageLog(
        @Field("patientId") patientId: String,
        @Field("visitId") visitId: String,
        @Field("moduleId") moduleId: String,
        @Field("dataId") dataId: String,
        @Field("creatUserId") creatUserId: String,
        @Field("subLogType") subLogType: Int,
        @Field("imgUrl") imgUrl: String
    ): Observable<BaseResponse<Any>>

    /**
     * Eight nullable fields. imgUrls is a single pre-joined string, as in saveVisitImages.
     */
    @FormUrlEncoded
    @POST("VisitImg/AddImg")
    fun addImages(
        @Field("visitId") visitId: String?,
        @Field("imgUrls") imgUrls: String?,
        @Field("moduleId") moduleId: String?,
        @Field("projectId") projectId: String?,
        @Field("dataId") dataId: String?,
        @Field("creatUserId") creatUserId: String?,
        @Field("patientId") patientId: String?,
        @Field("roleId") roleId: String?
    ): Observable<BaseResponse<Any>>

    /**
     * dataId and moduleId are non-null and always sent, while imgUrl, userId, projectId and roleId
     * drop out when null.
     */
    @FormUrlEncoded
    @POST("VisitImg/DeleteImgs")
    fun deleteImages(
        @Field("imgUrl") imgUrl: String?,
        @Field("userId") userId: String?,
        @Field("projectId") projectId: String?,
        @Field("roleId") roleId: String?,
        @Field("dataId") dataId: String,
        @Field("moduleId") moduleId: String
    ): Observable<BaseResponse<Any>>

    /**
     * The parameter oldImageId is sent under the key oldImgId. newImgUrls and isNotImgRecord
     * travel as strings.
     */
    @FormUrlEncoded
    @POST("VisitImg/ReplaceDoubtImgs")
    fun replaceDoubtImages(
        @Field("newImgUrls") newImgUrls: String?,
        @Field("oldImgId") oldImageId: String?,
        @Field("isNotImgRecord") isNotImgRecord: String?,
        @Field("userId") userId: String?,
        @Field("remark") remark: String?,
        @Field("roleId") roleId: String?,
        @Field("projectId") projectId: String?
    ): Observable<BaseResponse<Any>>

    // ================== OCR相关 ==================

    @GET("api/Module/Image/{patientId}/{moduleId}")
    @Headers("header: header_follow")
    fun getModuleImages(
        @Path("patientId") patientId: String?,
        @Path("moduleId") moduleId: String?
    ): Observable<FollowResponse<ApiResult<MutableList<ImageGroup>>>>


    /**
     * ocrSupplier is an Int and always sent, so choosing a supplier needs no null check. Results
     * come back as FieldValueItem, the type initModuleFillInValue also returns.
     */
    @FormUrlEncoded
    @POST("Ocr/OCRTableResult")
    fun getOcrTableResult(
        @Field("projectId") projectId: String?,
        @Field("moduleId") moduleId: String?,
        @Field("hosId") hosId: String?,
        @Field("userId") userId: String?,
        @Field("dataId") dataId: String?,
        @Field("ocrSupplier") ocrSupplier: Int,
        @Field("imgUrl") imgUrl: String?,
        @Field("columnId") columnId: String?
    ): Observable<BaseResponse<List<FieldValueItem>>>

    /**
     * Sends result and imgUrl, along with an always-present Int ocrSupplier. The data comes back
     * as a single String.
     */
    @FormUrlEncoded
    @POST("Ocr/OCRScaleResult")
    fun getOcrScaleResult(
        @Field("dataId") dataId: String?,
        @Field("projectId") projectId: String?,
        @Field("moduleId") moduleId: String?,
        @Field("hosId") hosId: String?,
        @Field("ocrSupplier") ocrSupplier: Int,
        @Field("userId") userId: String?,
        @Field("imgUrl") imgUrl: String?,
        @Field("result") result: String?,
        @Field("columnId") columnId: String?
    ): Observable<BaseResponse<String>>

    /**
     * isNew is a non-null String and always sent. The result is a list of OcrDataBean.
     */
    @FormUrlEncoded
    @POST("Ocr/OCR_Result")
    fun saveOcrResult(
        @Field("projectId") projectId: String?,
        @Field("moduleId") moduleId: String?,
        @Field("hosId") hosId: String?,
        @Field("userId") userId: String?,
        @Field("dataId") dataId: String?,
        @Field("ocrSupplier") ocrSupplier: Int,
        @Field("result") result: String?,
        @Field("imgUrl") imgUrl: String?,
        @Field("isNew") isNew: String,
        @Field("columnId") columnId: String?
    ): Observable<BaseResponse<List<OcrDataBean>>>

    /**
     * The path starts with OCR/ in upper case, unlike the Ocr/ calls above. oriMapName is sent as
     * given.
     */
    @FormUrlEncoded
    @POST("OCR/OCR_MainKey")
    fun getOcrMainKey(
        @Field("moduleId") moduleId: String?,
        @Field("projectId") projectId: String?,
        @Field("hosId") hosId: String?,
        @Field("result") result: String?,
        @Field("userId") userId: String?,
        @Field("dataId") dataId: String?,
        @Field("imgUrl") imgUrl: String?,
        @Field("ocrSupplier") ocrSupplier: Int,
        @Field("oriMapName") oriMapName: String?,
        @Field("columnId") columnId: String?
    ): Observable<BaseResponse<String>>

    @Headers("header: header_ocr_ali")
    @POST("ocrservice/advanced")
    fun advancedOcr(@Body body: HashMap<String, Any>): Observable<Any>

    /**
     * Same body shape as advancedOcr but marked header_ocr_cent, and decoded into OcrResult.
     */
    @Headers("header: header_ocr_cent")
    @POST("ocr/general")
    fun generalOcr(@Body body: HashMap<String, Any>): Observable<OcrResult>

    // ================== 图表与医学图像 ==================

    @GET("api/Module/Chart/{patientId}/{moduleId}")
    @Headers("header: header_follow")
    fun getModuleChart(
        @Path("patientId") patientId: String?,
        @Path("moduleId") moduleId: String?,
        @Query("timeLimit") timeLimit: String?,
        @Query("dataType") dataType: String?
    ): Observable<FollowResponse<ResultData>>

    /**
     * Lists the chartable modules with no arguments. The chart data itself comes from the
     * patientId and moduleId path call, filtered by the timeLimit and dataType queries.
     */
    @GET("api/Module/Chart")
    @Headers("header: header_follow")
    fun getChartModules(): Observable<FollowResponse<List<ModuleInfo>>>

    // ================== 签名相关 (signservices服务) ==================

    @Headers("header: header_sign")
    @POST("signservices/Sign/Register")
    fun registerSignature(@Body body: Map<String, @JvmSuppressWildcards Any?>): Observable<SignResponse<String>>

    @Headers("header: header_sign")
    @POST("signservices/Sign/Sign")
    fun signDocument(@Body body: Map<String, @JvmSuppressWildcards Any?>): Observable<SignResponse<String>>

    /**
     * A GET on the sign service. A null id drops the query key; the result decodes into Signature
     * inside SignResponse.
     */
    @Headers("header: header_sign")
    @GET("signservices/Sign/GetSignature")
    fun getSignature(@Query("id") id: String?): Observable<SignResponse<Signature>>

    // ================== 消息通知相关 ==================

    @GET("Message/List")
    fun listMessages(
        @Query("userId") userId: String?,
        @Query("projectId") projectId: String?,
        @Query("haveRead") haveRead: String?,
        @Query("pageIndex") pageIndex: Int,
        @Query("pageSize") pageSize: Int
    ): Observable<BaseResponse<List<PushMessage>>>

    /**
     * Marks one message by id for a user and project. setAllMessagesRead sends the same pair
     * without an id.
     */
    @FormUrlEncoded
    @POST("Message/SetRead")
    fun setMessageRead(
        @Field("id") id: String?,
        @Field("userId") userId: String?,
        @Field("projectId") projectId: String?
    ): Observable<BaseResponse<Any>>

    /**
     * Sends only userId and projectId, so its scope is every message that pair selects.
     */
    @FormUrlEncoded
    @POST("Message/SetAllRead")
    fun setAllMessagesRead(
        @Field("userId") userId: String?,
        @Field("projectId") projectId: String?
    ): Observable<BaseResponse<Any>>

    // ================== 反馈相关 (feed服务) ==================

    @Headers("header: header_feed")
    @GET("api/logs/FeedBack/GetFeedBackTypeList")
    fun getFeedbackTypes(): Observable<FeedbackResponse<StringListHolder>>

    /**
     * Posts a map body marked header_feed and decoded as FeedbackResponse. getFeedbackTypes reads
     * a StringListHolder from the same service.
     */
    @Headers("header: header_feed")
    @POST("api/logs/FeedBack/Saves")
    fun saveFeedback(@Body body: Map<String, @JvmSuppressWildcards Any?>): Observable<FeedbackResponse<Any>>

    @Headers("header: header_feed")
    @Multipart
    @POST("api/logs/FeedBack/LogStreamSaves")
    fun saveFeedbackLogStream(
        @Query("appName") appName: String?,
        @Query("version") version: String?,
        @Part image: MultipartBody.Part
    ): Observable<Any>

    // ================== 版本检查 ==================

    @GET("DemandProcess/api/Project/GetProjectVersion")
    @Headers("header: header_ver")
    suspend fun getProjectVersion(
        @Query("projectId") projectId: String?,
        @Query("type") type: String?,
        @Query("versionNumber") versionNumber: String?
    ): ApiResponse<AppVersionInfo>

    /**
     * type is non-null and always sent, while Projectid and loginUserId drop when null. Unlike the
     * suspend getProjectVersion above, which returns its body directly and throws on failure, this
     * one delivers the count through an Observable.
     */
    @GET("DemandProcess/api/Project/UserHasUnRead")
    @Headers("header: header_ver")
    fun getUnreadCount(
        @Query("Projectid") projectId: String?,
        @Query("loginUserId") loginUserId: String?,
        @Query("type") type: String
    ): Observable<CountResponse<Int>>

    // ================== 认证相关 ==================

    @FormUrlEncoded
    @POST("token/grant")
    @Headers("header: header_web")
    fun grantToken(
        @Field("grant_type") grant_type: String?,
        @Field("client_id") client_id: String?,
        @Field("client_Secret") client_Secret: String?
    ): Observable<TokenResponse>

    /**
     * Reads a token string from the follow service for a user and project. grantToken instead
     * posts grant_type, client_id and client_Secret exactly as spelled.
     */
    @GET("api/User/GetToken")
    @Headers("header: header_follow")
    fun getUserToken(
        @Query("UserId") userId: String?,
        @Query("ProjectId") projectId: String?
    ): Observable<FollowResponse<String>>

    // ================== 其他 ==================

    @GET("api/visit/CommitVisit")
    fun commitVisit(
        @Query("roleName") roleName: String?,
        @Query("roleId") roleId: String?,
        @Query("dataId") dataId: String?,
        @Query("userId") userId: String?,
        @Query("projectId") projectId: String?
    ): Observable<BaseResponse<Any>>

    /**
     * One of three Medicine calls that take a free-form map body and decode FieldResult. The map
     * keys become the body's property names.
     */
    @POST("Medicine/GetUntreated")
    fun getUntreatedMedicine(@Body body: Map<String, @JvmSuppressWildcards Any?>): Observable<BaseResponse<FieldResult>>

    /**
     * Same body and result shape as getUntreatedMedicine, posted to the Random path.
     */
    @POST("Medicine/Random")
    fun randomizeMedicine(@Body body: Map<String, @JvmSuppressWildcards Any?>): Observable<BaseResponse<FieldResult>>

    /**
     * Same map body convention as the other Medicine calls. Null values are allowed by the type;
     * how they serialise depends on the converter.
     */
    @POST("Medicine/SaveUntreated")
    fun saveUntreatedMedicine(@Body body: Map<String, @JvmSuppressWildcards Any?>): Observable<BaseResponse<FieldResult>>

    /**
     * Unlike the map-based calls, the body here is a typed PatientVisitData object. The reply is
     * wrapped as FollowResponse of ResultWrapper.
     */
    @Headers("header: header_follow")
    @POST("api/Dvp/InTimeDvp")
    fun sendRealTimeDvp(@Body sendRealTimeBean: PatientVisitData): Observable<FollowResponse<ResultWrapper>>

    /**
     * Posts a free-form map with no header annotation. The result is untyped Any inside
     * BaseResponse.
     */
    @POST("Module/AddColumnTbRow")
    fun addColumnTbRow(@Body body: Map<String, @JvmSuppressWildcards Any?>): Observable<BaseResponse<Any>>
}
