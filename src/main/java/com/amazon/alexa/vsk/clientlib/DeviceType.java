package com.amazon.alexa.vsk.clientlib;

/**
 * Known device models and the device type name sent for each. No model is listed here, so the
 * events carry the raw Build.DEVICE.
 */
enum DeviceType {
    ;

    private final String deviceModel;
    private final String deviceTypeName;

    DeviceType(String deviceModel, String deviceTypeName) {
        this.deviceModel = deviceModel;
        this.deviceTypeName = deviceTypeName;
    }

    String getDeviceTypeName() {
        return deviceTypeName;
    }

    /**
     * @return the type of the given Build.DEVICE, or null for an unknown model.
     */
    static DeviceType fromString(String deviceModel) {
        for (DeviceType type : values()) {
            if (type.deviceModel.equalsIgnoreCase(deviceModel)) {
                return type;
            }
        }
        return null;
    }
}
