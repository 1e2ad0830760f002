package event

/** The home pager may ([isEnabled]) or may not be swiped. */
class ViewPagerEnabledEvent(val isEnabled: Boolean)
