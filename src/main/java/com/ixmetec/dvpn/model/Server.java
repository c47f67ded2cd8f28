package com.ixmetec.dvpn.model;

/**
 * One server entry. Every field is set once in the constructor and is only read afterwards.
 */
public class Server {
    private final String country;
    private final String flagUrl;
    private final String ovpn;
    private final String signalUrl;
    private final String ovpnUserName;
    private final String ovpnUserPassword;
    private final String ip;
    /**
     * A plain string, matched by substring (for example "warp" in Helper), not a parsed list.
     */
    private final String protocols;
    private final String description;
    private final String countryName;
    private final String groupName;

    public Server(String country, String flagUrl, String ovpn, String signalUrl, String ovpnUserName,
                  String ovpnUserPassword, String ip, String protocols, String description, String countryName, String groupName) {
        this.country = country;
        this.flagUrl = flagUrl;
        this.ovpn = ovpn;
        this.signalUrl = signalUrl;
        this.ovpnUserName = ovpnUserName;
        this.ovpnUserPassword = ovpnUserPassword;
        this.ip = ip;
        this.protocols = protocols;
        this.description = description;
        this.countryName = countryName;
        this.groupName = groupName;
    }

    public String getCountry() {
        return country;
    }

    public String getFlagUrl() {
        return flagUrl;
    }

    public String getOvpn() {
        return ovpn;
    }

    public String getOvpnUserName() {
        return ovpnUserName;
    }

    public String getOvpnUserPassword() {
        return ovpnUserPassword;
    }

    public String getSignalUrl() {
        return signalUrl;
    }

    public String getIp() {
        return ip;
    }

    public String getProtocols() {
        return protocols;
    }

    public String getDescription() {
        return description;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getGroupName() {
        return groupName;
    }
}
