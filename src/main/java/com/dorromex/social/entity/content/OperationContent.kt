/*
 * Empty marker interface; every content type here implements it, directly or through
 * AuthContent/PayContent.
 */
package com.dorromex.social.entity.content

interface OperationContent
