/*
 * Keeps the most useful location fix seen so far in a static field shared by every instance. On
 * each update the stored fix is replaced when there is none yet, or when the new fix is more than
 * two minutes newer, or when it passes an accuracy and provider test. The provider callbacks only
 * null-check their arguments.
 */
package app.dialog;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import kotlin.jvm.internal.Intrinsics;

public final class BestLocationListener implements LocationListener {
	private static final long TWO_MINUTES = 120000L;
	public static Location bestLocation;

	@Override
	public final void onLocationChanged(Location location) {
		Intrinsics.checkNotNullParameter(location, "location");
		// The local int bestLocation acts as a flag, where 1 replaces the stored fix and 0 keeps
		// it. It starts at 1, so with no stored fix the new one is always kept.
		int bestLocation = 1;
		Location bestLocation2 = BestLocationListener.bestLocation;
		if (bestLocation2 != null) {
			long timeDelta = location.getTime() - bestLocation2.getTime();
			boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
			boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
			boolean isNewer = timeDelta > 0L;

			if (isSignificantlyNewer)
				bestLocation = 1;
			else if (isSignificantlyOlder)
				bestLocation = 0;
			else {
				// Lower accuracy values are better. For example, a new fix at 30 against an old
				// one at 10 gives a delta of 20, so a newer fix within two minutes wins only if it
				// comes from the same provider, because 20 does not exceed 200.
				int accuracyDelta = (int)(location.getAccuracy() - bestLocation2.getAccuracy());
				boolean isLessAccurate = accuracyDelta > 0;
				boolean isMoreAccurate = accuracyDelta < 0;
				boolean isSignificantlyLessAccurate = accuracyDelta > 200;

				String provider = location.getProvider();
				String lastProvider = bestLocation2.getProvider();
				boolean isFromSameProvider = (provider == null ? lastProvider == null : Intrinsics.areEqual(provider, lastProvider));

				if (isMoreAccurate || isNewer && !isLessAccurate || isNewer && !isSignificantlyLessAccurate && isFromSameProvider)
					bestLocation = 1; 
				else
					bestLocation = 0; 
			}
		}
		if (bestLocation != 0)
			BestLocationListener.bestLocation = location;
	}

	@Override
	public final void onProviderDisabled(String provider) {
		Intrinsics.checkNotNullParameter(provider, "provider");
	}
  
	@Override
	public final void onProviderEnabled(String provider) {
		Intrinsics.checkNotNullParameter(provider, "provider");
	}

	@Override
	public final void onStatusChanged(String provider, int status, Bundle extras) {
	}
}
