package com.dorromex.rumu.home

/**
 * One exam category of getExamCategoryList. hasNext tells whether it has a next level; isSelect is
 * the list's own highlight and is not sent by the server.
 */
class CaregaryBean {
    var id: Int = 0
    var category_name: String = ""
    var hasNext: Boolean = false
    /**
     * Only set in the app: the server never sends it, so a category always starts unselected.
     */
    var isSelect: Boolean = false
}
