package com.example.ui.screens

internal class ZonesControlDeckItemKey<T>(
    private val key: Function1<T, Any>,
    private val items: List<T>,
) : Function1<Int, Any> {
    /**
     * Maps position index to its item's key; out-of-range index throws.
     */
    override fun invoke(index: Int): Any {
        val item = items[index]
        return key(item)
    }

    }
