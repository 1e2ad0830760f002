package model

/** A sample picture offered in the picker grid; [model] is what Glide loads for it. */
class SampleItem(private val model: Any?) : NonMediaItem() {
    fun getModel(): Any? = model
}
