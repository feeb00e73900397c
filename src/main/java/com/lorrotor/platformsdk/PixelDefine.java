/*
 * Looks up event-tracking configurations by name in one lazily built registry that holds only the
 * CLIENT_INFO entry. Every other name, including the declared OPEN_APP and lifecycle constants,
 * gets the shared "pixel not found" configuration.
 */
package com.lorrotor.platformsdk;

import java.util.HashMap;

public class PixelDefine {

    /**
     * Keyed by PixelConfig.name.
     */
    private HashMap<String, PixelConfig> _pixel_cfg_dict;
    private PixelConfig _not_found_cfg;
    private static PixelDefine _instance;

    public final static String OPEN_APP = "OpenApp";

    public final static String REMARKETING = "Remarketing";

    public final static String CLIENT_INFO = "ClientInfo";

    public final static String OPEN_GAME_BY_NOTIFICATION = "openByFCM";

    public final static String Pixel_onCreate = "onCreate";
    public final static String Pixel_onStart = "onStart";
    public final static String Pixel_onResume = "onResume";
    public final static String Pixel_onPause = "onPause";
    public final static String Pixel_onStop = "onStop";
    public final static String Pixel_onDestroy = "onDestroy";
    public final static String Pixel_onWindowFocusChanged = "onWindowFocusChanged";

    public final static String Pixel_StartInstallApk = "StartInstallApk";

    private PixelDefine(){
        _pixel_cfg_dict = new HashMap<>();
        // The fallback carries CLIENT_INFO as its subtype like the real entry, so only name tells
        // the two apart; the same object is returned on every miss, so changes to its public
        // fields affect all later misses.
        _not_found_cfg = new PixelConfig("pixel not found", "Funnel", CLIENT_INFO, "");

        PixelConfig config = new PixelConfig(CLIENT_INFO, "Funnel", CLIENT_INFO, "");
        _pixel_cfg_dict.put(config.name, config);
    }

    /**
     * A null name is not a key, so it also gets the fallback.
     */
    private PixelConfig GetPixelConfig(String name){
        if (!_pixel_cfg_dict.containsKey(name)){
            return _not_found_cfg;
        }else{
            return _pixel_cfg_dict.get(name);
        }
    }

    /**
     * The registry is built on the first lookup and reused afterwards.
     */
    public static PixelConfig GetPixel(String name){
        if (_instance == null)
            _instance = new PixelDefine();
        return _instance.GetPixelConfig(name);
    }
    /**
     * Being an inner class, each instance keeps a reference to the PixelDefine that created it.
     */
    public class PixelConfig{
        public String name;
        public String eventType;
        public String eventSubType;
        public String eventAction;
        public String subId;
        public String source;

        /**
         * The four-argument form sets subId and source to empty strings.
         */
        public PixelConfig (String sub_name,String eve_type,String eve_sub_type,String eve_action){
            this(sub_name,eve_type,eve_sub_type,eve_action,"","");
        }
        public PixelConfig (String sub_name,String eve_type,String eve_sub_type,String eve_action,String s_subId,String s_source){
            this.name =  sub_name;
            this.eventType = eve_type;
            this.eventSubType = eve_sub_type;
            this.eventAction = eve_action;
            this.subId = s_subId;
            this.source = s_source;
        }
    }

}
