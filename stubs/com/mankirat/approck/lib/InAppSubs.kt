// Stand-in for Play Billing, which is not served here: no product is offered and nothing is ever paid.
package com.mankirat.approck.lib

class InAppSubs {
    val allProductList = ArrayList<String>()

    /** Billing never sets it; only a test's own call does. */
    var isPremium = false
}
