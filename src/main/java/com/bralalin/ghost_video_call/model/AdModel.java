/*
 * Plain holder with public fields and no logic; since each field's name is its key, renaming one
 * breaks the match with the config and with the stored preferences.
 */
package com.bralalin.ghost_video_call.model;

/**
 * The "data" object of the remote config: ad switches (1 on, 0 off), the native-ad row gap, which
 * network's interstitial goes first ("facebook" or "admob"), the ad unit ids and the games link.
 * Field names are the JSON keys and the preference keys that PrefsHelper stores them under.
 */
public class AdModel {

    public int isfbEnable;
    public int isAdmobEnable;
    public int AdGap;
    public String priority;
    public String fbBanner;
    public String fbInterstitial;
    public String admobBanner;
    public String admobInterstitial;
    public String admobNative;
    public String playGames;
}
