package model

/** The camera button cell at the head of the picker grid. */
class CameraItem : NonMediaItem()
