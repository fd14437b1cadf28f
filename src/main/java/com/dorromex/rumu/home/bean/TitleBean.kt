/*
 * Holds an id and name pair, both defaulting to empty strings.
 */
package com.dorromex.rumu.home.bean

class TitleBean {
    var id = ""
    var name = ""
}
