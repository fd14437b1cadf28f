/*
 * Lists the kinds of platform operation: paying, authorizing and sharing.
 */
package com.dorromex.social.config

/**
 * 平台操作类型
 */
enum class OperationType{
    PAY,
    AUTH,
    SHARE
}
