package com.lw.flashlightgalleryvault.torch;

// Told by TorchManager each time the switch is tapped.
public interface TorchStateListener {
    void onTorchToggled(boolean state);
}
