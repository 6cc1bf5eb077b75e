/*
 * Pairs a type with a count; status, set only by the second constructor, is left out of equals and
 * copy.
 */
package org.soltenex.mobile.view.business.main.myenrolling.model

data class NumberBean(var type: String,var num:Int){
    var status :  String?= null
    constructor(type: String, status:String,num: Int): this(type,num){
        this.status = status
    }
}
