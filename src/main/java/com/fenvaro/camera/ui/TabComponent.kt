/*
 * Enum of three constants, Tabs, Divider and Indicator, with no data or behavior attached.
 */
package com.fenvaro.camera.ui

enum class TabComponent {
    Tabs,
    Divider,
    Indicator
}
