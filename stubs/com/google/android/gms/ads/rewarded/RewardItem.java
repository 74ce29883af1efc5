// Stand-in for Google Mobile Ads' RewardItem (ad service, not served here): the reward that a
// shown rewarded ad hands over.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
