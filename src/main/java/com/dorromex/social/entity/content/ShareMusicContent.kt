package com.dorromex.social.entity.content

import android.graphics.Bitmap

/**
 * 分享音乐
 */
data class ShareMusicContent(
    override var img: Bitmap?,
    override var url: String? = null,
    override var description: String? = null,

    var title: String? = null,
    var aacUrl: String? = null
) : ShareContent()
