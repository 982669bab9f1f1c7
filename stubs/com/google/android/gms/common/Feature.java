package com.google.android.gms.common;

// Stand-in for the Play services API feature: a name and a version.
public class Feature {
    /**
     * Public fields here, while the Play services Feature keeps them private behind getName() and
     * getVersion().
     */
    public final String name;
    public final long version;

    public Feature(String name, long version) {
        this.name = name;
        this.version = version;
    }
}
