package com.dorromex.social.entity.content

/**
 * 分享文本
 */
data class ShareTextContent(
    override var description: String? = null,
    override var url: String? = null,
    var atUser: String? = null
) : ShareContent()
