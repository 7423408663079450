/*
 * Offers a null-tolerant comparison and typed access to the shared natural-order comparator.
 */
package util.compare

/**
 * 比较可空类型
 */
@Suppress("UNCHECKED_CAST")
fun <T : Comparable<*>> compareNullable(a: T?, b: T?) = when {
    // Identical references, including two nulls, give 0 before any null check.
    a === b -> 0
    // Null sorts first: compareNullable(null, 3) gives -1, and compareNullable(3, null) gives 1.
    a == null -> -1
    b == null -> 1
    else -> (a as Comparable<Any>).compareTo(b)
}

/**
 * 返回对[Comparable]objects 进行排序的自然顺序比较器。
 * 升序排列。
 * [Comparable.compareTo] 返回的值的符号决定了排序。
 */
@Suppress("UNCHECKED_CAST")
fun <T : Comparable<T>> naturalOrder(): Comparator<T> = NaturalOrderComparator as Comparator<T>
