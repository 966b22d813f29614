package dralalio.launcher.savesystem.sql

class PackedIntPair(private val x: Int, private val y: Int) {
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
