package com.example.ui.screens

internal class ZonesControlDeckContentTypeLambda(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    /**
     * Maps position p1 to its item's content type, which may be null.
     */
    override fun invoke(p1: Int): Any? {
        val item = items[p1]
        return contentType(item)
    }

    }
