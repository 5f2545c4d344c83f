/*
 * Stand-in for the Unity Ads SDK (com.unity3d.services), not served by any package registry:
 * builds the reader of the device data sent with a start request.
 */
package com.unity3d.services.core.device.reader;

import com.bytedance.sdk.commonsdk.biz.proguard.deviceinfo.BaseDeviceInfoReader;
import com.bytedance.sdk.commonsdk.biz.proguard.deviceinfo.CallTypeDecorator;
import com.bytedance.sdk.commonsdk.biz.proguard.deviceinfo.DeviceInfoReader;
import com.unity3d.services.core.configuration.ConfigurationReader;
import com.unity3d.services.core.configuration.InitRequestType;
import com.unity3d.services.core.configuration.PrivacyConfigStorage;

public abstract class a {
    protected final ConfigurationReader configurationReader;
    protected final PrivacyConfigStorage privacyConfigStorage;

    public a(ConfigurationReader configurationReader, PrivacyConfigStorage privacyConfigStorage) {
        this.configurationReader = configurationReader;
        this.privacyConfigStorage = privacyConfigStorage;
    }

    /**
     * The reader of the device data.
     */
    public abstract DeviceInfoReader a();

    /**
     * The basic device data, marked with the kind of request.
     */
    public DeviceInfoReader b(InitRequestType requestType) {
        return new CallTypeDecorator(new BaseDeviceInfoReader(), requestType);
    }
}
