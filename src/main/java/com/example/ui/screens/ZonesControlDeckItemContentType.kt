package com.example.ui.screens

internal class ZonesControlDeckItemContentType<T>(
    private val contentType: Function1<T, Any?>,
    private val items: List<T>,
) : Function1<Int, Any?> {
    /**
     * Maps position index to its item's content type, which may be null.
     */
    override fun invoke(index: Int): Any? {
        val item = items[index]
        return contentType(item)
    }

    }
