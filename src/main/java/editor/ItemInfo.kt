/*
 * A mutable record whose defaults are id -1, type 0 and name "hot".
 */
package editor

class ItemInfo(var id: Int = -1, var type: Int = 0, var name: String = "hot")
