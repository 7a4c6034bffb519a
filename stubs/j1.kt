// Stand-in for the provider type that callers hand in.
package j1

fun interface a_2<T> { fun get(): T }
