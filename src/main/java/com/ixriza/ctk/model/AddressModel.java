/*
 * A plain value for one stored address row, read and written by DbManager.
 */
package com.ixriza.ctk.model;

/**
 * One report server address: a domain and one of its IPs.
 */
public class AddressModel {
    private String domain;
    private String ip;

    public AddressModel() {
    }

    public AddressModel(String domain, String ip) {
        this.domain = domain;
        this.ip = ip;
    }

    public String getDomain() {
        return domain;
    }

    public String getIp() {
        return ip;
    }

    @Override
    public String toString() {
        // Printed as domain=ip; a missing part prints as null.
        return domain + "=" + ip;
    }
}
