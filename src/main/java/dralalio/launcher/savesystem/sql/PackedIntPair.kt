package dralalio.launcher.savesystem.sql

class PackedIntPair(@get:JvmName("x") val x: Int, @get:JvmName("y") val y: Int) {
    // y is shifted into the upper 16 bits and x is added on top
    fun packed(): Int {
        return (y shl 16) + x
    }

    fun getY(): Int {
        return y
    }

    fun getX(): Int {
        return x
    }

    /** The item's id: the row id in its table. */
    val id: Int
        get() = x

    /** The item's kind: 0 an app, 1 a widget, 2 a shortcut. */
    val type: Int
        get() = y

    val key: Int
        get() = x

    val packed: Int
        get() = packed()

    fun pack(): Int = packed()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PackedIntPair) return false

        if (x != other.x) return false
        if (y != other.y) return false

        return true
    }

    override fun hashCode(): Int {
        return getX() + (getY() shl 12)
    }

    override fun toString(): String {
        return x.toString() + "|" +y
    }

}
