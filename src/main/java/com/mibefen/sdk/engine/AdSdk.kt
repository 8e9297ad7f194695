package com.mibefen.sdk.engine

/**
 * The mediation and network SDKs that MibeFen works with. The id travels in Intents, so it must stay
 * stable.
 */
enum class AdSdk(val id: Int) {
    MAX(1),
    CHARTBOOST(2),
    INMOBI(3),
    GRAVITE(4);

    /**
     * A null id matches no entry, because every id is a non-null Int, so it gives null.
     */
    companion object {
        /**
         * Null for an id that names no SDK, such as -1 for an absent Intent extra.
         */
        fun valueFrom(id: Int?): AdSdk? = entries.firstOrNull { it.id == id }
    }
}
