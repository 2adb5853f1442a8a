// Stand-in for the ad SDK's ad request (the ad SDK is not rebuilt here): it carries nothing.
package com.google.android.gms.ads;

public class AdRequest {
}
