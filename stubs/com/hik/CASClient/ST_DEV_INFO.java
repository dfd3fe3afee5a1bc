// Stand-in for the CAS client SDK device record (not the real native/outside library): plain data.
package com.hik.CASClient;

/** A device's serial with the operation code and key CAS hands out for it. */
public class ST_DEV_INFO {
    public String szDevSerial;
    public String szOperationCode;
    public String szKey;
    public int enEncryptType;
}
