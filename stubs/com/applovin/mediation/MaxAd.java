// Stand-in for AppLovin MAX's ad object, which the real SDK gets from its ad servers. The public
// static fields are the network's answers; only tests set them.
package com.applovin.mediation;

public class MaxAd {
    public static boolean fill = true;
    public static boolean watchedToEnd = true;
    public static String networkName = "AppLovin";
    public static double revenue = 0.002;

    private final String adUnitId;
    private final String network = networkName;
    private final double value = revenue;

    public MaxAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }
    public String getAdUnitId() { return adUnitId; }
    public String getNetworkName() { return network; }
    public double getRevenue() { return value; }
    public String getPlacement() { return null; }
    public String getNetworkPlacement() { return network + "_" + adUnitId; }
}
