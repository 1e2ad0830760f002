/*
 * Holds an integer type, an icon id and a name id.
 */
package editor

class IconInfo(private val type: Int, val icon: Int, val name: Int)
