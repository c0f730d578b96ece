// Plain stand-in for the billing service (no store can be reached here): nothing is ever
// purchased, so the premium features stay locked and the ads stay on.
package unnamed;

import android.app.Activity;

public class PremiumStatus {
    public boolean purchased = false;
    public boolean adsDisabled = false;

    /** A purchase flow: the store answers that nothing was bought. */
    public boolean purchase(Activity activity) {
        return false;
    }
}
