// Stand-in for com.google.android.gms.ads.initialization.InitializationStatus (AdMob): the state passed when
// initialization completes.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
