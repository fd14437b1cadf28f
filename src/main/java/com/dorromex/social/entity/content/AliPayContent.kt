/*
 * Carries one non-null orderInfo string as a concrete PayContent subtype.
 */
package com.dorromex.social.entity.content

data class AliPayContent(var orderInfo: String) : PayContent()
