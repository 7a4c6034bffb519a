// Stand-in for the precondition helpers.
package E0

object o_2 {
    fun c(value: String?, message: String): String {
        require(!value.isNullOrEmpty()) { message }
        return value
    }
}
