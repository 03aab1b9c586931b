package com.example.ui.screens

// Default item selector that yields no value for any item.
internal object ZonesControlDeckNoKey : Function1<Any?, Void?> {
    /**
     * Returns null for every input, whatever the item.
     */
    override fun invoke(p1: Any?): Void? = null
}
