/*
 * Collects every launcher activity on the device, sorts it by label and hands it to
 * AppListAdapter. The adapter gets the favorites flag that picks the list, and this activity as
 * its selection listener. The up arrow just finishes the screen.
 */
package com.lorvevo.edgenotification.Applications;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvevo.edgenotification.R;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * The launcher apps with a switch each: the favorites, or the black list, as the opening intent
 * says.
 */
public class AppListActivity extends AppCompatActivity implements AppListAdapter.AppSelectionListener {

    public static final String EXTRA_FAVORITES = "favorites";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_list);
        // The extra defaults to true, so an intent without it opens the favorites list.
        boolean favorites = getIntent().getBooleanExtra(EXTRA_FAVORITES, true);
        // requireNonNull throws at once if the theme gives no action bar; the unguarded call on
        // the next line relies on that check.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(favorites ? R.string.favorite_apps : R.string.black_list);

        PackageManager packageManager = getPackageManager();
        // Matches one ResolveInfo per launcher activity, not per package, so an app with two
        // launcher entries yields two items.
        List<ResolveInfo> apps = packageManager.queryIntentActivities(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0);
        // Sorts in place by each entry's loaded label, so the order follows the names the user
        // sees.
        Collections.sort(apps, new ResolveInfo.DisplayNameComparator(packageManager));

        RecyclerView list = findViewById(R.id.app_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new AppListAdapter(this, apps, favorites, this));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
