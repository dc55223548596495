/* Stand-in for the mediation host's ad request settings (not the real host). */
package com.galribex.util.obj;

public class Ration {
    /** The network's app id. */
    public String key;
    /** The network's placement id. */
    public String key2;
    /** The host's ad key. */
    public String suffixKey;

    public Ration(String key, String key2, String suffixKey) {
        this.key = key;
        this.key2 = key2;
        this.suffixKey = suffixKey;
    }
}
