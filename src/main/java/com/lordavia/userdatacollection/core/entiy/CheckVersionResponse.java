package com.lordavia.userdatacollection.core.entiy;

import java.io.Serializable;

/**
 * Envelope of the privacy-policy version check response.
 */
public class CheckVersionResponse implements Serializable {
    public int code;
    public String message;
    public UpdateData data;
}
