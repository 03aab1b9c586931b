package com.example.ui.screens

internal class ZonesControlDeckKeyLambda(
    private val key: Function1<Any?, Any>,
    private val items: List<Any?>,
) : Function1<Int, Any> {
    /**
     * Maps position p1 to its item's key; out-of-range p1 throws.
     */
    override fun invoke(p1: Int): Any {
        val item = items[p1]
        return key(item)
    }

    }
