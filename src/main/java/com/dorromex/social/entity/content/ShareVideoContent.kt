package com.dorromex.social.entity.content

import android.graphics.Bitmap

/**
 * 分享视频
 */
data class ShareVideoContent(
    override var img: Bitmap? = null,

    override var url: String? = null,
    override var description: String? = null,

    var videoUrl: String? = null,
    var title: String? = null
) : ShareContent()
