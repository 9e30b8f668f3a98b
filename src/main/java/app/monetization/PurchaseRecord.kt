/*
 * Mutable purchase time and sku; the no-arg constructor leaves 0 and "-".
 */
package app.monetization

class PurchaseRecord() {
    var purchaseTime: Long = 0
    var sku: String = "-"

    constructor(purchaseTime: Long, sku: String): this() {
        this.purchaseTime = purchaseTime
        this.sku = sku
    }
}
