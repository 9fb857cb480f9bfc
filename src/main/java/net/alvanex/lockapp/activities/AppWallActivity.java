/*
 * Shows an ad wall each time this screen resumes. onCreate only sets the layout. onResume builds a
 * property map, loads a wall into the layout's container, starts a second wall handler and then
 * finishes the activity. Because BackAppCompatActivity lists "AppWallActivity" by name, that
 * finish uses the hold-and-fade exit instead of the right slide.
 */
package net.alvanex.lockapp.activities;

import android.os.Bundle;
import android.widget.LinearLayout;

import com.mobvista.msdk.out.MvWallHandler;

import java.util.Map;

import net.alvanex.lockapp.R;

public class AppWallActivity extends BackAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_app_wall);

    }

    @Override
    protected void onResume() {
        super.onResume();
        showAppWall();
    }

    private void showAppWall() {
        // The same map is handed to both handlers below, so every colour entry put here applies to
        // each of them.
        Map<String, Object> properties = MvWallHandler.getWallProperties("YOUR_WALL_UNIT_ID");
        properties.put("wall_status_color", R.color.primary_color);
        properties.put("wall_navigation_color", android.R.color.black);
        properties.put("wall_title_background_color", R.color.primary_color);
        properties.put("wall_tab_line_background_id", android.R.color.white);
        properties.put("wall_tab_background_id", R.color.primary_color);

        MvWallHandler wallHandler = new MvWallHandler(properties, this, (LinearLayout) findViewById(R.id.layout_app_wall));
        wallHandler.load();

        MvWallHandler mvWallHandler = new MvWallHandler(properties, this);
        mvWallHandler.startWall();
        finish();
    }

    @Override
    protected String getScreenName() {
        return "App Wall Screen";
    }
}
