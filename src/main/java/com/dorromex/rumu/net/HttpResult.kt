/*
 * Holds a parsed server reply: its status code, message text and payload data.
 */
package com.dorromex.rumu.net

class HttpResult {

    var status = 0
    var info = ""
    var data:Any = Any()
}
