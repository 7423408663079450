/*
 * A singleton descending comparator that swaps its arguments; reversed() returns
 * NaturalOrderComparator, so repeated reversals toggle between the two.
 */
package util.compare

/**反向排序比较器*/
object ReverseOrderComparator : Comparator<Comparable<Any>> {
    override fun compare(a: Comparable<Any>, b: Comparable<Any>): Int {
        return b.compareTo(a)
    }

    override fun reversed(): Comparator<Comparable<Any>> = NaturalOrderComparator
}
