package com.dorromex.social.entity.content

import android.graphics.Bitmap

/**
 * 图文分享
 */
data class ShareTextImageContent(
    override var url: String? = null,
    override var description: String? = null,
    override var img: Bitmap? = null,

    var atUser: String? = null,
    var title: String? = null
) : ShareContent()
