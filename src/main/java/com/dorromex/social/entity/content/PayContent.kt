/*
 * Open, field-less OperationContent base that pay-related content types such as AliPayContent
 * extend.
 */
package com.dorromex.social.entity.content

open class PayContent : OperationContent
