package com.ixmetec.dvpn.model;

import android.view.View;

import com.ixmetec.dvpn.R;
import com.ixmetec.dvpn.utils.AppData;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

public class Helper {
    // Groups the matching servers by flag URL into [countryName, flagIcon, servers] entries
    public List<List<Object>> filterServers(ArrayList<Server> serversList){
        List<List<Object>> rawList= new ArrayList<>();
        List<String> countries=new ArrayList<>();
        for (Server myServer:serversList){
            // A server counts if its group name contains AppData.GroupName or its protocols
            // contain "warp". Both checks are substring matches.
            if (!myServer.getGroupName().contains(AppData.GroupName) && !myServer.getProtocols().contains("warp"))continue;
            String flag=myServer.getFlagUrl();
            // The first-seen order is kept, so groups come out in the order their flags first
            // appear in the list.
            if (!countries.contains(flag)){
                countries.add(flag);
            }
        }
        // This pass must use the same filter as the first one. Every flag came from a matching
        // server, so each group gets at least one server.
        for (String country:countries){
            List<Object> currentServerList= new ArrayList<>();
            String countryName="";
            for (Server myServer:serversList){
                if (!myServer.getGroupName().contains(AppData.GroupName) && !myServer.getProtocols().contains("warp"))continue;
                if (!myServer.getFlagUrl().equals(country))continue;
                // If servers that share a flag have different country names, the last matching
                // server's name wins.
                countryName=myServer.getCountryName();
                currentServerList.add(myServer);
            }
            // For example, "germany" gives the German flag; any name not listed gives the unknown
            // flag.
            int img=img(countryName);
            // List.of rejects null elements. The inner list is copied into an ArrayList, so
            // callers can still modify each entry.
            rawList.add(new ArrayList<>(List.of(countryName,img,currentServerList)));
        }
        return rawList;
    }
    /**
     * The lookup is case-sensitive on lower-case keys with no spaces. A null name makes the switch
     * throw.
     */
    private int img(String countryName){
        switch (countryName) {
            case "australia":
                return R.drawable.ic_flag_australia;
            case "azerbaijan":
                return R.drawable.ic_flag_azerbaijan;
            case "belgien":
                return R.drawable.ic_flag_belgien;
            case "bulgarian":
                return R.drawable.ic_flag_bulgarien;
            case "canada":
                return R.drawable.ic_flag_canada;
            case "danemark":
                return R.drawable.ic_flag_danemark;
            case "emarat":
                return R.drawable.ic_flag_unitedarabemirates;
            case "finland":
                return R.drawable.ic_flag_finland;
            case "france":
                return R.drawable.ic_flag_france;
            case "germany":
                return R.drawable.ic_flag_germany;
            case "india":
                return R.drawable.ic_flag_india;
            case "iran":
                return R.drawable.ic_flag_iran;
            case "italy":
                return R.drawable.ic_flag_italy;
            case "japan":
                return R.drawable.ic_flag_japan;
            case "moldawie":
                return R.drawable.ic_flag_moldawien;
            case "luxemburg":
                return R.drawable.ic_flag_luxemburg;
            case "netherlands":
                return R.drawable.ic_flag_netherlands;
            case "mexico":
                return R.drawable.ic_flag_mexico;
            case "newzealand":
                return R.drawable.ic_flag_newzealand;
            case "norwegen":
                return R.drawable.ic_flag_norwegen;
            case "poland":
                return R.drawable.ic_flag_poland;
            case "romania":
                return R.drawable.ic_flag_romania;
            case "russia":
                return R.drawable.ic_flag_russia;
            case "schweden":
                return R.drawable.ic_flag_schweden;
            case "schweiz":
                return R.drawable.ic_flag_schweiz;
            case "singapore":
                return R.drawable.ic_flag_singapore;
            case "spain":
                return R.drawable.ic_flag_spain;
            case "southkorea":
                return R.drawable.ic_flag_south_korea;
            case "thailand":
                return R.drawable.ic_flag_thailand;
            case "turkey":
                return R.drawable.ic_flag_turkey;
            case "unitedkingdom":
                return R.drawable.ic_flag_united_kingdom;
            case "unitedstates":
                return R.drawable.ic_flag_united_states;
            case "ukraine":
                return R.drawable.ic_flag_ukraine;
            case "vietnam":
                return R.drawable.ic_flag_vietnam;
            case "oman":
                return R.drawable.ic_flag_unitedarabemirates;
            default:
                return R.drawable.ic_flag_uknown;
        }
    }
    public void showSnackbar(View view, String message) {
        Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_SHORT);
        // Forces a right-to-left layout on the snackbar whatever the device locale.
        snackbar.getView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        snackbar.show();
    }
}
