/*
 * Lets the user pick an age, a payment and a period on three horizontal wheels, and fills the
 * result views with the row that DBHelper finds for that combination. Each choice narrows the
 * next: a new age reloads the payments and drives payChange, which reloads the periods and drives
 * periodChange, so the cascade always runs age, then payment, then period. Push messages that
 * arrive in intent extras are shown as a dialog with tappable links. Static fields remember the
 * last shown message so it is not shown again. The recount button recalculates and posts the
 * selection to a backend with Volley; logout clears the credentials and returns to login.
 */
package com.fennetia.benefit.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.OnWheelChangedListener;
import antistatic.spinnerwheel.WheelHorizontalView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.fennetia.benefit.R;
import com.fennetia.benefit.adapters.BaseWheelAdapter;
import com.fennetia.benefit.database.DBHelper;
import com.fennetia.benefit.gcm.GcmHelper;
import com.fennetia.benefit.models.DataContentModel;
import com.fennetia.benefit.utilities.SPHelper;
import com.fennetia.benefit.widgets.SingleIntegerWidget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_main)
public class MainActivity extends Activity {

    /**
     * Static so they outlive a recreated activity; init compares incoming extras against them
     * before showing a dialog.
     */
    private static String lastMessageTimestamp = "";
    private static String lastMessage = "";
    @ViewById protected LinearLayout root;
    @ViewById protected Button recountBtn;
    @ViewById protected Button logoutBtn;
    @ViewById protected ImageView addAge;
    @ViewById protected ImageView minusAge;
    @ViewById protected ImageView addPay;
    @ViewById protected ImageView minusPay;
    @ViewById protected ImageView addPeriod;
    @ViewById protected ImageView minusPeriod;
    @ViewById protected WheelHorizontalView ageWheel;
    @ViewById protected WheelHorizontalView payWheel;
    @ViewById protected WheelHorizontalView periodWheel;
    @ViewById protected TextView simulatedValue;
    @ViewById protected TextView guarantedValue;
    @ViewById protected TextView NWValue;
    @ViewById protected TextView guaranteedIncomes;
    @ViewById protected TextView investmentIncomes;
    @ViewById protected TextView otherReasonsValue;
    @ViewById protected TextView loggedUserValueTV;
    private ArrayList<Integer> ageItems;
    private ArrayList<Integer> payItems;
    private ArrayList<Integer> periodItems;
    private BaseWheelAdapter<Integer> ageAdapter;
    private BaseWheelAdapter<Integer> payAdapter;
    private BaseWheelAdapter<Integer> periodAdapter;
    /**
     * Holds the current age, payment and period from the wheels, and recount passes it to DBHelper
     * as the lookup key.
     */
    private DataContentModel dataContent = new DataContentModel();
    /**
     * Set by onNewIntent after it has shown a message, so the next init skips its own extras check
     * once and then resets the flag.
     */
    private boolean newIntent = false;
    /**
     * Created lazily by sendStats and stopped in onDestroy.
     */
    private RequestQueue queue;

    /**
     * Records the new age, highlights it, then rebuilds the payment list for that age and calls
     * payChange directly so the periods and highlights follow.
     */
    private OnWheelChangedListener ageChange = new OnWheelChangedListener() {
        @Override
        public void onChanged(AbstractWheel wheel, int oldValue, final int newValue) {
            dataContent.age = ageAdapter.getItem(newValue);
            ageAdapter.setSelectedValue(dataContent.age);
            // Posted so the highlight runs after the wheel has laid out its item views.
            ageWheel.post(new Runnable() {
                @Override
                public void run() {
                    changeSelection(ageWheel.getItemsLayout(), dataContent.age);
                }
            });

            payItems.clear();
            payItems.addAll(DBHelper.getHelper(MainActivity.this).getAllPossiblePayments(dataContent.age));
            payWheel.invalidateItemsLayout(true);

            // A payment not offered for the new age falls back to the last entry. For example, 250
            // missing from [100, 150, 200] selects 200 at index 2. The oldValue of -1 from indexOf
            // is not read by the listener.
            if(!payItems.contains(dataContent.payment)) {
                payChange.onChanged(payWheel, payItems.indexOf(dataContent.payment), payItems.size() - 1);
                payWheel.setCurrentItem(payItems.size() - 1);
            }  else {
                int i = payItems.indexOf(dataContent.payment);
                payWheel.setCurrentItem(i);
                // Called directly with an unchanged index so the period list is still rebuilt for
                // the new age.
                payChange.onChanged(payWheel, i , i);
            }
        }
    };

