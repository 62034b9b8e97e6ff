// Stand-in for the SDK's list of regions: only the region the app uses.
package com.amazonaws.regions;

public enum Regions {
    US_EAST_1("us-east-1");

    private final String name;

    Regions(String name) {
        this.name = name;
    }

    /**
     * The region's name, e.g. "us-east-1", which also starts each identity id.
     */
    public String getName() {
        return name;
    }
}
