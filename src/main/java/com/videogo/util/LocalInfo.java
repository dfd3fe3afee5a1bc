package com.videogo.util;

/**
 * Process-wide settings of the SDK user, kept in memory: access token, hardware code, advert url,
 * ISP type, platform address, and the stream traffic counters with the date they were last added on.
 */
public class LocalInfo {

    /** Default of {@link #getDate()}: 8 characters, so callers may take substring(0, 6). */
    public static final String DEFAULT_DATE = "00000000";

    /** Value of {@link #getIspType()} while none was set. */
    public static final int ISP_TYPE_UNKNOWN = -1;

    private static final LocalInfo INSTANCE = new LocalInfo();

    /**
     * Each field is volatile, so a value set on one thread is seen by the others. No two of these
     * fields are updated together.
     */
    private volatile String mAccessToken;
    private volatile String mHardwareCode;
    /**
     * Unlike the token and the code, the ad url is stored as given and is null until set.
     */
    private volatile String mAdUrl;
    private volatile String mDate;
    private volatile int mIspType;
    private volatile String mServAddr;

    /**
     * The traffic counters are plain longs behind synchronized accessors, because a long is not
     * written atomically without volatile or a lock. Each get or set is atomic on its own, but
     * adding to a counter with a get followed by a set is not.
     */
    private long mTotleFlow;
    private long mCurFlow;
    private long mMonthFlow;
    private long mTodayFlow;

    /** Only {@link #getInstance()}: token and code "", default date, ISP type unknown. */
    private LocalInfo() {
        mAccessToken = "";
        mHardwareCode = "";
        mDate = DEFAULT_DATE;
        mIspType = ISP_TYPE_UNKNOWN;
    }

    public static LocalInfo getInstance() {
        return INSTANCE;
    }

    /** Never null: "" until a token is set. */
    public String getAccessToken() {
        return mAccessToken;
    }

    /** A null token is stored as "". */
    public void setAccessToken(String accessToken) {
        mAccessToken = accessToken == null ? "" : accessToken;
    }

    /** Never null: "" until a code is set. */
    public String getHardwareCode() {
        return mHardwareCode;
    }

    public void setHardwareCode(String hardwareCode) {
        mHardwareCode = hardwareCode == null ? "" : hardwareCode;
    }

    public String getAdUrl() {
        return mAdUrl;
    }

    public void setAdUrl(String adUrl) {
        mAdUrl = adUrl;
    }

    /** Date (yyyyMMdd-style) the traffic counters were last added on; {@link #DEFAULT_DATE} by default. */
    public String getDate() {
        return mDate;
    }

    /** A null date restores {@link #DEFAULT_DATE}. */
    public void setDate(String date) {
        mDate = date == null ? DEFAULT_DATE : date;
    }

    public synchronized long getTotleFlow() {
        return mTotleFlow;
    }

    public synchronized void setTotleFlow(long totleFlow) {
        mTotleFlow = totleFlow;
    }

    public synchronized long getCurFlow() {
        return mCurFlow;
    }

    public synchronized void setCurFlow(long curFlow) {
        mCurFlow = curFlow;
    }

    public synchronized long getMonthFlow() {
        return mMonthFlow;
    }

    public synchronized void setMonthFlow(long monthFlow) {
        mMonthFlow = monthFlow;
    }

    public synchronized long getTodayFlow() {
        return mTodayFlow;
    }

    public synchronized void setTodayFlow(long todayFlow) {
        mTodayFlow = todayFlow;
    }

    /** ISP (carrier) type of the client; {@link #ISP_TYPE_UNKNOWN} until set. */
    public int getIspType() {
        return mIspType;
    }

    public void setIspType(int ispType) {
        mIspType = ispType;
    }

    /**
     * Platform base address, e.g. "http://127.0.0.1:8080". Until set, it is the system property
     * "camerasdk.platform.address", read at call time (null when that is unset too).
     */
    public String getServAddr() {
        String addr = mServAddr;
        // The field is read once into a local, so the null check and the return see the same value
        // even if another thread sets it in between.
        return addr != null ? addr : System.getProperty("camerasdk.platform.address");
    }

    /** null goes back to the system property default. */
    public void setServAddr(String servAddr) {
        mServAddr = servAddr;
    }
}
