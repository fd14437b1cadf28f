package com.dorromex.social.entity.content

import android.graphics.Bitmap

/**
 * 分享图片
 */
data class ShareImageContent(override var img: Bitmap?) : ShareContent()