    /**
     * Applies the same pattern one level down, rebuilding the periods for the current age and
     * payment.
     */
    private OnWheelChangedListener payChange = new OnWheelChangedListener() {
        @Override
        public void onChanged(AbstractWheel wheel, int oldValue, final int newValue) {
            dataContent.payment = payAdapter.getItem(newValue);
            payAdapter.setSelectedValue(dataContent.payment);
            payWheel.post(new Runnable() {
                @Override
                public void run() {
                    changeSelection(payWheel.getItemsLayout(), dataContent.payment);
                }
            });

            periodItems.clear();
            periodItems.addAll(DBHelper.getHelper(MainActivity.this).getAllPossiblePeriods(dataContent.age, dataContent.payment));
            periodWheel.invalidateItemsLayout(true);

            // An unavailable period falls back to the last entry, just as payments do.
            if(!periodItems.contains(dataContent.period)) {
                periodWheel.setCurrentItem(periodItems.size() - 1);
                periodChange.onChanged(periodWheel, periodItems.indexOf(dataContent.period), periodItems.size() - 1);
            } else {
                int i = periodItems.indexOf(dataContent.period);
                periodWheel.setCurrentItem(i);
                periodChange.onChanged(periodWheel, i, i);
            }
        }
    };

    /**
     * Ends the cascade by only recording and highlighting the period. Results are recalculated
     * only by the initial load or the recount button.
     */
    private OnWheelChangedListener periodChange = new OnWheelChangedListener() {
        @Override
        public void onChanged(AbstractWheel wheel, int oldValue, final int newValue) {
            dataContent.period = periodAdapter.getItem(newValue);
            periodAdapter.setSelectedValue(dataContent.period);
            periodWheel.post(new Runnable() {
                @Override
                public void run() {
                    changeSelection(periodWheel.getItemsLayout(), dataContent.period);
                }
            });
        }
    };

    /**
     * tapped and toast support the press-back-twice-to-exit behaviour in onBackPressed.
     */
    private boolean tapped = false;
    private Toast toast = null;

    @Override
    protected void onResume() {
        super.onResume();
        init();
    }

    /**
     * Runs on every resume. It shows any pending message from the launching intent, shows the user
     * name, and builds the wheels when the database holds ages.
     */
    void init() {
        if(!newIntent) {
            if(getIntent().getExtras() != null && getIntent().getExtras().getString("message") != null && getIntent().getExtras().getString("timestamp") != null) {
                if(getIntent().getExtras().getString("message").length() > 0) {
                    // Shown only if the timestamp or the text differs from the last shown one, so
                    // the same message seen on two resumes appears once.
                    if(!getIntent().getExtras().getString("timestamp").equals(lastMessageTimestamp) || !getIntent().getExtras().getString("message").equals(lastMessage)) {
                        SpannableString msg = new SpannableString(getIntent().getExtras().getString("message"));
                        // Linkify on the text, together with LinkMovementMethod on the dialog's
                        // message view, makes web addresses, emails and phone numbers tappable.
                        Linkify.addLinks(msg, Linkify.ALL);
                        ((TextView)new AlertDialog.Builder(this)
                                .setMessage(msg)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .show()
                                .findViewById(android.R.id.message))
                                .setMovementMethod(LinkMovementMethod.getInstance());
                        lastMessageTimestamp = getIntent().getExtras().getString("timestamp");
                        lastMessage = getIntent().getExtras().getString("message");
                        // Drops the extras so later resumes no longer find the message.
                        getIntent().replaceExtras((Bundle) null);
                    }
                }
            }
        } else {
            newIntent = false;
        }
        // Falls back to the last stored credentials when no current sign-in exists; element 0 is
        // the login shown.
        if(SPHelper.getSignInCredential(this)[0] != null) {
            loggedUserValueTV.setText(SPHelper.getSignInCredential(this)[0]);
        }
        else {
            loggedUserValueTV.setText(SPHelper.getLastSignInCredential(this)[0]);
        }
        // With no ages the wheels are left unset, because setupAdapters indexes into non-empty
        // lists.
        if(DBHelper.getHelper(this).getAllPossibleAges().size() != 0 ) {
            setupAdapters();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            if(intent.getExtras() != null) {
                if(intent.getExtras().getString("message") != null) {
                    if (intent.getExtras().getString("message").length() > 0) {
                        newIntent = true;
                        SpannableString msg = new SpannableString(intent.getExtras().getString("message"));
                        Linkify.addLinks(msg, Linkify.ALL);
                        ((TextView) new AlertDialog.Builder(this)
                                .setMessage(msg)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .show()
                                .findViewById(android.R.id.message))
                                .setMovementMethod(LinkMovementMethod.getInstance());
                        // The message is remembered only when a timestamp came with it.
                        if (intent.getExtras().getString("timestamp") != null) {
                            lastMessageTimestamp = intent.getExtras().getString("timestamp");
                            lastMessage = intent.getExtras().getString("message");
                        }
                        intent.getExtras().clear();
                    }
                }
            }
        } catch (NullPointerException e) {}
    }

