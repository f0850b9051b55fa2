package com.lw.flashlightgalleryvault.torch;

import android.app.Activity;
import android.view.View;

import com.lw.flashlightgalleryvault.R;

// The torch switch of the torch screen: a tap on layoutSlider flips the state and tells the listener.
public class TorchManager implements View.OnClickListener {

    private TorchStateListener listener;
    private boolean torchOn = false;

    public TorchManager(Activity activity) {
        activity.findViewById(R.id.layoutSlider).setOnClickListener(this);
    }

    public void setListener(TorchStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        torchOn = !torchOn;
        if (listener != null) {
            listener.onTorchToggled(torchOn);
        }
    }
}
