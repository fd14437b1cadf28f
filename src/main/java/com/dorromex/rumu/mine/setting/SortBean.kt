package com.dorromex.rumu.mine.setting

class SortBean {
    var select = false
    var name = ""
}