    /**
     * Builds the three wheels in dependency order, with defaults of age 35, payment 250 and period
     * 32. Each list is loaded for the defaults chosen before it.
     */
    private void setupAdapters() {
        ageItems = new ArrayList<Integer>();
        ageItems.addAll(DBHelper.getHelper(this).getAllPossibleAges());
        ageAdapter = new BaseWheelAdapter<>(this, ageItems);
        ageWheel.setViewAdapter(ageAdapter);
        final int ageIndex = ageItems.indexOf(35);
        dataContent.age = ageItems.get(ageIndex);

        payItems = new ArrayList<>();
        payItems.addAll(DBHelper.getHelper(this).getAllPossiblePayments(ageItems.get(ageIndex)));
        payAdapter = new BaseWheelAdapter<>(this, payItems);
        payWheel.setViewAdapter(payAdapter);
        final int payIndex = payItems.indexOf(250);
        dataContent.payment = payItems.get(payIndex);


        periodItems = new ArrayList<>();
        periodItems.addAll(DBHelper.getHelper(this).getAllPossiblePeriods(ageItems.get(ageIndex), payItems.get(payIndex)));
        periodAdapter = new BaseWheelAdapter<>(this, periodItems);
        periodWheel.setViewAdapter(periodAdapter);
        final int periodIndex = periodItems.indexOf(32);
        dataContent.period = periodItems.get(periodIndex);


        // Listeners are added only once all three lists and defaults exist, because each listener
        // reads the lists of the wheels after it.
        ageWheel.addChangingListener(ageChange);
        payWheel.addChangingListener(payChange);
        periodWheel.addChangingListener(periodChange);


        try {
            // All three runnables use the same one-second delay and are posted in the order age,
            // payment, period. The period runnable therefore runs last and makes the first
            // recount, which sends no stats.
            ageWheel.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Moving the wheel fires ageChange, which runs the whole cascade.
                    if (ageWheel.getCurrentItem() != ageIndex) {
                        ageWheel.setCurrentItem(ageIndex);
                    } else {
                        // Already on the default item: move away and back, then update the dependent wheels by hand
                        ageWheel.setCurrentItem(ageIndex - 1);
                        ageWheel.setCurrentItem(ageIndex);
                        // The oldValue of 0 is ignored by the listener.
                        ageChange.onChanged(ageWheel, 0, ageIndex);
                        ageWheel.post(new Runnable() {
                            @Override
                            public void run() {
                                changeSelection(ageWheel.getItemsLayout(), dataContent.age);
                            }
                        });
                    }
                }
            }, 1000);

            payWheel.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (payWheel.getCurrentItem() != payIndex) {
                        payWheel.setCurrentItem(payIndex);
                    }
                }
            }, 1000);

            periodWheel.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (periodWheel.getCurrentItem() != periodIndex) {
                        periodWheel.setCurrentItem(periodIndex);
                    }
                    recount(false);
                }
            }, 1000);
        } catch (NullPointerException e) {}
    }

    /**
     * Walks a wheel's item views, calling onSelect on the view whose value matches and onReset on
     * the others. Every child is cast to SingleIntegerWidget.
     */
    private void changeSelection(LinearLayout container, Integer selectedValue) {
        for (int i = 0; i < container.getChildCount(); i++) {
            SingleIntegerWidget w = (SingleIntegerWidget)container.getChildAt(i);
            if (w.value == selectedValue) {
                w.onSelect();
            } else {
                w.onReset();
            }
        }
    }

    private void recount(boolean sendToApi) {
        // A null result means no row matched, so the views keep their previous text.
        DataContentModel d = DBHelper.getHelper(this).getContentByProperties(dataContent);
        if( d != null) {

            // "%,d" groups digits in the default locale, and commas are then swapped for spaces.
            // For example, 1234567 becomes "1,234,567" and then "1 234 567".
            simulatedValue.setText(String.format("%,d", d.savingValue).replace(",", " "));
            guarantedValue.setText(String.format("%,d", d.insuranceValue).replace(",", " "));
            guaranteedIncomes.setText(String.format("%,d", d.incomeInsuranceGuaranteed).replace(",", " "));
            investmentIncomes.setText(String.format("%,d", d.incomeInsuranceInvestment).replace(",", " "));
            // Shows the insurance value plus 1000, so 50000 is displayed as "51 000".
            NWValue.setText((d.insuranceValue != null ? String.format("%,d", d.insuranceValue + 1000).replace(",", " ") : d.insuranceValue) + "");
            otherReasonsValue.setText(String.format("%,d", d.otherReasonsProvision).replace(",", " "));
            // Only the recount button passes true, so the automatic first calculation sends
            // nothing.
            if(sendToApi) {
                sendStats(d);
            }
        }
    }

    /**
     * Each plus or minus button moves its wheel one item with animation, which fires that wheel's
     * changing listener and the cascade below it.
     */
    @Click ({R.id.addAge, R.id.minusAge, R.id.addPay, R.id.minusPay, R.id.addPeriod, R.id.minusPeriod, R.id.recountBtn, R.id.logoutBtn})
    void onClickListener(View clickedView) {
        switch (clickedView.getId()) {
            case R.id.addAge:
                ageWheel.setCurrentItem(ageWheel.getCurrentItem() + 1, true);
                break;
            case R.id.minusAge:
                ageWheel.setCurrentItem(ageWheel.getCurrentItem() - 1, true);
                break;
            case R.id.addPay:
                payWheel.setCurrentItem(payWheel.getCurrentItem() + 1, true);
                break;
            case R.id.minusPay:
                payWheel.setCurrentItem(payWheel.getCurrentItem() - 1, true);
                break;
            case R.id.addPeriod:
                periodWheel.setCurrentItem(periodWheel.getCurrentItem() + 1, true);
                break;
            case R.id.minusPeriod:
                periodWheel.setCurrentItem(periodWheel.getCurrentItem() - 1, true);
                break;
            case R.id.recountBtn:
                recount(true);
                break;
            case R.id.logoutBtn:
                // Clears the stored credentials before opening login. finish keeps this screen
                // from being reached again with back.
                SPHelper.saveSignInCredential(null, null, this);
                LoginActivity_.intent(this).start();
                finish();
                break;
        }
    }

    private Response.Listener<String> statsResponse = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            Log.d("MainActivity", response);
        }
    };

    /**
     * Posts the credentials, the push registration id, the selection with its results, the data
     * version and the OS name as form fields. The response is only logged.
     */
    private void sendStats(final DataContentModel d) {
        if(queue == null) {
            queue = Volley.newRequestQueue(this);
        }
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://backend.example/internalapi/stats", statsResponse, null) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String>  params = new HashMap<String, String>();
                String[] cred = SPHelper.getSignInCredential(MainActivity.this);
                // Uses the same fallback to the last credentials as the user label in init.
                if(cred[0] == null) {
                    cred = SPHelper.getLastSignInCredential(MainActivity.this);
                }
                params.put("login", cred[0]);
                params.put("pass", cred[1]);
                params.put("uid", GcmHelper.getRegistrationId(MainActivity.this));
                // The format is
                // payment>period>age>saving|insurance|otherReasons|guaranteedIncome|investmentIncome,
                // for example "250>32>35>" followed by the five values.
                params.put("data", d.payment + ">" + d.period + ">" + d.age + ">" + d.savingValue + "|" + d.insuranceValue + "|" + d.otherReasonsProvision + "|" + d.incomeInsuranceGuaranteed + "|" + d.incomeInsuranceInvestment);
                params.put("ver", DBHelper.getHelper(MainActivity.this).getVersion());
                params.put("os", "android");
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String>  params = new HashMap<String, String>();
                params.put("Content-Type", "application/x-www-form-urlencoded");
                params.put("Accept", "text/html");
                return params;
            }
        };
        queue.add(stringRequest);
    }

    @Override
    protected void onDestroy() {
        // Stops the queue's processing when the activity is destroyed.
        if(queue != null) {
            queue.stop();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The first press shows the toast and sets tapped for 2 seconds. A second press within
        // that window exits with a fade.
        if(tapped) {
            super.onBackPressed();
            overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
            // toast is non-null here because only the press that set tapped created it.
            toast.cancel();
            finish();
        } else {
            tapped = true;
            if(toast == null) {
                toast = Toast.makeText(this, "Naciśnij ponownie, aby wyjść.", Toast.LENGTH_LONG);
            }
            toast.show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    tapped = false;
                }
            }, 2000);
        }
    }
}
