/*
 * Hosts the main screen: a row of tab buttons that swap fragments inside fragment_container, plus
 * a remote-config version gate. onCreate wires each tab to a fragment transaction and uses
 * selectTab to restyle the buttons. updateTabVisibility runs at creation and on every resume and
 * hides tabs that do not apply. Back presses and activity results are offered only to
 * BaseFragments whose views sit inside the container, which isDescendantOf decides.
 * checkAppVersion runs at start and again after a remote-config fetch completes, and it shows a
 * blocking update dialog when the required minimum exceeds 80.
 */
package com.sydarix.dingultube;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.player.ui.BaseActivity;
import app.search.ui.HistoryFragment;
import app.search.ui.HomeFragment;
import app.search.ui.LocalMediaFragment;
import app.search.ui.WebSearchFragment;
import app.store.WatchHistoryStore;
import app.ui.BaseFragment;

import b.f.a.a.n.c_2;
import b.f.a.a.n.h_2;
import b.f.d.d_2;
import b.f.d.w.e_2;
import b.f.d.w.l;
import b.f.d.w.n.j;

import java.util.List;
import java.util.Locale;

public class MainActivity extends BaseActivity {

    /**
     * These are the tabs that selectTab restyles. Each id must exist in main_activity, because
     * selectTab uses the found views without a null check.
     */
    public static final int[] buttonContainerIds = new int[]{
            R.id.home_button_container,
            R.id.youtube_button_container,
            R.id.local_button_container,
            R.id.history_button_container,
            R.id.naver_cafe_button_container,
    };

    private static final String REMOTE_CONFIG_VERSION_KEY = "supported_app_min_version";

    public e_2 remoteConfig;

    /**
     * A static entry point, so the completion listener inside onCreate can rerun the check on this
     * activity.
     */
    public static boolean checkAppVersionFor(final MainActivity activity) {
        return activity.checkAppVersion();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        boolean handled = false;
        View content = findViewById(R.id.fragment_container);
        // Fragments outside the container, or with no view yet, are skipped, since isDescendantOf
        // gives false for them. The first fragment that returns true ends the loop.
        for (Object fragment : fragments) {
            if (!(fragment instanceof BaseFragment)) continue;
            if (isDescendantOf(((BaseFragment) fragment).getView(), content)) {
                handled = ((BaseFragment) fragment).handleActivityResult(requestCode, resultCode, data);
            }
            if (handled) {
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Same routing as onActivityResult. When no fragment inside the container consumes back,
        // the call falls through to the default Back.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        View content = findViewById(R.id.fragment_container);
        boolean handled = false;
        for (Object fragment : fragments) {
            if (!(fragment instanceof BaseFragment)) continue;
            if (isDescendantOf(((BaseFragment) fragment).getView(), content)) {
                handled = ((BaseFragment) fragment).onBackPressed();
            }
            if (handled) {
                break;
            }
        }
        if (!handled) {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        d_2 firebaseApp = d_2.e();
        firebaseApp.a();
        this.remoteConfig = firebaseApp.d_4.a(l.class).a("firebase");

        setContentView(R.layout.main_activity);

        // This runs only on first creation. After a recreation the fragment manager restores the
        // shown fragment, and replacing it here would throw that state away.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_container, new HomeFragment());
            transaction.commit();
        }

        // The fetch starts only if the values already held pass the check. When they fail, the
        // update dialog is up and nothing more is fetched.
        if (checkAppVersion()) {
            // fetch the remote config and check the version again once it is activated
            e_2 config = this.remoteConfig;
            j fetcher = config.f;
            long minimumFetchInterval = fetcher.h.a.getLong("minimum_fetch_interval_in_seconds", j.j);
            // When the developer-mode flag is stored as true, the expiration is 0, so the fetch is
            // not held back by the interval. Otherwise the code uses the stored minimum interval,
            // or the default given here when none is stored.
            long expirationInSeconds = fetcher.h.a.getBoolean("is_developer_mode_enabled", false) ? 0L : minimumFetchInterval;
            fetcher.f.b().b(fetcher.c, (given) -> j.a(fetcher, expirationInSeconds, given))
                    .a(b.f.d.w.d_2.a)
                    .a(config.b, new b.f.d.w.b_2(config))
                    .a(this, new c_2<Boolean>() {
                        @Override
                        public void a(h_2<Boolean> task) {
                            // Reruns the check against the values as they stand after the fetch,
                            // so a raised minimum shows the update dialog in this same session.
                            if (task.d()) {
                                checkAppVersionFor(MainActivity.this);
                            }
                        }
                    });
        }

        // Home is highlighted at start to match the HomeFragment placed above.
        selectTab(R.id.home_button_container);

        findViewById(R.id.home_button_container).setOnClickListener((view) -> {
            selectTab(R.id.home_button_container);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_container, new HomeFragment());
            transaction.commit();
        });

        findViewById(R.id.history_button_container).setOnClickListener((view) -> {
            selectTab(R.id.history_button_container);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_container, new HistoryFragment());
            transaction.commit();
        });

        findViewById(R.id.naver_cafe_button_container).setOnClickListener(v -> {
            // Leaves the app for an external page and keeps the current tab highlighted. The
            // button is shown only under a Korean default locale.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://community.example/cafe")));
        });

        findViewById(R.id.local_button_container).setOnClickListener(v -> {
            String[] permissions = new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
            };
            // granted becomes false as soon as any listed permission is missing. Request code 102
            // is the one onRequestPermissionsResult waits for.
            boolean granted = true;
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(MainActivity.this, permission) != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
            if (granted) {
                showLocalFragment();
            } else {
                ActivityCompat.requestPermissions(MainActivity.this, permissions, 102);
            }
        });

