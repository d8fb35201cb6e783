// Stands in for the DR offer-wall SDK's com.sellevo.dr.config.ConfigKeys: the signing key index
// KeyedSigner and HmacSigner read. No DR key is configured in this build, so the index is "0".
package com.sellevo.dr.config;

public class ConfigKeys {
    public static String getKeyIndex() {
        return "0";
    }
}
