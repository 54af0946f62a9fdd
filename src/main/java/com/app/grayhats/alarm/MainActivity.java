package com.app.grayhats.alarm;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.app.grayhats.R;

// the switch schedules' own screen: MainFragment in its layout, which it finishes to go back
public final class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }
}