        findViewById(R.id.youtube_button_container).setOnClickListener(v -> {
            selectTab(R.id.youtube_button_container);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_container, WebSearchFragment.newInstance(
                    Uri.parse("https://accounts.google.com/signin/v2/identifier?service=youtube&uilel=3&passive=true&continue=https%3A%2F%2Fwww.youtube.com%2Fsignin%3Faction_handle_signin%3Dtrue%26app%3Ddesktop%26hl%3Den%26next%3Dhttps%253A%252F%252Fwww.youtube.com%252F&ec=65620&flowName=GlifWebSignIn&flowEntry=ServiceLogin"),
                    "Youtube Home",
                    false,
                    false,
                    false));
            transaction.commit();
        });
        // onResume repeats this, so the history tab appears once PlayerActivity has recorded a
        // watch while it was on top.
        updateTabVisibility();
    }

    public final boolean checkAppVersion() {
        b.f.d.w.n.k configValues = remoteConfig.g;
        // The active value wins, then the default value, then 0 with a warning, so a missing key
        // never blocks the app.
        Long activeValue = b.f.d.w.n.k.a(configValues.a, REMOTE_CONFIG_VERSION_KEY);
        long minimumSupportedVersion;
        if (activeValue != null) {
            minimumSupportedVersion = activeValue;
        } else {
            Long defaultValue = b.f.d.w.n.k.a(configValues.b, REMOTE_CONFIG_VERSION_KEY);
            if (defaultValue != null) {
                minimumSupportedVersion = defaultValue;
            } else {
                Log.w("FirebaseRemoteConfig",
                        String.format("No value of type '%s' exists for parameter key '%s'.", "Long",
                                REMOTE_CONFIG_VERSION_KEY));
                minimumSupportedVersion = 0L;
            }
        }
        // For example, a minimum of 81 shows the dialog and returns false. A minimum of 80, or 0
        // when the key is missing, returns true.
        if (80L < minimumSupportedVersion) {
            // not supported. redirect user to play store
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.update_request);
            // The dialog cannot be dismissed. OK finishes this activity and opens the store page
            // for this package name.
            builder.setCancelable(false);
            builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
                finish();
                Intent intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                startActivity(intent1);
            });

            builder.show();
            return false;
        }
        return true;
    }

    /**
     * Reached from the local tab when storage reading is already granted, or from
     * onRequestPermissionsResult after the grant.
     */
    public final void showLocalFragment() {
        selectTab(R.id.local_button_container);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, new LocalMediaFragment());
        transaction.commit();
    }

    public final void updateTabVisibility() {
        if (WatchHistoryStore.getInstance(this).history.isEmpty()) {
            findViewById(R.id.history_button_container).setVisibility(View.GONE);
        } else {
            findViewById(R.id.history_button_container).setVisibility(View.VISIBLE);
        }
        if ("ko".equalsIgnoreCase(Locale.getDefault().getLanguage())) {
            findViewById(R.id.naver_cafe_button_container).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.naver_cafe_button_container).setVisibility(View.GONE);
        }
        findViewById(R.id.tab_container).setVisibility(View.VISIBLE);
    }

    /**
     * Restyles every tab in buttonContainerIds. The matching tab gets full-opacity text and a
     * selected tint, and the YouTube tab uses its own icon_youtube color instead. All other tabs
     * get half-opacity text and the unselected tint. An id that is not in the array leaves every
     * tab unselected.
     */
    public final void selectTab(int buttonContainerId) {
        for (int id : buttonContainerIds) {
            if (id == buttonContainerId) {
                ViewGroup container = findViewById(id);
                boolean youtubeTab = id == R.id.youtube_button_container;
                // Only direct children are styled, so an icon or label nested deeper keeps its old
                // look.
                for (int i = 0; i < container.getChildCount(); i++) {
                    View child = container.getChildAt(i);
                    if (child instanceof ImageView) {
                        ImageView imageView = (ImageView) child;
                        if (youtubeTab) {
                            int colorResId = R.color.icon_youtube;
                            ImageViewCompat.setImageTintList(imageView, getResources().getColorStateList(colorResId));
                        } else {
                            setIconTint(imageView, true);
                        }
                    }
                    if (child instanceof TextView) {
                        child.setAlpha(1.f);
                    }
                }
            } else {
                ViewGroup container = findViewById(id);
                for (int i = 0; i < container.getChildCount(); i++) {
                    View child = container.getChildAt(i);
                    if (child instanceof ImageView) {
                        setIconTint((ImageView) child, false);
                    }
                    if (child instanceof TextView) {
                        child.setAlpha(.5f);
                    }
                }
            }
        }
    }

    public final void setIconTint(ImageView imageView, boolean selected) {
        int colorResId = selected ? R.color.icon_selected : R.color.icon_unselected;
        ImageViewCompat.setImageTintList(imageView, getResources().getColorStateList(colorResId));
    }

    /**
     * Walks up the parent chain and is true only for a strict ancestor. A null or detached
     * view gives false, and so does passing the same view twice.
     */
    public final boolean isDescendantOf(View view, View ancestor) {
        // The walk stops at a parent that is not a View, such as the root of the window, so it
        // always ends at the top of the hierarchy.
        if (view != null && view.getParent() != null && view.getParent() instanceof View) {
            if (view.getParent() == ancestor) {
                return true;
            } else {
                return isDescendantOf((View) view.getParent(), ancestor);
            }
        } else {
            return false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 102) {
            // Only the first result is read, since one permission is requested. An empty array, as
            // when the request is cancelled, counts as a refusal and shows the toast.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showLocalFragment();
            } else {
                Toast.makeText(this, R.string.play_local_permission_declined, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes tab visibility on return, for example from a player that added a history
        // entry.
        updateTabVisibility();
    }
}
