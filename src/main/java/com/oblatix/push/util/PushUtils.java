/*
 * Static helpers for the push client's local state. Flags, ids, tickets and the MQTT address live
 * in one private SharedPreferences file; each getter supplies a default when the key is missing,
 * and each setter writes synchronously with commit. A text log in the app's files directory is
 * appended by writeLog, read by readLog and removed by deleteLog, with handleLog serializing reads
 * and appends. saveLogAsync and uploadLogIfReady run that work on new threads through LogWriteTask
 * and LogUploadTask. Other methods send action intents to PushService, build and cache a device
 * id, and compute MD5 hex digests.
 */
package com.oblatix.push.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.cloud.push.sdk.AppConfig;
import com.cloud.push.sdk.service.PushService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class PushUtils {
    private static final String APP_KEY_NAME = "OBLATIX_PUSH_APPKEY";
    private static final String APP_SECRET_NAME = "OBLATIX_PUSH_APPSECRET";

    private static final String KEY_CLEAR_SESSION = "oblatix_push_clear_session";

    private static final String KEY_CLIENT_ID = "oblatix_push_clientId";

    private static final String KEY_DEVICE_ID = "oblatix_push_deviceId";
    private static final String KEY_GET_CLIENT_ID = "oblatix_push_getclientId";

    private static final String KEY_LAST_MESSAGE_TIME = "oblatix_push_last_message_time";
    private static final String KEY_LOGIN_STATUS = "oblatix_push_login_status";

    private static final String KEY_LOGIN_TICKET = "oblatix_push_login_ticket";
    private static final String KEY_MQTTS = "oblatix_push_mqtts";

    private static final String KEY_NEW_LOGIN_TICKET = "oblatix_push_new_login_ticket";
    private static final String KEY_OLD_TICKET = "oblatix_push_old_ticket";
    private static final String KEY_PRIVATE_TOPIC = "oblatix_push_private_topic";
    private static final String KEY_START = "oblatix_push_start";
    /**
     * The same file name is used by writeLog, readLog and deleteLog, so all three act on one file
     * under getFilesDir.
     */
    private static final String LOG_FILE_NAME = "ezvizpush_log";
    public static final int MAX_LOG_SIZE = 200;
    /**
     * Every preference accessor here opens this file in MODE_PRIVATE, so all keys share one store.
     */
    private static final String PREFS_NAME = "ezvizpushlocalinfo";
    static String TAG = "CloudPushUtils";

    public static String getClientId(Context context) {
        // Returns an empty string until setClientId stores a value; isRegistered and
        // uploadLogIfReady treat empty as not yet assigned.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_CLIENT_ID, "");
    }

    // An empty message reads the stored log; otherwise the message is appended to it.
    public static synchronized String handleLog(Context context, String message)
    {
        // Starts as empty, so the append path returns an empty string; the read path may return
        // null when readLog finds nothing.
        String log = "";
        if (TextUtils.isEmpty(message)) {
            log = readLog(context);
        } else {
            writeLog(context, message);
        }
        return log;
    }

    public static boolean isPushStarted(Context context) {
        // Defaults to true, so push counts as started until setStartEnabled(false) has been
        // stored.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(KEY_START, true);
    }

    public static boolean isClearSession(Context context) {
        // Also defaults to true when setClearSession has never been called.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(KEY_CLEAR_SESSION, true);
    }

    /**
     * Runs cat /proc/cpuinfo and returns the trimmed text after the first colon on the first line
     * containing Serial; for example "Serial : 00ab" gives "00ab". With no such line, or on any
     * failure, it returns sixteen zeros.
     */
    public static String readCpuSerial() {
        String serial = "0000000000000000";
        Process process = null;
        InputStreamReader inputStreamReader = null;
        LineNumberReader lineNumberReader = null;
        try {
            process = Runtime.getRuntime().exec("cat /proc/cpuinfo");
            inputStreamReader = new InputStreamReader(process.getInputStream());
            lineNumberReader = new LineNumberReader(inputStreamReader);
            // The loop runs for i from 1 to 99, so at most 99 lines are scanned before giving up.
            for (int i = 1; i < 100; i++) {
                String line = lineNumberReader.readLine();
                if (line == null)
                    break;
                if (line.indexOf("Serial") > -1) {
                    // If the matched line has no colon, indexOf gives -1, the substring starts at
                    // 0, and the whole trimmed line is returned.
                    serial = TextUtils.substring(line, 1 + line.indexOf(":"), line.length()).trim();
                    break;
                }
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            // any other failure keeps the default serial
        } finally {
            // The readers are closed before the process is destroyed; each close failure is only
            // printed, so the remaining cleanup still runs.
            if (lineNumberReader != null) {
                try {
                    lineNumberReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStreamReader != null) {
                try {
                    inputStreamReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (process != null) {
                process.destroy();
            }
        }
        return serial;
    }
    public static void saveLogAsync(Context context, String message) {
        // Each call starts its own thread, so the order of appends from concurrent calls is not
        // fixed; handleLog's lock only keeps them from overlapping.
        new Thread(new LogWriteTask(context, message)).start();
    }

    public static void setClearSession(Context context, boolean clearSession) {
        // commit writes to disk on the calling thread and returns a success flag, which these
        // setters ignore.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(KEY_CLEAR_SESSION, clearSession).commit();
    }

    public static void setClientId(Context context, String clientId) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(KEY_CLIENT_ID, clientId).commit();
    }

    public static void setGetClientId(Context context, boolean shouldGet) {
        // Read back by shouldGetClientId, which defaults to false.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(KEY_GET_CLIENT_ID, shouldGet).commit();
    }

    public static void setLoginStatus(Context context, boolean loggedIn) {
        // Read back by isLoggedIn, which defaults to false.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(KEY_LOGIN_STATUS, loggedIn).commit();
    }

    public static void setLoginTicket(Context context, String loginTicket) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(KEY_LOGIN_TICKET, loginTicket).commit();
    }
    public static void setMqtts(Context context, String mqtts) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(KEY_MQTTS, mqtts).commit();
    }

    /**
     * Writes the new login ticket that getNewLoginTicket reads, apart from setLoginTicket's.
     */
    public static void setLoginTicketValue(Context context, String newLoginTicket) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(KEY_NEW_LOGIN_TICKET, newLoginTicket).commit();
    }

    public static void setOldTicket(Context context, String oldTicket) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(KEY_OLD_TICKET, oldTicket).commit();
    }

    public static void setStartEnabled(Context context, boolean enabled) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(KEY_START, enabled).commit();
    }

    public static void startRegistration(Context context) {
        Intent intent = new Intent(context, PushService.class);
        // The action string tells PushService which operation to run; startService below sends an
        // intent with no action.
        intent.setAction("MqttService.REGIST");
        context.startService(intent);
    }

    public static void startService(Context context) {
        context.startService(new Intent(context, PushService.class));
    }

    public static void startPushService(Context context){
    Intent intent = new Intent(context, PushService.class);
    intent.setAction("MqttService.START");

    context.startService(intent);
    }

    public static void stopPushService(Context context) {
        Intent intent = new Intent(context, PushService.class);
        // Stopping also goes through startService, so the STOP action is delivered to the service
        // instead of calling stopService.
        intent.setAction("MqttService.STOP");

        context.startService(intent);
    }

    public static void subscribePrivateTopic(Context context) {
        Intent intent = new Intent(context, PushService.class);
        intent.setAction("MqttService.PRIVATE_SUB");

        context.startService(intent);
    }
    /**
     * Appends the message as given, with no newline added, so callers must include their own
     * separators between entries.
     */
    public static void writeLog(Context context, String message) {
        File file = context.getFilesDir();
        FileWriter fileWriter = null;
        if ((!file.exists()) || (file.isDirectory()))
            file.mkdirs();
        file = new File(file, LOG_FILE_NAME);
        // Without braces, this if governs only the try/catch that creates the file; the append
        // block below runs in every case, even if creation failed.
        if ((!file.exists()) || (file.isDirectory()))
            try {
                file.createNewFile();

            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                // The true flag opens the file in append mode, so earlier entries stay until
                // deleteLog removes the file.
                fileWriter = new FileWriter(file, true);
                fileWriter.write(message);
                fileWriter.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
            finally {
                // The writer is flushed again and closed in finally, so the handle is released
                // even when write throws.
                if(fileWriter!=null) {
                    try {
                        fileWriter.flush();
                        fileWriter.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
    }
    public static void deleteLog(Context context) {
        File logFile = new File(context.getFilesDir(), LOG_FILE_NAME);
        // The file is removed only when it exists as a writable regular file.
        if ((logFile != null) && (logFile.exists()) && (logFile.isFile())) {
            if (logFile.canWrite()) {
                // The result of delete is ignored, so a failed delete leaves the old entries to be
                // sent again by the next upload.
                logFile.delete();
            }
        }
    }

    public static String getAppKey(Context context) {
        // Both credentials come from AppConfig constants; the context argument is not used.
        return AppConfig.APP_KEY;
    }


    public static String getAppSecret(Context context) {
        return AppConfig.APP_SECRET;
    }

    /**
     * Builds the id once and caches it in preferences. Later calls return the stored value even
     * though buildDeviceId mixes in the current time, while clearing app data produces a new id.
     */
    public static String getDeviceId(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String deviceId = prefs.getString(KEY_DEVICE_ID, "");
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = PushUtils.buildDeviceId(context);
            prefs.edit().putString(KEY_DEVICE_ID, deviceId).commit();
        }
        return deviceId;
    }

    /**
     * Concatenates Build.SERIAL, ANDROID_ID and the cpuinfo serial, then the literal #$% and the
     * current time in milliseconds. Each of the three parts becomes sixteen zeros when it is null,
     * empty, "unknown" or "UNKNOWN". With all three missing, the result is 48 zeros followed by
     * #$% and the millisecond count.
     */
    public static String buildDeviceId(Context context)
    {
        String serial = Build.SERIAL;
        if (serial == null || serial.equals("") || serial.equals("unknown") || serial.equals("UNKNOWN")) {
            serial = "0000000000000000";
        }
        Logger.d(TAG, "android.os.Build.SERIAL:" + serial);
        Logger.d(TAG, "android.os.Build.SERIAL:" + serial);
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId == null || androidId.equals("") || androidId.equals("unknown") || androidId.equals("UNKNOWN")) {
            androidId = "0000000000000000";
        }
        Logger.d(TAG, "androidId:" + androidId);
        Logger.d(TAG, "androidId:" + androidId);
        String cpuSerial = readCpuSerial();
        if (cpuSerial == null || cpuSerial.equals("") || cpuSerial.equals("unknown") || cpuSerial.equals("UNKNOWN")){
            cpuSerial = "0000000000000000";
        }
        Logger.d(TAG, cpuSerial);
        Logger.d(TAG, cpuSerial);
        StringBuffer idBuffer = new StringBuffer();
        idBuffer.append(serial).append(androidId).append(cpuSerial).append("#$%").append(System.currentTimeMillis());
        Logger.d(TAG, idBuffer.toString());
        return idBuffer.toString();
    }

    /**
     * Returns the manifest versionName of this app's own package, or null if the package lookup
     * throws.
     */
    public static String getAppVersion(Context context){
        String versionName = null;
        try {
            String packageName = context.getPackageName();
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            versionName = packageInfo.versionName;
        }catch(Exception e){
            e.printStackTrace();
        }
        return versionName;
    }

    public static String getNewLoginTicket(Context context) {
        // This key is written by setLoginTicketValue; it defaults to an empty string.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_NEW_LOGIN_TICKET, "");
    }

    public static String getLoginTicket(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_LOGIN_TICKET, "");
    }
    public static String getOldTicket(Context context) {
        // Written by setOldTicket; it defaults to an empty string.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_OLD_TICKET, "");
    }

    public static boolean isLoggedIn(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(KEY_LOGIN_STATUS, false);
    }

    /**
     * Returns true only when both a client id and an MQTT address have been stored; either one
     * empty gives false.
     */
    public static boolean isRegistered(Context context){
        if (TextUtils.isEmpty(getClientId(context)) || TextUtils.isEmpty(getMqtts(context)))
            return false;
        return true;
    }

    public static boolean shouldGetClientId(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(KEY_GET_CLIENT_ID, false);
    }

    public static String getMqtts(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_MQTTS, "");
    }

    /**
     * Hashes the UTF-8 bytes of the text and renders each byte as two lowercase hex digits, so the
     * 16-byte MD5 digest yields 32 characters. A null text throws NullPointerException from
     * getBytes, and missing MD5 or UTF-8 support is rethrown unchecked.
     */
    public static String computeMd5(String text) {
        byte[] digest = null;
        try {
            digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            String hex = null;
            if (digest != null) {
                if (digest.length > 0) {
                    StringBuilder hexBuilder = new StringBuilder(2 * digest.length);
                    int length = digest.length;
                    for (int i = 0; ; ++i) {
                        if (i >= length) {
                            hex = hexBuilder.toString();
                            break;
                        }
                        // The byte widens to a signed int, and the b & 0xFF below maps negative
                        // values into 0 to 255; for example, -1 becomes 255 and prints as ff.
                        int b = digest[i];
                        // toHexString drops leading zeros, so values below 16 get a 0 prefix; for
                        // example, 0x0a becomes 0a instead of a.
                        if ((b & 0xFF) < 16) {
                            hexBuilder.append("0");
                        }
                        hexBuilder.append(Integer.toHexString(b & 0xFF));
                    }
                }
            }
            // hex stays null only if the digest is null or empty.
            return hex;
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Huh, MD5 should be supported?",
                    e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Huh, UTF-8 should be supported?",
                    e);
        }
    }



    /**
     * Starts an upload thread only when the client id, app key and app secret are all non-empty.
     * The empty branches make any missing value a silent no-op.
     */
    public static void uploadLogIfReady(Context context) {
        if (!TextUtils.isEmpty(getClientId(context)))
            if (TextUtils.isEmpty(getAppKey(context))) {
            } else if (TextUtils.isEmpty(getAppSecret(context))) {
            } else new Thread(new LogUploadTask(context)).start();
    }

    /**
     * Reads the whole log into a String using the platform default charset. It returns null when
     * the file is missing, unreadable or empty, or when opening or reading throws.
     */
    public static String readLog(Context context) {
        String log = null;
        File logFile = new File(context.getFilesDir(), LOG_FILE_NAME);
        byte[] bytes;
        if ((logFile != null) && (logFile.exists()) && (logFile.isFile()) &&(logFile.canRead())){

            FileInputStream inputStream=null;
            try {
                inputStream = new FileInputStream(logFile);
                // The buffer is sized from available() and filled by a single read call.
                int size = inputStream.available();
                if (size > 0) {

                    bytes = new byte[size];
                    inputStream.read(bytes);
                    log = new String(bytes);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }catch (IOException e) {
                e.printStackTrace();
            }finally{
                // Logging the outcome in finally reports it even after an exception, before the
                // stream is closed.
                if(TextUtils.isEmpty(log)) {
                    Logger.d(TAG, "log is null");
                }
                else {
                    Logger.d("haha", log);
                }
                if(inputStream!=null){
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        }else {
            Logger.d(TAG, "log is null");
        }

        return log;
    }
}
