package com.videogo.device;

import com.videogo.exception.InnerException;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide cache of device records, keyed by device serial.
 */
public class DeviceManager {

    /** Code of the InnerException thrown for a null or empty serial. */
    public static final int ERROR_NO_SERIAL = 400001;

    /**
     * Created with the class, so every caller shares one cache with no lazy-init locking.
     */
    private static final DeviceManager INSTANCE = new DeviceManager();

    private final ConcurrentHashMap<String, DeviceInfoEx> mDevices = new ConcurrentHashMap<String, DeviceInfoEx>();

    private DeviceManager() {
    }

    public static DeviceManager getInstance() {
        return INSTANCE;
    }

    /** Stores (or replaces) the record under its {@link DeviceInfoEx#getDeviceID()}. */
    public void addDeviceInfoEx(DeviceInfoEx deviceInfoEx) {
        // ConcurrentHashMap refuses null keys and values, so a null record or a null device ID
        // throws NullPointerException. A second record with the same ID replaces the first.
        mDevices.put(deviceInfoEx.getDeviceID(), deviceInfoEx);
    }

    /**
     * The cached record of this serial, or null when none was added.
     *
     * @throws InnerException {@link #ERROR_NO_SERIAL} when the serial is null or empty
     */
    public DeviceInfoEx getDeviceInfoExById(String serial) throws InnerException {
        if (serial == null || serial.length() == 0) {
            throw new InnerException("device serial is empty", ERROR_NO_SERIAL);
        }
        return mDevices.get(serial);
    }
}
