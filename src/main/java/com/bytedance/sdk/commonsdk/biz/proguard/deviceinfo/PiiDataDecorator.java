/*
 * Adds personal data to a wrapped reader's map only when the stored privacy config allows sending
 * it. readData reads the base map and checks the storage, the config and allowedToSendPii in turn.
 * If all three pass, it merges in the advertising tracking id and the non-behavioral value that
 * buildPiiData collects.
 */
package com.bytedance.sdk.commonsdk.biz.proguard.deviceinfo;

import com.bytedance.sdk.commonsdk.biz.proguard.privacy.AdvertisingIdProvider;
import com.bytedance.sdk.commonsdk.biz.proguard.privacy.NonBehavioralProvider;
import com.unity3d.services.core.configuration.PrivacyConfigStorage;

import java.util.HashMap;
import java.util.Map;

public class PiiDataDecorator implements DeviceInfoReader {

    private final DeviceInfoReader reader;
    private final PrivacyConfigStorage privacyStorage;
    private final AdvertisingIdProvider adIdProvider;
    private final NonBehavioralProvider nonBehavioralProvider;

    public PiiDataDecorator(DeviceInfoReader reader, PrivacyConfigStorage storage, AdvertisingIdProvider adProvider,
            NonBehavioralProvider nonBehavioralProvider) {
        this.reader = reader;
        this.privacyStorage = storage;
        this.adIdProvider = adProvider;
        this.nonBehavioralProvider = nonBehavioralProvider;
    }

    private Map<String, Object> buildPiiData() {
        Map<String, Object> pii = new HashMap<>();
        String adData = adIdProvider.getAdvertisingTrackingId();
        // A null tracking id is left out rather than stored as null, while the non-behavioral
        // value is always written.
        if (adData != null) {
            pii.put("unifiedconfig.pii.advertisingTrackingId", adData);
        }
        pii.put("user.nonBehavioral", nonBehavioralProvider.getNonBehavioral());
        return pii;
    }

    @Override
    public Map<String, Object> readData() {
        Map<String, Object> data = reader.readData();
        // getPrivacyConfig is called twice, and each null check guards the next call. A missing
        // storage or config means no PII is added.
        if (privacyStorage != null && privacyStorage.getPrivacyConfig() != null && privacyStorage.getPrivacyConfig()
                .allowedToSendPii()) {
            Map<String, Object> piiData = buildPiiData();
            // putAll overwrites any keys of the same name already present in the base map.
            data.putAll(piiData);
        }
        return data;
    }
}
