/*
 * Row kinds for the subscription list; each int also serves as the RecyclerView view type.
 */
package app.subs

enum class SubsItemType(val value: Int) {
    DESC(1),
    SKU(2),
    REFRESH(3),
    THANK(4)
}
