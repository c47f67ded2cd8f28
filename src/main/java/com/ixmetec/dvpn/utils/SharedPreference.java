/*
 * Wraps the "DVPNPreference" preferences file, which stores a first-launch flag and the last
 * selected server as separate string keys. saveServer writes the server's fields, and getServer
 * rebuilds a Server, supplying defaults for any key never written. One Editor is created in the
 * constructor and reused by every write. Each write ends with commit, which saves synchronously.
 */
package com.ixmetec.dvpn.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixmetec.dvpn.R;
import com.ixmetec.dvpn.model.Server;

public class SharedPreference
{
    /**
     * These key names are persisted data; renaming one makes previously saved values unreadable.
     */
    private static final String APP_PREFS_NAME = "DVPNPreference";
    private static final String SERVER_COUNTRY = "server_country";
    private static final String SERVER_COUNTRY_NAME = "server_countryName";
    private static final String SERVER_GROUP_NAME = "server_groupName";
    private static final String SERVER_FLAG = "server_flag";
    private static final String SERVER_OVPN = "server_ovpn";
    private static final String SERVER_OVPN_USER = "server_ovpn_user";
    private static final String SERVER_OVPN_PASSWORD = "server_ovpn_password";
    private static final String SERVER_SIGNAL = "server_signal";
    private static final String SERVER_IP = "server_ip";
    private static final String SERVER_PROTOCOLS = "protocols";
    private static final String SERVER_DESC = "desc";
    private final SharedPreferences mPreference;
    private final SharedPreferences.Editor mPrefEditor;
    public SharedPreference(Context context)
    {
        mPreference = context.getSharedPreferences(APP_PREFS_NAME, Context.MODE_PRIVATE);
        mPrefEditor = mPreference.edit();
    }
    /**
     * This returns true until SetFirstTimeAppOpen has been called once.
     */
    public boolean IsFirstTimeAppOpen(){return mPreference.getBoolean("IsFirstTimeAppOpen",true);}

    public void SetFirstTimeAppOpen()
    {
        mPrefEditor.putBoolean("IsFirstTimeAppOpen",false);
        mPrefEditor.commit();
    }
    /**
     * Writes eleven fields and commits once. On Android, putString with a null value removes the
     * key, so a null field reads back as the default in getServer.
     */
    public void saveServer(Server server)
    {
        mPrefEditor.putString(SERVER_COUNTRY, server.getCountry());
        mPrefEditor.putString(SERVER_SIGNAL, server.getSignalUrl());
        mPrefEditor.putString(SERVER_COUNTRY_NAME, server.getCountryName());
        mPrefEditor.putString(SERVER_GROUP_NAME, server.getGroupName());
        mPrefEditor.putString(SERVER_FLAG, server.getFlagUrl());
        mPrefEditor.putString(SERVER_OVPN, server.getOvpn());
        mPrefEditor.putString(SERVER_OVPN_USER, server.getOvpnUserName());
        mPrefEditor.putString(SERVER_OVPN_PASSWORD, server.getOvpnUserPassword());
        mPrefEditor.putString(SERVER_IP, server.getIp());
        mPrefEditor.putString(SERVER_PROTOCOLS, server.getProtocols());
        mPrefEditor.putString(SERVER_DESC, server.getDescription());
        mPrefEditor.commit();
    }
    public Server getServer()
    {
        return new Server(
                mPreference.getString(SERVER_COUNTRY, "Germany"),
                mPreference.getString(SERVER_FLAG, Utils.getImgURL(R.drawable.ic_flag_uknown)),
                mPreference.getString(SERVER_OVPN, "0"),
                mPreference.getString(SERVER_SIGNAL, Utils.getImgURL(R.drawable.ic_signal_medium)),
                mPreference.getString(SERVER_OVPN_USER, "vpn"),
                mPreference.getString(SERVER_OVPN_PASSWORD, "vpn"),
                mPreference.getString(SERVER_IP, "192.168.1.1"),
                mPreference.getString(SERVER_PROTOCOLS, "OpenVPN"),
                mPreference.getString(SERVER_DESC, ""),
                mPreference.getString(SERVER_COUNTRY_NAME,""),
                mPreference.getString(SERVER_GROUP_NAME,""));
    }
}
