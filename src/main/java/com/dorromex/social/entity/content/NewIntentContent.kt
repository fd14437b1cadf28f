/*
 * Wraps one possibly null Intent as a mutable, data-class OperationContent.
 */
package com.dorromex.social.entity.content

import android.content.Intent

data class NewIntentContent(var intent: Intent?) : OperationContent
