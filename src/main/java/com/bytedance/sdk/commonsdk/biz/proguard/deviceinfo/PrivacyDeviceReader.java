/*
 * Builds the reader chain used for privacy requests. a() takes a base reader from the superclass
 * for the PRIVACY request type. It wraps that reader in a ConfigMergeDecorator over the private
 * and public config sources, using the filter from createConfig. It then wraps the result with the
 * exclude list parsed from the private config.
 */
package com.bytedance.sdk.commonsdk.biz.proguard.deviceinfo;

import com.unity3d.services.core.configuration.ConfigurationReader;
import com.unity3d.services.core.configuration.InitRequestType;
import com.unity3d.services.core.configuration.PrivacyConfigStorage;

import java.util.Arrays;
import java.util.Collections;

public class PrivacyDeviceReader extends com.unity3d.services.core.device.reader.a {

    public PrivacyDeviceReader(ConfigurationReader configurationReader, PrivacyConfigStorage privacyConfigStorage) {
        super(configurationReader, privacyConfigStorage);
    }

    @Override
    public DeviceInfoReader a() {
        com.unity3d.services.core.device.e privateConfig = com.unity3d.services.core.device.h.a(com.unity3d.services.core.device.h.a.PRIVATE);
        com.unity3d.services.core.device.e publicConfig = com.unity3d.services.core.device.h.a(com.unity3d.services.core.device.h.a.PUBLIC);
        // The exclude list is computed once here, when the chain is built, and that fixed list is
        // what the outer reader receives.
        ExcludeListParser excludeListParser = new ExcludeListParser(privateConfig);
        DeviceInfoReader deviceInfoReader = b(InitRequestType.PRIVACY);
        // Sources are passed private first, then public, and ConfigSourceMerger receives them in
        // that order.
        ConfigMergeDecorator configMergeEdgeDecorator = new ConfigMergeDecorator(deviceInfoReader, createConfig(), privateConfig, publicConfig);
        DeviceInfoReader deviceInfoExcludeDecorator = new com.unity3d.services.core.device.reader.b(configMergeEdgeDecorator, excludeListParser.getExcludeList());
        return deviceInfoExcludeDecorator;
    }

    private com.unity3d.services.core.misc.c createConfig() {
        // Each call to a() builds a new filter from three fixed name lists, passed by position to
        // its constructor.
        return new com.unity3d.services.core.misc.c(
                Arrays.asList(new String[]{"privacy", "gdpr", "unity", "pipl"}),
                Collections.singletonList("value"),
                Arrays.asList(new String[]{"ts", "exclude", "mode"}));
    }
}
