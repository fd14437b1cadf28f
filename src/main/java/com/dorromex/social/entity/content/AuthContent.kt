/*
 * Open, field-less OperationContent base that auth-related content types such as AliAuthContent
 * extend.
 */
package com.dorromex.social.entity.content

open class AuthContent : OperationContent
