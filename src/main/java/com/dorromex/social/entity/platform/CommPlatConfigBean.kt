package com.dorromex.social.entity.platform

import com.dorromex.social.config.PlatformType

/**
 * A platform's configuration as given to Social.init: the platform and its app key (WeChat app id).
 */
data class CommPlatConfigBean(val name: PlatformType, var appkey: String?)
