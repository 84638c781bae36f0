package http2.frame

/**
 * Setting values indexed by id, with a bit mask of the ids that are set.
 */
class Settings {
    private var presentMask: Int = 0
    private val values = IntArray(SETTINGS_COUNT)

    fun clear() {
        presentMask = 0
        values.fill(0)
    }

    /**
     * Ids outside 0 until SETTINGS_COUNT are ignored without error and still return this, so
     * chained calls continue.
     */
    operator fun set(id: Int, value: Int): Settings {
        if (id >= 0 && id < values.size) {
            presentMask = presentMask or (1 shl id)
            values[id] = value
        }
        return this
    }

    fun isSet(id: Int): Boolean {
        return presentMask and (1 shl id) != 0
    }

    /**
     * Gives no presence check: an unset id reads 0, or the value it kept before clear.
     */
    operator fun get(id: Int): Int {
        return values[id]
    }

    /** Returns -1 if unset.  */
    fun getHeaderTableSize(): Int {
        // Each literal mask is 1 shl the setting id, e.g. 2 = 1 shl HEADER_TABLE_SIZE (1).
        return if ((presentMask and 2) != 0) values[HEADER_TABLE_SIZE] else -1
    }

    /** value for bit 7 setting  */
    fun getSetting7(): Int {
        // Falls back to DEFAULT_WINDOW_SIZE (65,535) when unset, unlike getInitialWindowSize.
        return if ((presentMask and 128) != 0) values[7] else DEFAULT_WINDOW_SIZE
    }

    /**
     * Returns [Integer.MAX_VALUE] if unset.
     */
    fun getInitialWindowSize(): Int {
        return if ((presentMask and 16) != 0) values[INITIAL_WINDOW_SIZE] else Integer.MAX_VALUE
    }

    /**
     * Returns the peer's requested frame size, or `defaultValue` if it is unset.
     */
    fun getMaxFrameSize(defaultValue: Int): Int {
        return if ((presentMask and 32) != 0) values[MAX_FRAME_SIZE] else defaultValue
    }

    /**
     * Returns the peer's requested header list size, or `defaultValue` if it is unset.
     */
    fun getMaxHeaderListSize(defaultValue: Int): Int {
        return if ((presentMask and 64) != 0) values[MAX_HEADER_LIST_SIZE] else defaultValue
    }

    /**
     * Returns whether [ENABLE_PUSH] is set to 1, or `defaultValue` if it is unset.
     */
    fun getEnablePush(defaultValue: Boolean): Boolean {
        return if ((presentMask and 4) != 0)
            values[ENABLE_PUSH] == 1
        else
            defaultValue
    }

    /**
     * Counts set ids, not stored values; setting the same id twice still counts once.
     */
    fun size(): Int {
        return Integer.bitCount(presentMask)
    }

    /**
     * Ids set in other overwrite this; ids unset there keep their current value here.
     */
    fun merge(other: Settings) {
        for (i in 0 until SETTINGS_COUNT) {
            if (other.isSet(i)) set(i, other[i])
        }
    }

    companion object {
        const val HEADER_TABLE_SIZE = 1
        const val ENABLE_PUSH = 2
        const val MAX_FRAME_SIZE = 5
        const val MAX_HEADER_LIST_SIZE = 6
        const val INITIAL_WINDOW_SIZE = 4
        const val SETTING_7 = 7

        const val DEFAULT_WINDOW_SIZE = 65_535
        /** Total number of settings. */
        const val SETTINGS_COUNT = 10
    }
}
