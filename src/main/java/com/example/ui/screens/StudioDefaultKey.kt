package com.example.ui.screens

/** Default content type for lazy items: always null. */
private object StudioDefaultKey : Function1<Any?, Nothing?> {
    /**
     * Null for every item gives all items one shared content type, so item slots can be reused
     * across each other.
     */
    override fun invoke(item: Any?): Nothing? = null
}
