/*
 * Pairs a Facebook item with a mutable integer TYPE, initially 0.
 */
package framework.base.rest

class FacebookCustom (val facebookItem: FacebookModel.FacebookItem){
    var TYPE: Int = 0
}
