/*
 * Serializable holder for what describes a client: device, operating system, browser, a raw type
 * string and three identifiers. The type is stored exactly as given and is mapped to ClientType
 * only when read through getClientType, so an unrecognised string is kept but reads back as
 * UNKNOWN.
 */
package com.veltavo.models;

import java.io.Serializable;

public class ClientAttributes implements Serializable {

    /**
     * setAdvertisingId puts this in place of a null id; the field itself stays null until that
     * setter runs.
     */
    private final String DEFAULT_ADVERTISING_ID = "";

    ClientDevice device;
    OperatingSystem os;
    OperatingSystem browser;
    String type;

    String id;
    String advertisingId;
    String userId;

    public enum ClientType {


        WEB("web"),
        CONSOLE("console"),
        SETTOP("settop"),
        MOBILE("mobile"),
        TABLET("tablet"),
        SMARTTV("smarttv"),
        UNKNOWN("unknown");


        private String value = "";

        ClientType(String value){
            this.value = value;
        }
        public final String getValue(){
            return value;
        }

        /**
         * Scans the constants and compares each wire value with equals. Because getValue is never
         * null, a null input or one that differs only in case, such as "Web", falls through to
         * UNKNOWN.
         */
        public static ClientType fromValue(String value){
            for (ClientType client_type: values()){
                if (client_type.getValue().equals(value))
                    return client_type;
            }
            return UNKNOWN;
        }

    }

    /**
     * Only the browser gets a starting value here; device, os, type and the ids stay null until
     * they are set.
     */
    public ClientAttributes() {
        setBrowser(OperatingSystem.getDefault());
    }

    public ClientType getClientType() {
        return ClientType.fromValue(type);
    }

    public ClientDevice getDevice() {
        return device;
    }

    public void setDevice(ClientDevice device) {
        this.device = device;
    }

    public OperatingSystem getBrowser() {
        return browser;
    }

    public void setBrowser(OperatingSystem browser) {
        this.browser = browser;
    }

    public OperatingSystem getOs() {
        return os;
    }

    public void setOs(OperatingSystem os) {
        this.os = os;
    }

    public String getType() {
        return type;
    }

    /**
     * Returns this so calls can be chained, unlike the other setters, which return void.
     */
    public ClientAttributes setType(String type) {
        this.type = type;
        return this;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAdvertisingId() {
        return advertisingId;
    }

    public void setAdvertisingId(String advertisingId) {
        this.advertisingId = advertisingId == null ? DEFAULT_ADVERTISING_ID : advertisingId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
