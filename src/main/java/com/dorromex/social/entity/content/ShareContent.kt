package com.dorromex.social.entity.content

import android.graphics.Bitmap

/**
 * Base of the share contents; each kind overrides the fields it carries.
 */
open class ShareContent : OperationContent {
    /**
     * All three are null by default, and a kind that does not override a field leaves it null.
     */
    open var img: Bitmap? = null
    open var url: String? = null
    open var description: String? = null
}
