/*
 * Defines a mutual-exclusion lock with immediate, suspending and select-based acquisition, where
 * tryLock, lock and unlock accept an optional owner.
 */
package app.concurrent

import kotlinx.coroutines.selects.SelectClause2 as ParamSelectClause

public interface Mutex {

    public val isLocked: Boolean

    public fun tryLock(owner: Any? = null): Boolean

    public suspend fun lock(owner: Any? = null)

    public fun unlock(owner: Any? = null)

    public fun holdsLock(owner: Any): Boolean

    public val onLock: ParamSelectClause<Any?, Mutex>
}
