package com.lordavia.userdatacollection.core.entiy;

import java.io.Serializable;

/**
 * Result of the privacy-policy version check: whether a newer policy exists, where its zip is and
 * its version.
 */
public class UpdateData implements Serializable {
    public boolean needUpdate;
    public String download_url;
    public int version_code;
}
