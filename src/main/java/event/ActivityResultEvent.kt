package event

/** An activity result handed on to fragments over the bus. */
class ActivityResultEvent(val requestCode: Int, val resultCode: Int, val data: android.content.Intent?)
