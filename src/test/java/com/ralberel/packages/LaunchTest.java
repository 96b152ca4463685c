package com.ralberel.packages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.ralberel.packages.activity.ActivityMain;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void setUp() throws Exception {
        AppDriver.resetState();
    }

    @Test
    public void launcherReachesMainScreenWithShippedData() throws Exception {
        ActivityMain main = AppDriver.launchToMain().get();

        assertEquals("Home", main.getSupportActionBar().getTitle().toString());
        RecyclerView drawer = main.findViewById(R.id.fragment_drawer);
        assertTrue(drawer.getAdapter().getItemCount() > 5);
        RecyclerView cards = main.findViewById(R.id.recycleView);
        AppDriver.idleUntil("the first screen's cards", () -> cards.getAdapter() != null && cards.getChildCount() > 0);
        TextView title = cards.getChildAt(0).findViewById(R.id.textViewTitle);
        assertEquals("Starter pack", title.getText().toString());
    }
}
