package callback

/** Told when a gallery home fragment has built its pager, so the host can attach its tabs. */
interface HomeCallback {
    fun onViewCreated()
}
