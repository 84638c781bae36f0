/*
 * Builds the list of menu modules to show for a medical record by matching configured menu items
 * against that record. buildMenuLists parses the record's JSON into a VisitTable and unescapes the
 * field input keys. It then keeps only the configured items whose id appears in the record's show
 * list. For each kept item it attaches the table group, images and module status whose module id
 * matches. buildMenusFromIds does the same filtering without attaching data, and findVisitById
 * looks a visit up in the shared config store.
 */
package app.menu

import app.common.AppConstants
import app.common.AppLog
import app.config.JsonHelper
import app.form.FormValidator
import app.model4.MedicalRecord
import app.model4.MenuItem
import app.model4.ModuleDetail
import app.model4.VisitTable
import medical.visit.model.VersionInfo

/**
 * 菜单数据处理工具类
 * 提供从 MedicalRecord 构建菜单数据的工具方法
 */
object MenuDataHelper {
    // Callers reach this object as MenuDataHelper.instance.
    @JvmField val instance = this

    /**
     * 根据 visitId 在配置中查找对应的配置项
     */
    fun findVisitById(visitId: String?): VersionInfo? {
        // Reads the global config on each call, so results change if that config is replaced.
        val visitItems = AppConstants.ConfigStore.config?.menuGroups
        if (visitItems.isNullOrEmpty()) return null
        for (item in visitItems) {
            // Entries with an empty visitId never match, and a null or empty argument returns null
            // after the loop.
            if (!item.visitId.isNullOrEmpty() && !visitId.isNullOrEmpty()) {
                if (visitId == item.visitId) return item
            }
        }
        return null
    }

    /**
     * 根据菜单ID列表从配置中筛选菜单
     * @param showMenuIds 显示菜单ID列表
     * @param configMenu 配置菜单列表
     * @return 筛选后的菜单列表
     */
    private fun filterByShowIds(
        showMenuIds: List<String>?,
        configMenu: List<MenuItem>?
    ): List<MenuItem> {
        val result = mutableListOf<MenuItem>()
        // Result order follows configMenu, not showMenuIds; e.g. ids [b, a] with config [a, b, c]
        // yield [a, b]. Duplicate config entries are kept.
        if (showMenuIds.isNullOrEmpty() || configMenu == null) return result
        
        for (configMenuXC in configMenu) {
            var exists = false
            for (showId in showMenuIds) {
                if (showId == configMenuXC.id) {
                    exists = true
                    break
                }
            }
            if (exists) result.add(configMenuXC)
        }
        return result
    }

    /**
     * 过滤子菜单值
     */
    private fun filterChildValues(visit: VisitTable) {
        val tableCollections = visit.moduleCollection ?: return

        tableCollections.forEach { tableGroup ->
            val listTableFields = tableGroup.fieldCollection ?: return@forEach
            for (i in listTableFields.indices) {
                val fieldData = listTableFields[i]
                // Only the input key is unescaped; the input value is left unchanged.
                fieldData.inputKey = unescapeValue(fieldData.inputKey)
                fieldData.inputValue = fieldData.inputValue
            }
        }
    }

    private fun unescapeValue(value: String?): String {
        if (value.isNullOrEmpty()) return ""
        AppLog.logTaggedError("JBH", "filtratValue: $value")
        var result = value

        // Replacements run in the order &br&, &xy&, &dy&; e.g. "a&xy&b&br&" becomes "a<b" followed
        // by a newline.
        if (result.contains("&br&")) {
            result = result.replace(Regex("&br&"), "\n")
        }

        if (result.contains("&xy&")) {
            result = result.replace(Regex("&xy&"), "<")
        }

        if (result.contains("&dy&")) {
            result = result.replace(Regex("&dy&"), ">")
        }

        return result
    }

    /**
     * 添加图片到菜单
     */
    private fun attachImages(
        followMenuAndDataXc: ModuleDetail,
        configMenuXC: MenuItem,
        images: List<MedicalRecord.ModuleImages>?
    ) {
        // If several image entries share the module id, the last one wins.
        images?.forEach { imagesBean ->
            if (imagesBean.moduleId == configMenuXC.moduleId) {
                followMenuAndDataXc.imagesBeans = imagesBean
            }
        }
    }

