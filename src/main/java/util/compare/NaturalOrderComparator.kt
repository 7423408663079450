/*
 * A singleton ascending comparator; reversed() returns ReverseOrderComparator instead of wrapping
 * itself.
 */
package util.compare

/**自然排序比较器*/
object NaturalOrderComparator : Comparator<Comparable<Any>> {
    override fun compare(a: Comparable<Any>, b: Comparable<Any>): Int {
        return a.compareTo(b)
    }

    override fun reversed(): Comparator<Comparable<Any>> = ReverseOrderComparator
}
