package com.dorromex.rumu.fragment

/**
 * Bundle keys for the newInstance arguments, read back in onCreate.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
