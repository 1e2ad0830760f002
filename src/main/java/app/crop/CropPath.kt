package app.crop

import android.graphics.Path

/**
 * A Path with a name that tells what it belongs to (for example "single_data_path").
 */
class CropPath(var name: String?) : Path()
