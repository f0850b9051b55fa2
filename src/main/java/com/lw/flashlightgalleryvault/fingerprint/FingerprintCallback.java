/*
 * FingerprintHelper reports success, cancel, errors, an unusable sensor or no enrolled finger, and
 * sensor hints each through one method.
 */
package com.lw.flashlightgalleryvault.fingerprint;

import android.hardware.fingerprint.FingerprintManager;

// What FingerprintHelper reports from the sensor.
public interface FingerprintCallback {
    void onFingerprintAuthenticated(FingerprintManager.CryptoObject cryptoObject);

    void onFingerprintDismissed();

    void onFingerprintError(int errorCode, String errorString);

    void onFingerprintDisabled();

    void onFingerprintRetry();
}
