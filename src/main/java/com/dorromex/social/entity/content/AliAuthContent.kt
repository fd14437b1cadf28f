/*
 * Carries one non-null authInfo string as a concrete AuthContent subtype.
 */
package com.dorromex.social.entity.content

data class AliAuthContent(var authInfo: String) : AuthContent()
