package com.velvonex.sdk.configuration;

/**
 * Thrown when the SDK's required settings are missing; VelvonexSDK.init reports it as 101.
 */
public class JHConfigurationException extends Exception {

    public JHConfigurationException(String message) {
        super(message);
    }
}
