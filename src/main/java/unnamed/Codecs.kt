package unnamed

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.roundToInt

/** A frame from the device: a 4-byte head (command, sequence, result), then its fields. */
open class BaseRecvData {
    var command = 0
    var sequence = 0
    var result = -1

    open fun parse(data: ByteArray, offset: Int, length: Int) {
        command = data.readInt16(offset)
        sequence = data[offset + 2].toInt() and 0xFF
        result = data[offset + 3].toInt()
    }

    /** A result of 0 means the device carried the request out. */
    fun isSuccess() = result == 0
}

/** The little-endian, signed 16-bit value at [offset]. */
fun ByteArray.readInt16(offset: Int): Int = (this[offset].toInt() and 0xFF) or (this[offset + 1].toInt() shl 8)

/** Which stick flies what. */
enum class RockerMode(val code: Int) {
    JAPANESE_HANDS(0),
    AMERICAN_HANDS(1),
    CHINESE_HANDS(2);

    companion object {
        /** An unknown code reads as the default, AMERICAN_HANDS. */
        fun fromByte(b: Byte) = entries.firstOrNull { it.code == b.toInt() } ?: AMERICAN_HANDS
    }
}

/** What the drone does when the link is lost. */
enum class LostActionType(val code: Int) {
    RETURN_HOME(0),
    HOVER(1),
    LAND(2);

    companion object {
        fun fromByte(b: Byte) = entries.firstOrNull { it.code == b.toInt() }
    }
}

enum class SpeedMode(val code: Int) {
    SPEED_LOW(0),
    SPEED_NORMAL(1),
    SPEED_HIGH(2);

    companion object {
        fun fromByte(b: Byte) = entries.firstOrNull { it.code == b.toInt() }
    }
}

/** A stick value is one unsigned byte. */
object RockerValueCodec {
    fun fromByte(b: Byte) = b.toInt() and 0xFF
}

object ByteUtils {
    /** "0a0B" gives [0x0a, 0x0b]; text that is not pairs of hex digits throws. */
    fun hexStringToBytes(hex: String): ByteArray {
        require(hex.length % 2 == 0) { "odd length: $hex" }
        return ByteArray(hex.length / 2) { hex.substring(it * 2, it * 2 + 2).toInt(16).toByte() }
    }

    /** A threshold as the camera takes it: the unsigned byte as a little-endian 32-bit value. */
    fun encode(value: Byte): ByteArray = byteArrayOf(value, 0, 0, 0)
}

object RoundingUtils {
    /** To one decimal place. */
    fun round(value: Float) = if (value.isFinite()) (value * 10).roundToInt() / 10f else value
}

/** The app's one time text. */
object TimeUtil {
    fun formatTime(millis: Long): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date(millis))

    fun currentTimeText() = formatTime(System.currentTimeMillis())
}

object TimeFormatter {
    fun timestamp() = TimeUtil.currentTimeText()
}

object DebugLogHelper {
    fun linePrefix() = TimeUtil.currentTimeText()
}