    /**
     * 添加数据到菜单
     */
    private fun attachData(
        followMenuAndDataXc: ModuleDetail,
        configMenuXC: MenuItem,
        data: List<VisitTable.TableGroup>?
    ) {
        if (data == null) return

        for (tableCollectionBean in data) {
            // Matches a table group's tableId against the menu's moduleId; as with images, a later
            // match overwrites an earlier one.
            if (tableCollectionBean.tableId == configMenuXC.moduleId) {
                followMenuAndDataXc.moduleCollectionBean = tableCollectionBean
            }
        }
    }

    /**
     * 添加状态到菜单
     */
    private fun attachModuleStatus(
        followMenuAndDataXc: ModuleDetail,
        configMenuXC: MenuItem,
        moduleStatusList: List<MedicalRecord.ModuleStatusItem>?
    ) {
        moduleStatusList?.forEach { moduleStatusListBean ->
            if (configMenuXC.moduleId != null) {
                if (configMenuXC.moduleId.equals(moduleStatusListBean.moduleId, ignoreCase = false)) {
                    followMenuAndDataXc.moduleStatusListBean = moduleStatusListBean
                }
            }
        }
    }

    /**
     * 从 MedicalRecord 构建 ModuleDetail 列表
     * @param menuLists MedicalRecord 数据
     * @param configMenu 配置菜单列表
     * @return ModuleDetail 列表
     */
    fun buildMenuLists(
        menuLists: MedicalRecord?,
        configMenu: List<MenuItem>?
    ): MutableList<ModuleDetail> {
        val result = mutableListOf<ModuleDetail>()

        var dataXc: VisitTable? = null
        var data: List<VisitTable.TableGroup>? = null

        // 解析 JSON 数据
        val dataJson = menuLists?.dataJson
        if (menuLists != null && !dataJson.isNullOrEmpty()) {
            AppLog.logTaggedError("jsc", "MerDataXc: $dataJson")

            // Malformed JSON yields null instead of throwing, which leaves the menus without table
            // data.
            dataXc = runCatching {
                JsonHelper.getInstance().fromJson2(FormValidator.decodeLineBreaks(dataJson), VisitTable::class.java)
            }.getOrNull()

            if (dataXc != null) {
                data = dataXc.moduleCollection
                // Unescaping mutates the parsed field objects in place, so the groups already held
                // in data see the change.
                filterChildValues(dataXc)
            }
        }

        // 根据显示菜单ID筛选
        val showMenuIds: List<String>? = menuLists?.showMenuIdsList
        // Filtering runs even when parsing failed, so menus still appear with only images and
        // status attached; a null record gives an empty list.
        val menuFiltered = filterByShowIds(showMenuIds, configMenu)

        menuFiltered.forEach { configMenuXC ->
            val followMenuAndDataXc = ModuleDetail()
            attachData(followMenuAndDataXc, configMenuXC, data)
            attachImages(followMenuAndDataXc, configMenuXC, menuLists?.images)
            attachModuleStatus(followMenuAndDataXc, configMenuXC, menuLists?.moduleStatusList)
            followMenuAndDataXc.configMenuXC = configMenuXC
            result.add(followMenuAndDataXc)
        }

        return result
    }

    /**
     * 从菜单ID列表构建 ModuleDetail 列表（简化版）
     * @param showMenuIds 显示菜单ID列表
     * @param configMenu 配置菜单列表
     * @return ModuleDetail 列表
     */
    fun buildMenusFromIds(
        showMenuIds: List<String>?,
        configMenu: List<MenuItem>?
    ): MutableList<ModuleDetail> {
        val result = mutableListOf<ModuleDetail>()
        val menuFiltered = filterByShowIds(showMenuIds, configMenu)

        menuFiltered.forEach { configMenuXC ->
            val followMenuAndDataXc = ModuleDetail()
            // Each entry carries only its config item; data, images and status are not set here.
            followMenuAndDataXc.configMenuXC = configMenuXC
            result.add(followMenuAndDataXc)
        }

        AppLog.logWithTag("moduleTag", "list:${result.size}")
        return result
    }
}
