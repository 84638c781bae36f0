package app.common

import android.annotation.SuppressLint

object RoleChecker {
	// Callers reach this object as RoleChecker.instance and RoleChecker.getInstance().
	@JvmField val instance = this
	fun getInstance() = this

	private const val piCode = "PI"           //主要研究者
	private const val pmCode = "PM"           //项目经理
	private const val craCode = "CRA"         //监查员
	private const val crcCode = "CRC"         //研究协调员
	private const val crcLeaderCode = "CRCleader"  //研究协调员组长
	private const val ceCode = "CE"           //临床科室
	private const val auditorCode = "Auditor" //审计员

	/** 获取用户账号
	 * @return userId: 用户id
	 * */
	fun getUserId(): String? {
		// Only the first entry of roleList is read. A missing project or a null or empty list
		// gives null.
		AppConstants.ProjectStore.project?.run {
			if (this.roleList.isNullOrEmpty()) {
				return null
			}
			return this.roleList?.get(0)?.nickName
		}
		return null
	}

	/** 获取用户昵称
	 * @return userName: 用户昵称
	 * */
	fun getUserName(): String? {
		AppConstants.ProjectStore.project?.run {
			if (this.roleList.isNullOrEmpty()) {
				return null
			}
			return this.roleList?.get(0)?.id
		}
		return null
	}

	/**
	 * Every is* check but isCrcOrLeader compares this value case-sensitively. With no project or no
	 * roles they all return false.
	 */
	fun getRoleCode(): String? {
		AppConstants.ProjectStore.project?.run {
			if (this.roleList.isNullOrEmpty()) {
				return null
			}
			return this.roleList?.get(0)?.roleName
		}
		return null
	}

	/** 项目审计员
	 * */
	val isAuditor: Boolean get() {
		return getRoleCode() == auditorCode
	}

	/** 临床科室
	 * */
	val isCe: Boolean get() {
		return getRoleCode() == ceCode
	}

	/** 监查员
	 * */
	val isCra: Boolean get() {
		return getRoleCode() == craCode
	}

	/** 主要研究者
	 * */
	val isPi: Boolean get() {
		return getRoleCode() == piCode
	}

    /** 项目经理
     * */
    val isPm: Boolean get() {
        return getRoleCode() == pmCode
    }

	/** 研究协调员和研究协调员组长
	 * */
	@get:SuppressLint("DefaultLocale")
	val isCrcOrLeader: Boolean get() {
		// The code and both constants are upper-cased, so "CRCleader" matches as well as "CRC".
		val code = getRoleCode()?.uppercase()
		if (code == crcCode.uppercase() || code == crcLeaderCode.uppercase()) {
			return true
		}
		return false
	}
}
