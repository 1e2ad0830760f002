/*
 * A FeatureConfig with an empty body, so every member keeps its interface default.
 */
package com.fenvaro.photos.gallery.common.lib.ui.base

import config.FeatureConfig

class DefaultFeatureConfig internal constructor() : FeatureConfig
