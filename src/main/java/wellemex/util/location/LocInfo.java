package wellemex.util.location;

/**
 * Plain holder for one location fix. Fields are public and never checked.
 */
public class LocInfo {
    public String provider;
    /** 海拔 */
    public double altitude;
    /** 纬度 */
    public double latitude;
    /** 经度 */
    public double longitude;
    /** 速度 */
    public float speed;
    /** 偏向 */
    public float bearing;
    /** 时间 */
    public long time;
}
