// Stand-in for the handler that waits for a provider.
package I1

fun interface l_2 { fun a(provider: j1.a_2<*>) }
