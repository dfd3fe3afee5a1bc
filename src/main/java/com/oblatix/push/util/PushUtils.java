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
    private static final String LOG_FILE_NAME = "ezvizpush_log";
    public static final int MAX_LOG_SIZE = 200;
    private static final String PREFS_NAME = "ezvizpushlocalinfo";
    static String TAG = "CloudPushUtils";

    public static String getClientId(Context paramContext) {
        return paramContext.getSharedPreferences("ezvizpushlocalinfo", 0).getString("oblatix_push_clientId", "");
    }

    // An empty message reads the stored log; otherwise the message is appended to it.
    public static synchronized String handleLog(Context paramContext, String paramString)
    {
        String log = "";
        if (TextUtils.isEmpty(paramString)) {
            log = readLog(paramContext);
        } else {
            writeLog(paramContext, paramString);
        }
        return log;
    }

    public static boolean isPushStarted(Context paramContext) {
        return paramContext.getSharedPreferences("ezvizpushlocalinfo", 0).getBoolean("oblatix_push_start", true);
    }

    public static boolean isClearSession(Context paramContext) {
        return paramContext.getSharedPreferences("ezvizpushlocalinfo", 0).getBoolean("oblatix_push_clear_session", true);
    }

    public static String readCpuSerial() {
        // Returned unchanged when the command fails or no line contains "Serial".
        String serial = "0000000000000000";
        Process localProcess = null;
        InputStreamReader localInputStreamReader = null;
        LineNumberReader lineNumberReader = null;
        try {
            Runtime runtime = Runtime.getRuntime();
            localProcess = runtime.exec("cat /proc/cpuinfo");
            localInputStreamReader = new InputStreamReader(localProcess.getInputStream());
            lineNumberReader = new LineNumberReader(localInputStreamReader);
            // Scans at most 99 lines of the cpuinfo output.
            for (int i = 1; i < 100; i++) {
                String line = lineNumberReader.readLine();
                if (line == null)
                    break;
                if (line.indexOf("Serial") > -1) {
                    // Keeps the text after the first colon, trimmed; with no colon, indexOf gives
                    // -1 so the whole line is kept.
                    serial = TextUtils.substring(line, 1 + line.indexOf(":"), line.length()).trim();
                    break;
                }
            }
        }
        catch (IOException localIOException) {
            localIOException.printStackTrace();
        } catch (Exception localException) {
            // any other failure keeps the default serial
        } finally {
            if (lineNumberReader != null) {
                try {
                    lineNumberReader.close();
                } catch (IOException localIOException2) {
                    localIOException2.printStackTrace();
                }
            }
            if (localInputStreamReader != null) {
                try {
                    localInputStreamReader.close();
                } catch (IOException localIOException3) {
                    localIOException3.printStackTrace();
                }
            }
            if (localProcess != null) {
                localProcess.destroy();
            }
        }
        return serial;
    }
    /**
     * Each call starts its own thread; order between separate calls is not guaranteed, though
     * handleLog serializes the actual writes.
     */
    public static void saveLogAsync(Context paramContext, String paramString) {
        new Thread(new LogWriteTask(paramContext, paramString)).start();
    }

    public static void setClearSession(Context paramContext, boolean paramBoolean) {
        // All setters use commit(), which writes synchronously to disk and blocks the caller until
        // it finishes.
        paramContext.getSharedPreferences("ezvizpushlocalinfo", 0).edit().putBoolean("oblatix_push_clear_session", paramBoolean).commit();
    }

    public static void setClientId(Context paramContext, String paramString) {
        paramContext.getSharedPreferences("ezvizpushlocalinfo", 0).edit().putString("oblatix_push_clientId", paramString).commit();
    }

    public static void setGetClientId(Context paramContext, boolean paramBoolean) {
        paramContext.getSharedPreferences("ezvizpushlocalinfo", 0).edit().putBoolean("oblatix_push_getclientId", paramBoolean).commit();
    }

    public static void setLoginStatus(Context paramContext, boolean paramBoolean) {
        paramContext.getSharedPreferences("ezvizpushlocalinfo", 0).edit().putBoolean("oblatix_push_login_status", paramBoolean).commit();
    }

    public static void setLoginTicket(Context paramContext, String paramString) {
        paramContext.getSharedPreferences("ezvizpushlocalinfo", 0).edit().putString("oblatix_push_login_ticket", paramString).commit();
    }
    public static void setMqtts(Context paramContext, String paramString) {
        paramContext.getSharedPreferences("ezvizpushlocalinfo", 0).edit().putString("oblatix_push_mqtts", paramString).commit();
    }

    /**
     * Writes the new login ticket that getNewLoginTicket reads, apart from setLoginTicket's.
     */
    public static void setLoginTicketValue(Context paramContext, String paramString) {
        paramContext.getSharedPreferences("ezvizpushlocalinfo", 0).edit().putString("oblatix_push_new_login_ticket", paramString).commit();
    }

    public static void setOldTicket(Context paramContext, String paramString) {
        paramContext.getSharedPreferences("ezvizpushlocalinfo", 0).edit().putString("oblatix_push_old_ticket", paramString).commit();
    }

    public static void setStartEnabled(Context paramContext, boolean paramBoolean) {
        paramContext.getSharedPreferences("ezvizpushlocalinfo", 0).edit().putBoolean("oblatix_push_start", paramBoolean).commit();
    }

    /**
     * All service helpers send intents to PushService, differing only in the action string; STOP
     * is also delivered through startService.
     */
    public static void startRegistration(Context paramContext) {
        Intent localIntent = new Intent(paramContext, PushService.class);
        localIntent.setAction("MqttService.REGIST");
        paramContext.startService(localIntent);
    }

    public static void startService(Context paramContext) {
        Intent localIntent = new Intent(paramContext, PushService.class);
        paramContext.startService(localIntent);
    }

    public static void startPushService(Context paramContext){
    Intent localIntent = new Intent(paramContext, PushService.class);
    localIntent.setAction("MqttService.START");

    paramContext.startService(localIntent);
    }

    public static void stopPushService(Context paramContext) {
        Intent localIntent = new Intent(paramContext, PushService.class);
        localIntent.setAction("MqttService.STOP");

        paramContext.startService(localIntent);
    }

    public static void subscribePrivateTopic(Context paramContext) {
        Intent localIntent = new Intent(paramContext, PushService.class);
        localIntent.setAction("MqttService.PRIVATE_SUB");

        paramContext.startService(localIntent);
    }
    /**
     * Appends the message as given, with no newline or size check; any IO failure is printed and
     * swallowed.
     */
    public static void writeLog(Context paramContext, String paramString) {
        File localFile = paramContext.getFilesDir();
        FileWriter localFileWriter = null;
        if ((!localFile.exists()) || (localFile.isDirectory()))
            localFile.mkdirs();
        // The log lives in the app's private files directory; deleteLog and readLog use the same
        // name.
        localFile = new File(localFile, "ezvizpush_log");
        if ((!localFile.exists()) || (localFile.isDirectory()))
            try {
                // Failure to create is only printed; the FileWriter below then creates the file or
                // fails itself.
                localFile.createNewFile();

            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                localFileWriter = new FileWriter(localFile, true);
                localFileWriter.write(paramString);
                localFileWriter.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
            finally {
                if(localFileWriter!=null) {
                    try {
                        localFileWriter.flush();
                        localFileWriter.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
    }
    /**
     * Silently does nothing when the file is absent, not a regular file, or not writable.
     */
    public static void deleteLog(Context paramContext) {
        File localFileWriter = new File(paramContext.getFilesDir(), "ezvizpush_log");
        if ((localFileWriter != null) && (localFileWriter.exists()) && (localFileWriter.isFile())) {
            if (localFileWriter.canWrite()) {
                localFileWriter.delete();
            }
        }
    }

    /**
     * Context is unused; both credentials come from AppConfig.
     */
    public static String getAppKey(Context paramContext) {
        return AppConfig.APP_KEY;
    }


    public static String getAppSecret(Context paramContext) {
        return AppConfig.APP_SECRET;
    }

    /**
     * Builds the id once and caches it, so later calls return the same value even though the build
     * includes a timestamp.
     */
    public static String getDeviceId(Context paramContext)
    {
        SharedPreferences localSharedPreferences = paramContext.getSharedPreferences("ezvizpushlocalinfo", 0);
        String deviceId = localSharedPreferences.getString("oblatix_push_deviceId", "");
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = PushUtils.buildDeviceId(paramContext);
            localSharedPreferences.edit().putString("oblatix_push_deviceId", deviceId).commit();
        }
        return deviceId;
    }

    public static String buildDeviceId(Context paramContext)
    {
        // Missing, empty or "unknown" values of each of the three parts fall back to the same
        // sixteen-zero default.
        String serial = Build.SERIAL;
        if (serial == null || serial.equals("") || serial.equals("unknown") || serial.equals("UNKNOWN")) {
            serial = "0000000000000000";
        }
        Logger.d(TAG, "android.os.Build.SERIAL:" + serial);
        Logger.d(TAG, "android.os.Build.SERIAL:" + serial);
        String androidId = Settings.Secure.getString(paramContext.getContentResolver(), "android_id");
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
        StringBuffer localStringBuffer = new StringBuffer();
        // Layout is serial + androidId + cpuSerial + "#$%" + current millis; the timestamp makes
        // each build unique even on identical hardware.
        localStringBuffer.append(serial).append(androidId).append(cpuSerial).append("#$%").append(System.currentTimeMillis());
        Logger.d(TAG, localStringBuffer.toString());
        return localStringBuffer.toString();
    }

    public static String getAppVersion(Context paramContext){
        // Returns null if the package lookup fails.
        String versionName = null;
        try {
            String packageName = paramContext.getPackageName();
            PackageInfo localPackageInfo = paramContext.getPackageManager().getPackageInfo(packageName, 0);
            versionName = localPackageInfo.versionName;
        }catch(Exception localException){
            localException.printStackTrace();
        }
        return versionName;
    }

    public static String getNewLoginTicket(Context paramContext) {
        return paramContext.getSharedPreferences("ezvizpushlocalinfo", 0).getString("oblatix_push_new_login_ticket", "");
    }

    public static String getLoginTicket(Context paramContext) {
        return paramContext.getSharedPreferences("ezvizpushlocalinfo", 0).getString("oblatix_push_login_ticket", "");
    }
    public static String getOldTicket(Context paramContext) {
        return paramContext.getSharedPreferences("ezvizpushlocalinfo", 0).getString("oblatix_push_old_ticket", "");
    }

    public static boolean isLoggedIn(Context paramContext) {
        return paramContext.getSharedPreferences("ezvizpushlocalinfo", 0).getBoolean("oblatix_push_login_status", false);
    }

    /**
     * Registered means both a client id and an mqtts value are stored and non-empty.
     */
    public static boolean isRegistered(Context paramContext){
        if (TextUtils.isEmpty(getClientId(paramContext)) || TextUtils.isEmpty(getMqtts(paramContext)))
            return false;
        return true;
    }

    public static boolean shouldGetClientId(Context paramContext) {
        return paramContext.getSharedPreferences("ezvizpushlocalinfo", 0).getBoolean("oblatix_push_getclientId", false);
    }

    public static String getMqtts(Context paramContext) {
        return paramContext.getSharedPreferences("ezvizpushlocalinfo", 0).getString("oblatix_push_mqtts", "");
    }

    /**
     * Lowercase hex of the MD5 of the UTF-8 bytes, always 32 characters because single-digit bytes
     * get a leading zero, e.g. 0x0A becomes "0a". A null text throws NullPointerException.
     */
    public static String computeMd5(String text) {
        byte[] arrayOfByte = null;
        try {
            arrayOfByte = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            String hex = null;
            if (arrayOfByte != null) {
                if (arrayOfByte.length > 0) {
                    StringBuilder localStringBuilder = new StringBuilder(2 * arrayOfByte.length);
                    int j = arrayOfByte.length;
                    for (int k = 0; ; ++k) {
                        if (k >= j) {
                            hex = localStringBuilder.toString();
                            break;
                        }
                        int l = arrayOfByte[k];
                        // Masking with 0xFF turns negative bytes into 0-255 before formatting.
                        if ((l & 0xFF) < 16) {
                            localStringBuilder.append("0");
                        }
                        localStringBuilder.append(Integer.toHexString(l & 0xFF));
                    }
                }
            }
            return hex;
        } catch (NoSuchAlgorithmException localNoSuchAlgorithmException) {
            // Both checked exceptions are rethrown unchecked, since every Java platform must
            // provide MD5 and UTF-8.
            throw new RuntimeException("Huh, MD5 should be supported?",
                    localNoSuchAlgorithmException);
        } catch (UnsupportedEncodingException localUnsupportedEncodingException) {
            throw new RuntimeException("Huh, UTF-8 should be supported?",
                    localUnsupportedEncodingException);
        }
    }



    /**
     * Uploads only when a client id, app key and app secret are all non-empty; otherwise does
     * nothing.
     */
    public static void uploadLogIfReady(Context paramContext) {
        if (!TextUtils.isEmpty(getClientId(paramContext)))
            if (TextUtils.isEmpty(getAppKey(paramContext))) {
            } else if (TextUtils.isEmpty(getAppSecret(paramContext))) {
            } else new Thread(new LogUploadTask(paramContext)).start();
    }

    public static String readLog(Context context) {
        String log = null;
        File localFile1 = new File(context.getFilesDir(), "ezvizpush_log");
        byte[] arrayOfByte;
        if ((localFile1 != null) && (localFile1.exists()) && (localFile1.isFile()) &&(localFile1.canRead())){

            FileInputStream localFileInputStream=null;
            try {
                localFileInputStream = new FileInputStream(localFile1);
                // available() sizes one read; a short read would leave zero bytes at the end of
                // the array. Decoding uses the platform default charset.
                int j = localFileInputStream.available();
                if (j > 0) {

                    arrayOfByte = new byte[j];
                    localFileInputStream.read(arrayOfByte);
                    log = new String(arrayOfByte);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }catch (IOException e) {
                e.printStackTrace();
            }finally{
                // Returns null, not "", when the file is missing, empty or unreadable.
                if(TextUtils.isEmpty(log)) {
                    Logger.d(TAG, "log is null");
                }
                else {
                    Logger.d("haha", log);
                }
                if(localFileInputStream!=null){
                    try {
                        localFileInputStream.close();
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
