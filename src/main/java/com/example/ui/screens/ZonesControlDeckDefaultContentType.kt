package com.example.ui.screens

// Default item selector that yields no value for any item.
internal object ZonesControlDeckDefaultContentType : Function1<Any?, Nothing?> {
    /**
     * Returns null for every input, whatever the item.
     */
    override fun invoke(item: Any?): Nothing? = null
}
