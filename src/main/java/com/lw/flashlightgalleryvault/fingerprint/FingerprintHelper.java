/*
 * Wraps FingerprintManager for one FingerprintCallback. startAuth checks for hardware and enrolled
 * fingers, starts a scan, and turns the system callbacks into callback methods. stopAuth cancels
 * that scan through the CancellationSignal kept between the two calls. An unmatched finger becomes
 * onFingerprintError with ERROR_NOT_RECOGNIZED, a cancel becomes onFingerprintDismissed, and help
 * messages become onFingerprintRetry.
 */
package com.lw.flashlightgalleryvault.fingerprint;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;

// Listens to the fingerprint sensor through FingerprintManager and reports to a FingerprintCallback.
@TargetApi(Build.VERSION_CODES.M)
public class FingerprintHelper {

    // error code LoginActivity reads as "finger not recognised"
    public static final int ERROR_NOT_RECOGNIZED = 456;

    private final FingerprintManager fingerprintManager;
    private final FingerprintCallback callback;
    private CancellationSignal cancellationSignal;

    private FingerprintHelper(Context context, FingerprintCallback callback) {
        this.fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
        this.callback = callback;
    }

    public static FingerprintHelper newInstance(Context context, FingerprintCallback callback) {
        return new FingerprintHelper(context, callback);
    }

    /**
     * Like newInstance, this builds a fresh helper on each call, and no instance is kept.
     */
    public static FingerprintHelper getInstance(Context context, FingerprintCallback callback) {
        return new FingerprintHelper(context, callback);
    }

    public boolean isFingerprintRegistered(Context context) {
        // Checks through the context passed in, not the one the helper was built with.
        FingerprintManager manager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
        return manager != null && manager.isHardwareDetected() && manager.hasEnrolledFingerprints();
    }

    public void startAuth() {
        if (fingerprintManager == null || !fingerprintManager.isHardwareDetected() || !fingerprintManager.hasEnrolledFingerprints()) {
            callback.onFingerprintDisabled();
            return;
        }
        // A new signal is made for each scan, so stopAuth cancels only the latest one.
        cancellationSignal = new CancellationSignal();
        // No CryptoObject is passed, with flags 0 and no handler, so the scan only checks the
        // finger and does not unlock any key.
        fingerprintManager.authenticate(null, cancellationSignal, 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                callback.onFingerprintAuthenticated(result.getCryptoObject());
            }

            @Override
            public void onAuthenticationFailed() {
                // A finger was read but not matched. The scan keeps running, so this can be
                // reported more than once.
                callback.onFingerprintError(ERROR_NOT_RECOGNIZED, "Fingerprint not recognized");
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                if (errorCode == FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
                    callback.onFingerprintDismissed();
                } else {
                    callback.onFingerprintError(errorCode, String.valueOf(errString));
                }
            }

            @Override
            public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                callback.onFingerprintRetry();
            }
        }, null);
    }

    public void stopAuth() {
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            // Cleared so that a second stopAuth, or one made before any startAuth, does nothing.
            cancellationSignal = null;
        }
    }
}
