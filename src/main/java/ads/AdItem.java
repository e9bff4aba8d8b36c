/*
 * Plain data holder for one promoted app: its name, icon, links, a local icon path and a version
 * number, all as public fields.
 */
package ads;

/**
 * One app in the exit screen's cross-promotion list (an entry of ads.json).
 */
public class AdItem {
    public String appName;
    public String appIcon;
    public String appLink;
    public String shortLink;
    /**
     * Path of the icon saved on the device; empty when there is none.
     */
    public String localUrl;
    public int version;
}
