/*
 * Activity shell that only runs the base creation step and sets no layout or state of its own.
 */
package com.lorvevo.edgenotification.Applications;

import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;

public class ApplicationDetailActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
}
