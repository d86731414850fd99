/*
 * Both pages are in one layout, and showPage toggles which one is visible. The next and continue
 * buttons mark their StartupCheck complete and call showNext, while btn_allow only opens the
 * notification-listener settings and marks nothing. Purchase results come back through
 * onActivityResult to the billing processor.
 */
package braranex.instasaver.StartupScreens;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import braranex.fastsave.videodownloader.R;
import braranex.instasaver.MainActivity;
import braranex.instasaver.billing.BillingHelper;

/**
 * Page 1 explains the chats kept from notifications, page 2 offers the ad-free purchase. It opens on
 * the first incomplete page (page 1 when opened from the drawer) and leaves for MainActivity once
 * both are complete.
 */
public class StartupScreens extends AppCompatActivity {
    private final ChatStartupCheck chatCheck = new ChatStartupCheck();
    private final PurchaseStartupCheck purchaseCheck = new PurchaseStartupCheck();
    private BillingHelper billingHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_startup_screens);
        billingHelper = new BillingHelper(this);
        findViewById(R.id.btn_allow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The catch turns a missing settings screen, or any other failure to start it,
                    // into a toast.
                    startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
                } catch (Exception e) {
                    Toast.makeText(StartupScreens.this, "Something went wrong", Toast.LENGTH_SHORT).show();
                }
            }
        });
        findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chatCheck.setCompleted(StartupScreens.this);
                showNext();
            }
        });
        findViewById(R.id.btn_buy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Buying does not complete the page; only btn_continue does.
                billingHelper.purchase();
            }
        });
        findViewById(R.id.btn_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                purchaseCheck.setCompleted(StartupScreens.this);
                showNext();
            }
        });
        // Example: with the chat step complete, the purchase step incomplete and no drawer extra,
        // showNext shows page 2; with both complete, it starts MainActivity and finishes.
        if (getIntent().hasExtra("From_Main_Activity") || !chatCheck.isCompleted(this)) {
            showPage(1);
        } else {
            showNext();
        }
    }

    private void showPage(int page) {
        findViewById(R.id.page_chat).setVisibility(page == 1 ? View.VISIBLE : View.GONE);
        findViewById(R.id.page_purchase).setVisibility(page == 2 ? View.VISIBLE : View.GONE);
    }

    /** Page 2 while the purchase step is incomplete, else the main screen. */
    private void showNext() {
        if (!purchaseCheck.isCompleted(this)) {
            showPage(2);
        } else {
            startActivity(new Intent(this, MainActivity.class));
            // Finishing removes this screen, so back from MainActivity does not return here.
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing processor handles its own request codes, and any code it does not claim gets
        // the default handling.
        if (!billingHelper.getBillingProcessor().handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
