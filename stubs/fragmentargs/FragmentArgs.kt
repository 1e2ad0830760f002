// Stand-in for the promotion SDK's fragment arguments: the argument key, and the theme colour the
// SDK's fragments would read.
package fragmentargs

object FragmentArgs {
    const val ARG_FLAG = "arg_flag"

    @JvmStatic
    var themeColor: String = ""
        private set

    @JvmStatic
    fun setThemeColor(color: String) {
        themeColor = color
    }
}
