/*
 * Acts as the app's main screen once both startup checks report completion; otherwise it finishes
 * at once and opens the startup screens. On the main path it wires the navigation drawer and
 * toolbar buttons, reads purchase state, loads the banner, builds the image and video tabs, and
 * asks for overlay permission before starting the clipboard service. Three broadcast receivers
 * keep the screen current. Download completion refreshes both tabs, a files-updated broadcast
 * recomputes the empty-state guide, and a purchase broadcast hides the ad area. The receiver
 * fields are set only on the main path, so onDestroy unregisters whichever are non-null. Back
 * presses close the drawer, return to the first tab, or show the exit dialog prepared during init.
 */
package braranex.instasaver;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.Html;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.bumptech.glide.Glide;
import com.google.android.material.navigation.NavigationView;

import braranex.fastsave.videodownloader.R;
import braranex.instasaver.Activities.ChatsListActivity;
import braranex.instasaver.AdsHelper.AdManager;
import braranex.instasaver.Services.ClipBoardService;
import braranex.instasaver.StartupScreens.ChatStartupCheck;
import braranex.instasaver.StartupScreens.PurchaseStartupCheck;
import braranex.instasaver.StartupScreens.StartupScreens;
import braranex.instasaver.adapters.TabPagerAdapter;
import braranex.instasaver.billing.BillingHelper;
import braranex.instasaver.dialogs.PasteDialog;
import braranex.instasaver.helpers.AppInitializer;
import braranex.instasaver.helpers.ExitDialog;
import braranex.instasaver.helpers.HowToDialog;
import braranex.instasaver.fragments.ImagesFragment;
import braranex.instasaver.fragments.TabController;
import braranex.instasaver.fragments.VideosFragment;
import braranex.instasaver.trackers.ResumeTracker;
import braranex.instasaver.utils.DialogUtils;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Static so other components can read it without a reference to the activity; it is true from
     * onResume until onPause.
     */
    public static Boolean isActive = false;
    private AdManager adsManager;
    private BillingHelper billingHelper;
    private ViewPager viewPager;
    private VideosFragment videosTab;
    private ImagesFragment imagesTab;
    /**
     * Public so other code can reach it; it is assigned in setupNavigation and stays null on the
     * startup path.
     */
    public RelativeLayout hideLayout;

    private ExitDialog exitDialog;
    /** Registered on the main path and unregistered in onDestroy. */
    private BroadcastReceiver downloadReceiver;
    /**
     * Stays null when registerPurchaseReceiver gets a null context, which lets onDestroy skip
     * unregistering it.
     */
    private BroadcastReceiver purchaseReceiver;
    private BroadcastReceiver filesUpdatedReceiver;



    /**
     * Does nothing until setupViewPager has created both tabs, so it is harmless when called from
     * onResume or a broadcast before init. The guide shows only when both tabs are empty: with 0
     * images and 3 videos it is hidden, and with 0 and 0 it is shown.
     */
    private void updateHowToDialog() {
        if (imagesTab != null && videosTab != null) {
            View howToDialog = findViewById(R.id.how_to_dialog);
            // The guide is hidden unless the check below passes.
            int guideVisibility = View.GONE;

            if (imagesTab.getItemCount() <= 0 && videosTab.getItemCount() <= 0) {
                guideVisibility = View.VISIBLE;
                // The step images are loaded with Glide only on the visible branch, so a hidden
                // guide does no image work.
                ImageView iv_stp1 = howToDialog.findViewById(R.id.iv_step1);
                ImageView iv_stp2 = howToDialog.findViewById(R.id.iv_step2);
                ImageView iv_stp3 = howToDialog.findViewById(R.id.iv_step3);
                Glide.with(this).load(R.drawable.step_1).into(iv_stp1);
                Glide.with(this).load(R.drawable.step_2).into(iv_stp2);
                Glide.with(this).load(R.drawable.step_3).into(iv_stp3);
            }

            howToDialog.setVisibility(guideVisibility);
        }
    }

    /**
     * With isUpdate true it launches StartupScreens before finishing; with false it only finishes.
     * The single caller passes true.
     */
    private void finishToStartup(final Activity activity, boolean isUpdate) {
        if (isUpdate)
            activity.startActivity(new Intent(activity, StartupScreens.class));
        activity.finish();
    }

    /**
     * Wires the paste button and also registers the download-completion receiver. It is called
     * from setupViewPager after both tabs exist, because the receiver dereferences them.
     */
    private void setupPasteButton(final Context context) {
        findViewById(R.id.tv_paste).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                PasteDialog pasteDialog = new PasteDialog(context);
                pasteDialog.show();
                pasteDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialogInterface) {
                        // An interstitial is tried after each paste dialog closes, and only if the
                        // ad manager already has one loaded.
                        adsManager.showInterstitialIfLoaded();
                    }
                });
            }
        });
        // DownloadManager sends this for every finished download, not just this app's, so each one
        // refreshes both tabs.
        IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        context.registerReceiver(downloadReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                imagesTab.refresh();
                videosTab.refresh();
            }
        }, intentFilter);
    }

    /**
     * Persists the choice under the same file and key that updateNotificationIcon reads on resume.
     * It then swaps the icon at once, which needs notiImage from setupNotificationButton.
     */
    private void saveNotificationState(boolean state) {
        SharedPreferences.Editor editor = getSharedPreferences("snotibtn", MODE_PRIVATE).edit();
        editor.putBoolean("checked", state);
        editor.apply();
        notiImage.setImageDrawable(state ? getResources().getDrawable(R.drawable.svg_noti_active) : getResources().getDrawable(R.drawable.svg_noti_unactive));
    }

    /**
     * The custom purchase-check broadcast re-runs hideAdsIfPurchased, so a purchase made elsewhere
     * hides ads without a restart.
     */
    private void registerPurchaseReceiver(Context context) {
        if (context == null)
            return;
        context.registerReceiver(purchaseReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                hideAdsIfPurchased();
            }
        }, new IntentFilter("braranex.instasaver.purchasing_check"));
    }

    /**
     * Both checks must report completion to take the main path; if either fails, no setup runs and
     * all the fields stay null. setupNavigation comes first because it assigns notiImage and
     * hideLayout. setupPurchase creates billingHelper, which onActivityResult dereferences.
     */
    private void checkStartupAndInit() {
        boolean isStartup = true;

        if (new PurchaseStartupCheck().isCompleted(this) && new ChatStartupCheck().isCompleted(this))
            isStartup = false;

        if (isStartup)
            finishToStartup(this, true);
        else {
            setupNavigation();
            setupPurchase();
            setupAds();
            AppInitializer.init(this);
            setupViewPager();
            requestOverlayPermission();
            registerFilesUpdatedReceiver();
            showExitDialog();
        }
    }

    // Shows and immediately dismisses the exit dialog so it is ready for the back press.
    private void showExitDialog() {
        // The dialog is assigned before the try block, so onBackPressed still has an instance even
        // if show or dismiss throws and the failure is swallowed.
        exitDialog = new ExitDialog(this);
        try {
            exitDialog.show();
            exitDialog.dismiss();
        } catch (Exception exc) {
        }
    }

    /**
     * Each view is taken from activity_main, so it must run after setContentView in onCreate.
     */
    private void setupNavigation() {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        LinearLayout linearLayout = navigationView.getHeaderView(0).findViewById(R.id.ll_header);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // If no app can open the page, startActivity throws and the user sees a toast
                // instead of a crash.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://developer.example/"));
                try {
                    startActivity(intent);
                } catch (Exception exception) {
                    Toast.makeText(MainActivity.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                }
            }
        });
        final DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        RelativeLayout burgerLayout = findViewById(R.id.hamberg);
        RelativeLayout dotsLayout = findViewById(R.id.rl_dots);
        hideLayout = findViewById(R.id.hide_layout);

        // This must run before onResume, whose updateNotificationIcon uses the notiImage assigned
        // here.
        setupNotificationButton();

        dotsLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showPopupMenu(dotsLayout);
            }
        });

        burgerLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The drawer opens from the start edge; the same gravity is used to query and close
                // it elsewhere.
                drawerLayout.openDrawer(Gravity.START);
            }
        });

        // Opens the chat list as a new activity on top of this one, so back returns here.
        RelativeLayout chatLayout = findViewById(R.id.rl_chat);
        chatLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                Intent chatsListIntent = new Intent(MainActivity.this, ChatsListActivity.class);
                    startActivity(chatsListIntent);
            }
        });
    }

    private void setupPurchase() {
        billingHelper = new BillingHelper(this);
        registerPurchaseReceiver(this);
        hideAdsIfPurchased();
        SharedPreferences.Editor editor = getSharedPreferences("Check_Info_Startup", MODE_PRIVATE).edit();
        editor.putInt("Count", 1);
        editor.apply();
    }

    private void setupAds() {
        adsManager = new AdManager(this);
        adsManager.loadBanner(findViewById(R.id.rl_ad_view));
    }

    private void setupViewPager() {
        imagesTab = new ImagesFragment();
        videosTab = new VideosFragment();

        TabPagerAdapter adapter = new TabPagerAdapter(this, getSupportFragmentManager(), imagesTab, videosTab);
        viewPager = findViewById(R.id.view_pager);

        viewPager.setAdapter(adapter);
        new TabController(this).setViewPager(viewPager);
        setupPasteButton(this);
    }

    /**
     * Looks up the icon and its tap area, shows the stored state, then sets up a dialog whose two
     * buttons call saveNotificationState with true or false.
     */
    private void setupNotificationButton() {
        notiImage = findViewById(R.id.img_noti);
        View notiLayout = findViewById(R.id.rl_noti);

        updateNotificationIcon();

        notiLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Material alert theme exists only from API 21, so older devices fall back to
                // the default dialog theme.
                AlertDialog.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                        ? new AlertDialog.Builder(MainActivity.this, android.R.style.Theme_Material_Light_Dialog_Alert)
                        : new AlertDialog.Builder(MainActivity.this);
                // The coloured title is built from an HTML font tag and rendered through
                // Html.fromHtml.
                builder.setTitle(Html.fromHtml("<font color='" + "#6c63ff" + "'>" + "Notification Settings" + "</font>"))
                        .setMessage("You can turn on off " + getString(R.string.app_name) + " chat notifications!")
                        .setPositiveButton("Turn On", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                saveNotificationState(true);
                            }
                        }).setNegativeButton("Turn Off", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        saveNotificationState(false);
                    }
                });
                final AlertDialog dialog = builder.create();
                dialog.show();
                // getButton is used after show() because the buttons exist only once the dialog is
                // shown.
                Button dialogNegButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                // Both buttons are recoloured after creation, so the theme's default button colour
                // is overridden.
                dialogNegButton.setTextColor(getResources().getColor(R.color.colorPurple));
                Button dialogPosButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                dialogPosButton.setTextColor(getResources().getColor(R.color.colorPurple));
            }
        });
    }

    private void updateNotificationIcon() {
        SharedPreferences preferences = getSharedPreferences("snotibtn", MODE_PRIVATE);
        // A missing preference reads as true, so the active icon shows until the user picks Turn
        // Off.
        boolean mute = preferences.getBoolean("checked", true);
        notiImage.setImageDrawable(mute ? getResources().getDrawable(R.drawable.svg_noti_active)
                : getResources().getDrawable(R.drawable.svg_noti_unactive));
    }

    private void showHowTo() {
        // A new dialog is built on every call; none is kept between calls.
        HowToDialog howToDialog = new HowToDialog(this);
        howToDialog.show();
    }

    private void registerFilesUpdatedReceiver() {
        // This action is a custom app broadcast. Each time it arrives, the guide's visibility is
        // recomputed from the current item counts.
        IntentFilter intentFilter = new IntentFilter("braranex.instasaver.FILES_UPDATED");
        registerReceiver(filesUpdatedReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                updateHowToDialog();
            }
        }, intentFilter);
    }

    private ImageView notiImage;
    /**
     * An instance field, so it resets whenever the activity is recreated and the battery prompt
     * can appear again.
     */
    private boolean batteryPromptShown = false;

    public void showPopupMenu(RelativeLayout dotsLayout) {
        final PopupMenu popup = new PopupMenu(this, dotsLayout);
        popup.getMenuInflater().inflate(R.menu.menu_main, popup.getMenu());
        // The delete entry is looked up and hidden before the popup shows, so only the remaining
        // entries appear.
        final MenuItem item = popup.getMenu().findItem(R.id.nav_delete);

        item.setVisible(false);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @SuppressLint("StaticFieldLeak")
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.nav_delete:
                        AlertDialog.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                                ? new AlertDialog.Builder(MainActivity.this, android.R.style.Theme_Material_Light_Dialog_Alert)
                                : new AlertDialog.Builder(MainActivity.this);
                        builder.setTitle(Html.fromHtml("<font color='" + "#6c63ff" + "'>" + "Erase All?" + "</font>"))
                                .setMessage("Are you sure you want to erase all chat history?")
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The background work delegates to doErase, and the
                                        // main-thread completion delegates to onErased, which
                                        // shows the confirmation toast.
                                        new AsyncTask<Void, Void, Void>() {
                                            protected Void doErase(Void... params) {
                                                return null;
                                            }

                                            protected void onErased(Void v) {
                                                Toast.makeText(MainActivity.this, "All Chat Cleared", Toast.LENGTH_SHORT).show();
                                                super.onPostExecute(v);
                                            }

                                            @Override
                                            protected Void doInBackground(Void[] voids) {
                                                return doErase(voids);
                                            }

                                            @Override
                                            protected void onPostExecute(Void aVoid) {
                                                onErased(aVoid);
                                            }
                                        }.execute();
                                    }
                                }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        final AlertDialog dialog = builder.create();
                        dialog.show();
                        // These are set after show, and from then on only the Yes or No buttons
                        // close the dialog.
                        dialog.setCancelable(false);
                        dialog.setCanceledOnTouchOutside(false);
                        Button dialogNegButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                        dialogNegButton.setTextColor(getResources().getColor(R.color.colorPurple));
                        Button dialogPosButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                        dialogPosButton.setTextColor(getResources().getColor(R.color.colorPurple));
                        break;
                    // This is the last case, so the missing break falls through to nothing.
                    case R.id.nav_purchase:
                        DialogUtils.showPurchaseDialog(MainActivity.this);
                }
                return true;
            }
        });
        popup.show();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        Intent intent = null;
        int id = menuItem.getItemId();
        boolean isException = false;
        if (id == R.id.nav_rate) {
            // Builds the store listing from this app's own package name, so it follows the
            // installed build.
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
        } else if (id == R.id.nav_share) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT,  "https://play.google.com/store/apps/details?id=hexcoders.instasaver");
            intent.putExtra(Intent.EXTRA_SUBJECT, "Developed by Sam Example");
            try {
                intent = Intent.createChooser(intent, "Share");
            } catch (Exception exception) {
                isException = true;
            }
        } else if (id == R.id.nav_more) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=X-Coders"));
        } else if (id == R.id.nav_aboutus) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://developer.example/"));
        } else if (id == R.id.nav_startup) {
            // The extra marks that the startup screens were opened from here. This activity
            // finishes before the new one starts.
            Intent intentNew = new Intent(this, StartupScreens.class);
            intentNew.putExtra("From_Main_Activity", 1000);
            finish();
            startActivity(intentNew);
        } else if (id == R.id.nav_how_to) {
            showHowTo();
        } else if (id == R.id.nav_exit) {
            // This calls the superclass back behaviour directly and skips this class's drawer, tab
            // and exit-dialog handling.
            super.onBackPressed();
        }

        if (intent != null && !isException) {
            try {
                startActivity(intent);
            } catch (Exception exception) {
                isException = true;
            }
        }

        if (isException) {
            Toast.makeText(this, "Something went wrong", Toast.LENGTH_SHORT).show();
        }

        ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(Gravity.START);
        return true;
    }

    /**
     * On API 23 and above without overlay permission, a dialog sends the user to the settings
     * screen with request code 12; otherwise the clipboard service starts at once.
     * onActivityResult checks the permission again before starting the service.
     */
    public void requestOverlayPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            DialogUtils.showDialog(this, "Allow Overlay Permission!", "Give this permission from settings to show download dialog from background!", "Goto Settings", "", false, false, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getApplicationContext().getPackageName()));
                    startActivityForResult(intent, 12);
                }
            });
        } else {
            startService(new Intent(this, ClipBoardService.class));
        }
    }

    @SuppressLint("BatteryLife")
    public void requestBatteryExemption() {
        // Runs on every resume but opens the system prompt once per screen while the app is not
        // exempt, so declining it does not bring it back at once. onResume wraps it in try/catch
        // so a failed launch does not stop resuming.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !batteryPromptShown) {
            Intent intent = new Intent();
            String packageName = getPackageName();
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            if (powerManager != null && !powerManager.isIgnoringBatteryOptimizations(packageName)) {
                intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:" + packageName));
                batteryPromptShown = true;
                startActivity(intent);
            }
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        BillingProcessor processor = this.billingHelper.getBillingProcessor();
        // Code 12 is the overlay-settings return and is handled here. Every other code goes to the
        // billing processor first and reaches super only if the processor does not handle it.
        if (requestCode == 12) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.canDrawOverlays(this))
                    startService(new Intent(this, ClipBoardService.class));
            }
        } else if (processor != null && !processor.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Uses three steps: an open drawer is closed, a tab other than the first switches back to tab
     * 0, and on tab 0 the exit dialog is shown. This relies on viewPager and exitDialog, which are
     * set on the main path.
     */
    public void onBackPressed() {
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        }
        else if (viewPager.getCurrentItem() == 0) {
            exitDialog.show();
        } else {
            viewPager.setCurrentItem(0);
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // setContentView must come first, because every setup step finds its views in this layout.
        checkStartupAndInit();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The settings entry is consumed without further action; other items go to the superclass.
        return id == R.id.action_settings || super.onOptionsItemSelected(item);
    }

    protected void onPause() {
        // Cleared before super so the flag is false as soon as the screen starts leaving the
        // foreground.
        isActive = false;
        super.onPause();
    }

    protected void onDestroy() {
        // On the startup path none of the receivers was registered.
        if (downloadReceiver != null)
            unregisterReceiver(downloadReceiver);
        if (purchaseReceiver != null)
            unregisterReceiver(purchaseReceiver);
        if (filesUpdatedReceiver != null)
            unregisterReceiver(filesUpdatedReceiver);
        super.onDestroy();
    }

    /**
     * The battery request is wrapped in try/catch, so a failed launch does not stop the flag,
     * tracker and guide updates that follow. The guide is recomputed here because files may have
     * changed while the screen was paused.
     */
    protected void onResume() {
        updateNotificationIcon();
        try {
            requestBatteryExemption();
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        isActive = true;
        new ResumeTracker(this).update();
        updateHowToDialog();
        super.onResume();
    }

    /**
     * Only the exact stored value "Purchased" hides the banner container; a missing key reads as
     * an empty string and leaves it alone. The method never makes the container visible again.
     */
    public void hideAdsIfPurchased() {
        SharedPreferences sharedPreferences = getSharedPreferences("check_Purchased", MODE_PRIVATE);
        String purchaseValue = sharedPreferences.getString("Value", "");
        if (purchaseValue.equals("Purchased")) {
            findViewById(R.id.rl_ad_view).setVisibility(View.GONE);
        }
    }

}
