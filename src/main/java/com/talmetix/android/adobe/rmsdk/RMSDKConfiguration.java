package com.talmetix.android.adobe.rmsdk;

import android.os.Build;

import com.talmetix.android.shared.util.ExternalStorage;

/**
 * RMSDK Configuration
 */
public class RMSDKConfiguration {
    /**
     * All fields are final and may be null; the builder does not check for unset values.
     */
    private final String applicationPrivateStorage;
    private final String deviceName;
    private final String deviceSerial;
    private final String fulfilledBookPath;
    private final String xmlFileStorage;

    private RMSDKConfiguration() {
        this(null, null, null, null, null);
    }

    /**
     * Parameter order differs from field order; build passes its values in this order.
     */
    private RMSDKConfiguration(
            String deviceName,
            String deviceSerial,
            String applicationPrivateStorage,
            String xmlFileStorage,
            String fulfilledBookPath) {
        this.deviceName = deviceName;
        this.deviceSerial = deviceSerial;
        this.applicationPrivateStorage = applicationPrivateStorage;
        this.xmlFileStorage = xmlFileStorage;
        this.fulfilledBookPath = fulfilledBookPath;
    }

    /**
     * Get the Device Name
     *
     * @return String
     */
    public String getDeviceName() {
        return deviceName;
    }

    /**
     * Get the Device Serial Number
     *
     * @return String
     */
    public String getDeviceSerial() {
        return deviceSerial;
    }

    /**
     * Get path to location that RMSDK can use as private storage
     *
     * @return String
     */
    public String getApplicationPrivateStorage() {
        return applicationPrivateStorage;
    }

    /**
     * Get path to location where RMSDK should create XML files Root containing account info and
     * fulfilled bookkeys
     *
     * @return String
     */
    public String getXMLFileStorage() {
        return xmlFileStorage;
    }

    /**
     * Get path to where fulfilled ePub books should be saved and stored
     *
     * @return String
     */
    public String getFulfilledBookPath() {
        return fulfilledBookPath;
    }

    /**
     * Get the default configuration
     *
     * @return Default RMSDKConfiguration
     */
    public static RMSDKConfiguration getDefaultConfiguration() {
        // With an sdcard path of "/sdcard", both storage paths become
        // "/sdcard/.adobe-digital-editions" and the book path becomes "/sdcard/Books/"; only the
        // book path ends in a slash.
        final String rootPath = ExternalStorage.getSdCardPath(); // sdcard
        RMSDKConfiguration.Builder builder = new RMSDKConfiguration.Builder();
        // Device name and serial are taken from the device's build properties.
        builder.deviceName(Build.PRODUCT)
                .deviceSerial(Build.SERIAL)
                .applicationPrivateStorage(rootPath + "/.adobe-digital-editions")
                .xmlFileStorage(rootPath + "/.adobe-digital-editions")
                .fulfilledBookPath(rootPath + "/Books/");
        return builder.build();
    }

    /**
     * Build method for {@link RMSDKConfiguration} objects
     */
    public static class Builder {
        /**
         * Fields left unset stay null and are passed to the configuration as null.
         */
        private String applicationPrivateStorage;
        private String deviceName;
        private String deviceSerial;
        private String fulfilledBookPath;
        private String xmlFileStorage;

        /**
         * Set Device Name
         *
         * @param deviceName String
         * @return Builder
         */
        public Builder deviceName(String deviceName) {
            this.deviceName = deviceName;
            return this;
        }

        /**
         * Set Device Serial
         *
         * @param deviceSerial String
         * @return Builder
         */
        public Builder deviceSerial(String deviceSerial) {
            this.deviceSerial = deviceSerial;
            return this;
        }

        /**
         * Set Application Private Storage
         *
         * @param applicationPrivateStorage String
         * @return Builder
         */
        public Builder applicationPrivateStorage(String applicationPrivateStorage) {
            this.applicationPrivateStorage = applicationPrivateStorage;
            return this;
        }

        /**
         * Set XML File Storage Path
         *
         * @param xmlFileStorage String
         * @return Builder
         */
        public Builder xmlFileStorage(String xmlFileStorage) {
            this.xmlFileStorage = xmlFileStorage;
            return this;
        }

        /**
         * Set Fulfilled Book Path
         *
         * @param fulfilledBookPath String
         * @return Builder
         */
        public Builder fulfilledBookPath(String fulfilledBookPath) {
            this.fulfilledBookPath = fulfilledBookPath;
            return this;
        }

        /**
         * Build {@link RMSDKConfiguration} object
         *
         * @return RMSDKConfiguration
         */
        public RMSDKConfiguration build() {
            // The order must match the private constructor: name, serial, private storage, XML
            // storage, book path. All are Strings, so a swap would still compile.
            return new RMSDKConfiguration(
                    deviceName,
                    deviceSerial,
                    applicationPrivateStorage,
                    xmlFileStorage,
                    fulfilledBookPath);
        }
    }
}
