package com.google.accompanist.pager

/**
 * Keeps the f_2 given at construction; the reference cannot be replaced.
 */
internal class e_2(
    state: f_2
) : d_2 {

    private val a: f_2 = state
}
