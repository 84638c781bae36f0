/*
 * Holds string keys and display labels for form fields, a few in Chinese, plus one mutable cached
 * name that getCachedNameOrDefault fills on demand.
 */
package app.labels

object FormFieldKeys {
    const val drugName = "药品名称"
    const val subjectPhone = "受试者联系电话"
    const val mobile = "mobile"
    const val phone = "联系电话"
    const val centerNo = "center No" //中心编号
    const val centerNoLabel = "中心编号"
    const val researchCenter = "research center" //研究中心
    const val researchCenterLabel = "研究中心"
    const val hosDept = "HosDept"
    const val hosDeptLabel = "医院科室"
    const val hosDeptDoctor = "HosDeptDoctor"
    const val hosDeptDoctorLabel = "医院科室医生"
    const val idCard = "id card"
    const val fullName = "name"
    const val race = "race"
    const val homeAddress = "home address"
    const val birthday = "birthday"
    const val birthdayLabel = "生日"
    const val birthYearMonth = "出生年月"
    const val bmi = "BMI"
    const val weight = "weight"
    const val height = "height"
    const val sex = "sex"
    const val sexLabel = "性别"
    const val ageLabel = "年龄"
    const val age = "age"
    /**
     * Same value as fullName, so the two keys match the same field.
     */
    const val personName = "name"
    const val shortName = "name short"
    const val genericDrugName = "药物通用名"
    const val drugNameChineseMedicine = "药品名称_中成药"

    var cachedName: String = ""

    // Falls back to the Chinese patent medicine label when nothing is cached
    fun getCachedNameOrDefault(): String? {
        // The default is written back, so every later call returns it; the result is never null
        // even though the return type allows it.
        if (cachedName.isEmpty()) {
            cachedName = drugNameChineseMedicine
        }
        return cachedName
    }
}
