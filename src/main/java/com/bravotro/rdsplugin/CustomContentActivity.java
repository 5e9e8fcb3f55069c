/*
 * A bare activity that the router opens as the contacts screen. It runs the base onCreate and then
 * inflates the activity_custom_content layout.
 */
package com.bravotro.rdsplugin;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

public class CustomContentActivity extends AppCompatActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_custom_content);
    }
}
