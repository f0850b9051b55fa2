package com.lw.flashlightgalleryvault;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

// The open-source libraries the app uses and their licences (settings' open-source row).
public class LicencesActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_licences);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView licencesText = findViewById(R.id.tvLicences);
        // Entries are separated by a blank line. Nothing here reads the build, so adding or
        // dropping a dependency means editing this text by hand.
        licencesText.setText("AndroidX AppCompat, RecyclerView, ViewPager, Core\n"
                + "Copyright The Android Open Source Project\n"
                + "Apache License, Version 2.0\n"
                + "https://www.apache.org/licenses/LICENSE-2.0\n\n"
                + "Glide 3.7.0\n"
                + "Copyright 2014 Google, Inc. All rights reserved.\n"
                + "BSD License; parts under the MIT License and the Apache License, Version 2.0\n"
                + "https://github.com/bumptech/glide/blob/master/LICENSE\n\n"
                + "Apache Commons IO\n"
                + "Copyright The Apache Software Foundation\n"
                + "Apache License, Version 2.0\n"
                + "https://www.apache.org/licenses/LICENSE-2.0\n");
    }
}
