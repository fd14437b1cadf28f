/*
 * Bundles a request code, a result code and a possibly null Intent as one mutable OperationContent
 * value.
 */
package com.dorromex.social.entity.content

import android.content.Intent

data class ActivityResultContent(
    var request: Int,
    var result: Int,
    var data: Intent?
) : OperationContent
