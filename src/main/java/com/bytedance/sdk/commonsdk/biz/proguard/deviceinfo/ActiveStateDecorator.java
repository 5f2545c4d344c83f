/*
 * Decorates another DeviceInfoReader: it reads the wrapped reader's map and adds the current
 * app-active flag under "appActive" before returning that same map.
 */
package com.bytedance.sdk.commonsdk.biz.proguard.deviceinfo;

import com.bytedance.sdk.commonsdk.biz.proguard.lifecycle.AppActiveProvider;

import java.util.Map;

public class ActiveStateDecorator implements DeviceInfoReader {
    private final DeviceInfoReader reader;
    private final AppActiveProvider activeProvider;

    public ActiveStateDecorator(DeviceInfoReader deviceInfoReader, AppActiveProvider activeProvider){
        this.reader = deviceInfoReader;
        this.activeProvider = activeProvider;
    }

    @Override
    public Map<String, Object> readData() {
        Map<String, Object> data = this.reader.readData();
        // Writes into the map the wrapped reader returned, so that reader must return a mutable,
        // non-null map.
        data.put("appActive", activeProvider.isAppActive());
        return data;
    }


}
