/*
 * Lists the social and payment platforms an operation can target.
 */
package com.dorromex.social.config

/**
 * 分享平台
 */
enum class PlatformType{
    WEIXIN,
    WEIXIN_CIRCLE,
    QQ,
    QQ_ZONE,
    SINA_WEIBO,
    ALI;//阿里支付
}
