/*
 * Holds flight limits, stick mode, lost-link action, speed mode and stick values. parse decodes
 * them from a received packet after the base class handles its own part. Two preset methods
 * overwrite the height and distance limits, and clone gives a snapshot that does not share the
 * rocker.
 */
package unnamed

import com.torrelin.protocol.data.send.entity.RemoterRocker

/**
 * 飞行设置
 */
class FlightRevSetting : BaseRecvData(), Cloneable {

    /**限制高度*/
    var limitHeight = 0

    /**距离限制*/
    var limitDistance = 0

    /**返航高度*/
    var returnHeight = 0

    /**新手模式*/
    var beginnerModeOpen = false

    /**摇杆模式*/
    var rockerMode: RockerMode = RockerMode.AMERICAN_HANDS

    /**失联动作*/
    var lostAction: LostActionType? = null

    /**速度模式*/
    var speedMode: SpeedMode? = null

    /**摇杆数据*/
    var rocker: RemoterRocker = RemoterRocker()

    /**
     * Reads fixed offsets: three 16-bit values at offset+4, +6 and +8, then one byte each at +10
     * through +17, so data must hold at least offset + 18 bytes.
     */
    override fun parse(data: ByteArray, offset: Int, length: Int) {
        super.parse(data, offset, length)
        limitHeight = data.readInt16(offset + 4)
        limitDistance = data.readInt16(offset + 6)
        returnHeight = data.readInt16(offset + 8)
        // Only the value 1 means open; 0 or any other byte means closed.
        beginnerModeOpen = data[offset + 10].toInt() == 1
        rockerMode = RockerMode.fromByte(data[offset + 11])
        lostAction = LostActionType.fromByte(data[offset + 12])
        speedMode = SpeedMode.fromByte(data[offset + 13])
        // Writes into the existing rocker object instead of replacing it, so holders of that
        // reference see the new stick values.
        rocker.leftRockerVertical = RockerValueCodec.fromByte(data[offset + 14])
        rocker.leftRockerHorizontal = RockerValueCodec.fromByte(data[offset + 15])
        rocker.rightRockerVertical = RockerValueCodec.fromByte(data[offset + 16])
        rocker.rightRockerHorizontal = RockerValueCodec.fromByte(data[offset + 17])
    }

    /**
     * 设置为默认的高度和距离设置,
     * 一般默认是 高度是 120，最高限制是800，最大距离是500
     */
    fun applyDefaults() {
        // Leaves speedMode and the other fields untouched, unlike applyLowSpeedDefaults, which
        // also cuts the distance to 30 and sets low speed.
        returnHeight = 120
        limitHeight = 800
        limitDistance = 500
    }

    /**
     * Narrows the return type so callers get a FlightRevSetting without casting. The rocker is
     * copied, so parsing into the original leaves the clone's stick values as they were.
     */
    public override fun clone(): FlightRevSetting {
        return (super.clone() as FlightRevSetting).also { it.rocker = rocker.copy() }
    }

    /**
     * 设置为低速的参数
     */
    fun applyLowSpeedDefaults() {
        returnHeight = 120
        limitHeight = 800
        limitDistance = 30
        speedMode = SpeedMode.SPEED_LOW
    }

    override fun toString(): String {
        return "FlightRevSetting(limitHeight=$limitHeight, limitDistance=$limitDistance, returnHeight=$returnHeight, isBeginnerModeOpen=$beginnerModeOpen, rockerMode=$rockerMode, lostAction=$lostAction, speedMode=$speedMode, rocker=$rocker,isSuccess=${isSuccess()})"
    }
}
