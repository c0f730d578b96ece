// Plain stand-in for the maker's consent service (not served, no server here): it answers at once.
package com.medio.compliance;

import android.app.Activity;

public class UserAgeAndConsentManager {

    public enum AgeMode { UNKNOWN }

    public interface ConsentListener {
        void onConsentFinished();
    }

    public UserAgeAndConsentManager(Activity activity, AgeMode ageMode, ConsentListener listener) {
        listener.onConsentFinished();
    }
}
