// Stand-in for the OMID SDK's partner: holds its name and version.
package com.iab.omid.library.appodeal.adsession;

public class Partner {
    public final String name;
    public final String version;

    private Partner(String name, String version) {
        this.name = name;
        this.version = version;
    }

    public static Partner createPartner(String name, String version) {
        return new Partner(name, version);
    }
}
