/*
 * Turns a hemocytometer cell count into cell concentrations: four WBC square fields and five RBC
 * square fields are parsed, each set is averaged over its nonzero squares, and the averages are
 * scaled by 10 and 250 times the dilution factor. The plus and minus handlers change only the
 * field that has focus. One shared `dialog` field holds whichever dialog was opened last, and the
 * handlers that read from it (close, submit, clear, about, feedback, the volume calculation) work
 * only while the matching layout is showing in it. The volume calculation reuses `WBCs` and `RBCs`
 * from the last calculate run, and feedback is written to and listed from the Firebase "feedback"
 * node.
 */
package com.fenvifen.hemocytometer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class HemocytometerActivity extends AppCompatActivity {

    /**
     * W1 to W4 and R1 to R5 hold the integers parsed from these nine fields; calculate and the
     * plus and minus handlers overwrite them on each call.
     */
    EditText etW1,etW2,etW3,etW4,etR1,etR2,etR3,etR4,etR5;
    EditText etfactor;
    CheckBox cbR1,cbR2,cbR3,cbR4,cbR5;
    TextView WBCs_result,RBCs_result;
    int W1,W2,W3,W4,R1,R2,R3,R4,R5;
    /**
     * X and Y are the divisors chosen in hemocytometer_calculate; they are doubles, so the
     * averages there keep their fractions.
     */
    double X,Y,factor;
    /**
     * Results of the last calculate run; click_calculate_more reads them as the concentration per
     * unit volume.
     */
    double WBCs,RBCs;

    /**
     * Shared by every dialog this class opens; each show method replaces the reference, so the
     * handlers act on the dialog opened most recently.
     */
    Dialog dialog;
    EditText volume1,volume2,wbcCount,rbcCount;
    /**
     * Working values for click_calculate_more; they carry no meaning between calls.
     */
    double vol1,vol2,wbcs,rbcs;
    FrameLayout nativeAdLayout;
    private AdView mAdView,mAdViewMore;
    /**
     * Static, so the request built in onCreate outlives a single instance of the activity.
     */
    private static AdRequest adRequest;
    private static InterstitialAd mInterstitialAd;

    EditText feedback,sender;
    String feedback_message,sender_mail;
    /**
     * Key of the feedback entry written by the last submit.
     */
    private  String temp_key;
    /**
     * Kept so the next submit and onDestroy can remove it; without this, each submit would stack
     * another listener on the same node.
     */
    private ChildEventListener feedback_listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hemocytometer);
        ((TextView)findViewById(R.id.toolbartext)).setText("Hemocytometer");
        getWindow().setNavigationBarColor(Color.parseColor("#1B3240"));
        getWindow().setStatusBarColor(Color.parseColor("#1B3240"));
        etW1 = findViewById(R.id.et_WBC1);
        etW2 = findViewById(R.id.et_WBC2);
        etW3 = findViewById(R.id.et_WBC3);
        etW4 = findViewById(R.id.et_WBC4);

        etR1 = findViewById(R.id.et_RBC1);
        etR2 = findViewById(R.id.et_RBC2);
        etR3 = findViewById(R.id.et_RBC3);
        etR4 = findViewById(R.id.et_RBC4);
        etR5 = findViewById(R.id.et_RBC5);

        etfactor = findViewById(R.id.et_dilution_factor);

        cbR1 = findViewById(R.id.cb_RBC1);
        cbR2 = findViewById(R.id.cb_RBC2);
        cbR3 = findViewById(R.id.cb_RBC3);
        cbR4 = findViewById(R.id.cb_RBC4);
        cbR5 = findViewById(R.id.cb_RBC5);

        WBCs_result = findViewById(R.id.tv_WBCs_result);
        RBCs_result = findViewById(R.id.tv_RBCs_result);

        // The lambda ignores the focus flag, so the tint is applied both when the field gains
        // focus and when it loses it. The raw input type switches the on-screen keyboard to a
        // phone pad.
        etW1.setOnFocusChangeListener((view, b) -> {
            etW1.setBackgroundColor(Color.parseColor("#70235675"));
            etW1.setRawInputType(InputType.TYPE_CLASS_PHONE);
        });

        etW2.setOnFocusChangeListener((view, b) -> {
            etW2.setBackgroundColor(Color.parseColor("#70235675"));
            etW2.setRawInputType(InputType.TYPE_CLASS_PHONE);
        });

        etW3.setOnFocusChangeListener((view, b) -> {
            etW3.setBackgroundColor(Color.parseColor("#70235675"));
            etW3.setRawInputType(InputType.TYPE_CLASS_PHONE);
        });

        etW4.setOnFocusChangeListener((view, b) -> {
            etW4.setBackgroundColor(Color.parseColor("#70235675"));
            etW4.setRawInputType(InputType.TYPE_CLASS_PHONE);
        });

        // Checking makes the field visible. Unchecking leaves its visibility as it is, but focus
        // still moves to the field in both cases.
        cbR1.setOnCheckedChangeListener((compoundButton, b) -> {
            if(compoundButton.isChecked()){
                etR1.setVisibility(View.VISIBLE);
            }
           etR1.requestFocus();
           etR1.setRawInputType(InputType.TYPE_CLASS_PHONE);
        });

        cbR2.setOnCheckedChangeListener((compoundButton, b) -> {
            if(compoundButton.isChecked()){
                etR2.setVisibility(View.VISIBLE);
            }
           etR2.requestFocus();
            etR2.setRawInputType(InputType.TYPE_CLASS_PHONE);
        });

        cbR3.setOnCheckedChangeListener((compoundButton, b) -> {
            if(compoundButton.isChecked()){
                etR3.setVisibility(View.VISIBLE);
            }
           etR3.requestFocus();
            etR3.setRawInputType(InputType.TYPE_CLASS_PHONE);
        });

        cbR4.setOnCheckedChangeListener((compoundButton, b) -> {
            if(compoundButton.isChecked()){
                etR4.setVisibility(View.VISIBLE);
            }
           etR4.requestFocus();
            etR4.setRawInputType(InputType.TYPE_CLASS_PHONE);
        });
        cbR5.setOnCheckedChangeListener((compoundButton, b) -> {
            if(compoundButton.isChecked()){
                etR5.setVisibility(View.VISIBLE);
            }
           etR5.requestFocus();
            etR5.setRawInputType(InputType.TYPE_CLASS_PHONE);
        });

        etfactor.setRawInputType(InputType.TYPE_CLASS_PHONE);

        // The completion callback is empty; the ad loads below do not wait for it.
        MobileAds.initialize(this, initializationStatus -> {
        });

        mAdView =findViewById(R.id.adView);
        adRequest = new AdRequest.Builder().addKeyword("medical").build();
        mAdView.loadAd(adRequest);

        // Loaded once here; click_close and hemocytometer_clear show it only if the load has
        // finished and otherwise just log.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        mInterstitialAd.loadAd(new AdRequest.Builder().addKeyword("medical").build());

    }

    /**
     * The View argument is unused; it opens the volume dialog.
     */
    public void click_show_hide(View view) {
        HemocytometerActivity.this.show_description(HemocytometerActivity.this);
    }

    /**
     * Not cancelable, so back and outside taps do nothing and the dialog closes only through
     * click_close. The four fields are stored so that more_clear and click_calculate_more can
     * reach them.
     */
    private void show_description(Activity activity) {
        dialog=new Dialog(activity);
        dialog.setContentView(R.layout.more_layout);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_layout);
        dialog.show();
        volume1=dialog.findViewById(R.id.et_volumeW);
        volume2=dialog.findViewById(R.id.et_volumeR);
        wbcCount=dialog.findViewById(R.id.et_WBCs_count);
        rbcCount=dialog.findViewById(R.id.et_RBCs_count);
        volume1.setRawInputType(InputType.TYPE_CLASS_PHONE);
        volume2.setRawInputType(InputType.TYPE_CLASS_PHONE);
        wbcCount.setRawInputType(InputType.TYPE_CLASS_PHONE);
        rbcCount.setRawInputType(InputType.TYPE_CLASS_PHONE);
    }

    /**
     * Dismisses whatever dialog is currently in `dialog`, then shows the interstitial if one is
     * ready.
     */
    public void click_close(View view) {
        dialog.dismiss();
        if(mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
        else{
            Log.d("TAG","The interstitial wasn't loaded yet.");
        }
    }

    /**
     * Requires the volume dialog to have been opened first, since the four fields are assigned
     * only in show_description and click_calculate_more.
     */
    public void more_clear(View view) {
        volume1.setText("");
        volume2.setText("");
        wbcCount.setText("");
        rbcCount.setText("");
    }

    /**
     * Reads its views from `dialog`, so the feedback layout must be its content at the time of the
     * call. A new empty list and adapter are attached on every call, and the listener refills
     * them.
     */
    public void click_submit(View view) {

        feedback=dialog.findViewById(R.id.et_feedback);
        sender=dialog.findViewById(R.id.et_sender_mail);

        feedback_message=feedback.getText().toString();
        sender_mail=sender.getText().toString();

        ListView listView_feedback = dialog.findViewById(R.id.listView_feedback);

        ArrayList<String> list_feedback=new ArrayList<>();
        ArrayAdapter <String> arrayAdapter=new ArrayAdapter<>(this,android.R.layout.simple_list_item_1,list_feedback);
        listView_feedback.setAdapter(arrayAdapter);

        // Both fields must be non-empty to write. If only the email is blank, one toast asks for
        // it. If only the message is blank, one toast asks for that. If both are blank, all three
        // toasts are queued, because the three checks are independent.
        if(!TextUtils.isEmpty(sender_mail))
        {
            if(!TextUtils.isEmpty(feedback_message)) {
                //create Database to save feedback
                DatabaseReference root_feedback = FirebaseDatabase.getInstance().getReference().child("feedback");
                if(feedback_listener!=null) {
                    root_feedback.removeEventListener(feedback_listener);
                }
                HashMap<String, Object> users = new HashMap<>();
                // push().getKey() creates a new unique child key on the client without writing
                // anything; the entry is written under it below.
                temp_key = root_feedback.push().getKey();
                root_feedback.updateChildren(users);
                // Writes the two fields "Name" and "Feedback" under the new key.
                DatabaseReference chat_message = root_feedback.child(temp_key);
                Map<String, Object> feedback_map = new HashMap<>();
                feedback_map.put("Name", sender_mail);
                feedback_map.put("Feedback", feedback_message);
                chat_message.updateChildren(feedback_map);
                // onChildAdded fires once for every child already stored under "feedback", and
                // again for each new one, so the list shows all stored entries. Each submit replaces
                // the previous listener (removed above, before the write) and list, and onDestroy
                // removes the last one.
                feedback_listener=root_feedback.addChildEventListener(new ChildEventListener() {

                    // Shared by both callbacks; they hold only the values of the pair being added.
                    String chat_msg,chat_user_name;

                    @Override
                    public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                        Add_Chat(dataSnapshot);
                    }

                    @Override
                    public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                        Add_Chat(dataSnapshot);
                    }

                    // Each stored entry is read as pairs of children. Firebase iterates children
                    // by key, so "Feedback" comes before "Name", and the first next() gives the
                    // message and the second gives the sender. An entry with an odd number of
                    // children throws on the second next(), and a value that is not a String
                    // throws on the cast.
                    private void Add_Chat(DataSnapshot dataSnapshot) {
                        Iterator<DataSnapshot> i = dataSnapshot.getChildren().iterator();
                        while (i.hasNext()) {

                            chat_msg = (String) i.next().getValue();
                            chat_user_name = (String) i.next().getValue();

                            // A changed entry reaches this through onChildChanged too, so it is
                            // added as a new line and the old line stays.
                            list_feedback.add(chat_user_name + " : " + chat_msg);

                            arrayAdapter.notifyDataSetChanged();
                            // Passing the list size scrolls to the last row.
                            listView_feedback.setSelection(list_feedback.size());
                        }
                    }

                    @Override
                    public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {

                    }

                    @Override
                    public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }

                });
                // The sent email stays visible as the hint, and the message box is reset with a
                // thank-you hint.
                sender.setText("");
                sender.setHint(sender_mail);
                feedback.setText("");
                feedback.setHint("Thank you for your message");
            }
        }
        else if(TextUtils.isEmpty(sender_mail))
        {
            Toast.makeText(this,"Please, enter your email address",Toast.LENGTH_LONG).show();
        }
        if(TextUtils.isEmpty(feedback_message))
        {
            Toast.makeText(this,"Please, enter your message",Toast.LENGTH_LONG).show();
        }
        if(TextUtils.isEmpty(sender_mail)&&TextUtils.isEmpty(feedback_message))
        {
            Toast.makeText(this,"Please, enter your email and your message",Toast.LENGTH_LONG).show();
        }
    }

    public void click_menue(View view) {
        HemocytometerActivity.this.show_menue(HemocytometerActivity.this);
    }

    /**
     * Replaces the reference held in `dialog`; an earlier dialog that is still showing can no
     * longer be reached through it.
     */
    private void show_menue(Activity activity) {
        dialog=new Dialog(activity);
        dialog.setContentView(R.layout.main_menu);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_layout);
        dialog.show();
    }

    /**
     * These three swap the content of the current dialog in place, so the menu dialog must already
     * be open.
     */
    public void click_about(View view) {
        dialog.setContentView(R.layout.about_layout);
    }

    public void click_feedback(View view) {
        dialog.setContentView(R.layout.feedback_layout);
    }

    public void click_back(View view) {
        dialog.setContentView(R.layout.main_menu);
    }

    /**
     * Opens the store page for this package through a market URI; startActivity throws
     * ActivityNotFoundException if no installed app handles it.
     */
    public void click_rating(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + getPackageName()));
        startActivity(intent);
    }

    public void click_ok(View view) {
        dialog.dismiss();
    }

    /**
     * Looks the nine fields up again by the same ids used in onCreate. It clears the counts and
     * both results, but not the dilution factor or the checkboxes.
     */
    public void hemocytometer_clear(View view) {
        etW1 = findViewById(R.id.et_WBC1);
        etW2 = findViewById(R.id.et_WBC2);
        etW3 = findViewById(R.id.et_WBC3);
        etW4 = findViewById(R.id.et_WBC4);

        etR1 = findViewById(R.id.et_RBC1);
        etR2 = findViewById(R.id.et_RBC2);
        etR3 = findViewById(R.id.et_RBC3);
        etR4 = findViewById(R.id.et_RBC4);
        etR5 = findViewById(R.id.et_RBC5);
        etW1.setText("");
        etW2.setText("");
        etW3.setText("");
        etW4.setText("");

        etR1.setText("");
        etR2.setText("");
        etR3.setText("");
        etR4.setText("");
        etR5.setText("");

        WBCs_result.setText("");
        RBCs_result.setText("");
        if(mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
        else{
            Log.d("TAG","The interstitial wasn't loaded yet.");
        }
    }

    /**
     * An empty factor shows the alert and stops, leaving the results as they were. Every non-empty
     * field must hold integer text, or parseInt throws.
     */
    public void hemocytometer_calculate(View view) {
        if(TextUtils.isEmpty(etfactor.getText().toString())){
            dialog = new Dialog(HemocytometerActivity.this);
            dialog.setContentView(R.layout.allert_dilution);
            dialog.setCancelable(false);
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_layout);
            dialog.show();
            return;
        }
        else {
            // Throws NumberFormatException if the text is not a number.
            factor=Double.parseDouble(etfactor.getText().toString());
        }

        // A blank field becomes 0 and so counts as an unused square in the divisor below. The
        // visibility of the field plays no part here.
        if(TextUtils.isEmpty(etW1.getText().toString())) {
            W1=0;
        }
        else{
            W1= Integer.parseInt(etW1.getText().toString());
        }

        if(TextUtils.isEmpty(etW2.getText().toString())) {
            W2=0;
        }
        else {
            W2 = Integer.parseInt(etW2.getText().toString());
        }

        if(TextUtils.isEmpty(etW3.getText().toString())) {
            W3=0;
        }
        else {
            W3 = Integer.parseInt(etW3.getText().toString());
        }

        if(TextUtils.isEmpty(etW4.getText().toString())) {
            W4=0;
        }
        else {
            W4 = Integer.parseInt(etW4.getText().toString());
        }

        if(TextUtils.isEmpty(etR1.getText().toString())) {
            R1=0;
        }
        else {
            R1 = Integer.parseInt(etR1.getText().toString());
        }

        if(TextUtils.isEmpty(etR2.getText().toString())) {
            R2=0;
        }
        else {
            R2 = Integer.parseInt(etR2.getText().toString());
        }

        if(TextUtils.isEmpty(etR3.getText().toString())) {
           R3=0;
        }
        else {
            R3 = Integer.parseInt(etR3.getText().toString());
        }

        if(TextUtils.isEmpty(etR4.getText().toString())) {
           R4=0;
        }
        else {
            R4 = Integer.parseInt(etR4.getText().toString());
        }

        if(TextUtils.isEmpty(etR5.getText().toString())) {
          R5=0;
        }
        else {
            R5 = Integer.parseInt(etR5.getText().toString());
        }

        // X: number of WBC squares taken into the average
        if(W1!=0&&W2!=0&&W3!=0&&W4!=0){
             // The rules run in order and later matches overwrite earlier ones, so X ends up as
             // the number of nonzero squares. When all four are zero, the three-zero rules still
             // set X to 1, which gives 0 rather than a division by zero.
             X=4;
        }

        if(W1==0||W2==0||W3==0||W4==0){
            X=3;
        }

        if(W1==0&&W2==0){
            X=2;
        }

        if(W1==0&&W3==0){
            X=2;
        }

        if(W1==0&&W4==0){
            X=2;
        }

        if(W2==0&&W3==0){
            X=2;
        }

        if(W2==0&&W4==0){
            X=2;
        }

        if(W3==0&&W4==0){
            X=2;
        }

        if(W2==0&&W3==0&&W4==0){
            X=1;
        }

        if(W1==0&&W3==0&&W4==0){
            X=1;
        }

        if(W1==0&&W2==0&&W4==0){
            X=1;
        }

        if(W1==0&&W2==0&&W3==0){
            X=1;
        }

        // Example: W = 12, 0, 9, 15 gives X = 3 and a sum of 36; 36 / 3 = 12, times 10 times a
        // factor of 20, is 2400.0.
        WBCs= ((W1+W2+W3+W4)/X)*10*factor;
        WBCs_result.setText(String.valueOf(WBCs));

        // Y: number of RBC squares taken into the average
        if(R1!=0&&R2!=0&&R3!=0&&R4!=0&&R5!=0){
            // Same layering as for X: Y becomes the count of nonzero squares among the five, and
            // all zeros leave Y at 1, so the result is 0.
            Y=5;
        }

        if(R1==0||R2==0||R3==0||R4==0||R5==0){
            Y=4;
        }

        if(R1==0&&R2==0){
            Y=3;
        }

        if(R1==0&&R3==0){
            Y=3;
        }

        if(R1==0&&R4==0){
            Y=3;
        }

        if(R1==0&&R5==0){
            Y=3;
        }

        if(R2==0&&R3==0){
            Y=3;
        }

        if(R2==0&&R4==0){
            Y=3;
        }

        if(R2==0&&R5==0){
            Y=3;
        }

        if(R3==0&&R4==0){
            Y=3;
        }

        if(R3==0&&R5==0){
            Y=3;
        }

        if(R4==0&&R5==0){
            Y=3;
        }

        if(R1==0&&R2==0&&R3==0){
            Y=2;
        }

        if(R1==0&&R2==0&&R4==0){
            Y=2;
        }

        if(R1==0&&R2==0&&R5==0){
            Y=2;
        }

        if(R1==0&&R3==0&&R4==0){
            Y=2;
        }
        if(R1==0&&R3==0&&R5==0){
            Y=2;
        }

        if(R1==0&&R4==0&&R5==0){
            Y=2;
        }

        if(R2==0&&R3==0&&R4==0){
            Y=2;
        }

        if(R2==0&&R3==0&&R5==0){
            Y=2;
        }

        if(R2==0&&R4==0&&R5==0){
            Y=2;
        }

        if(R3==0&&R4==0&&R5==0){
            Y=2;
        }

        if(R2==0&&R3==0&&R4==0&&R5==0){
            Y=1;
        }

        if(R1==0&&R3==0&&R4==0&&R5==0){
            Y=1;
        }

        if(R1==0&&R2==0&&R4==0&&R5==0){
            Y=1;
        }

        if(R1==0&&R2==0&&R3==0&&R5==0){
            Y=1;
        }

        if(R1==0&&R2==0&&R3==0&&R4==0){
            Y=1;
        }

        // Example: R = 40, 35, 0, 42, 38 gives Y = 4 and a sum of 155; 155 / 4 = 38.75, times 250
        // times a factor of 200, is 1937500.0.
        RBCs= ((R1+R2+R3+R4+R5)/Y)*250*factor;
        RBCs_result.setText(String.valueOf(RBCs));
    }

    /**
     * Only the focused field changes, and it is set to "1" when blank. The result is written back
     * as text, so calculate reads the new value from the field.
     */
    public void click_increase_hemocytometer(View view) {
        if(etW1.isFocused()){
            if(TextUtils.isEmpty(etW1.getText().toString())){
                etW1.setText("1");
            }
            else {
                W1=Integer.parseInt(etW1.getText().toString());
                W1++;
            etW1.setText(String.valueOf(W1));
            }
        }
        if(etW2.isFocused()){
            if(TextUtils.isEmpty(etW2.getText().toString())){
                etW2.setText("1");
            }
            else {
                W2 = Integer.parseInt(etW2.getText().toString());
                W2++;
                etW2.setText(String.valueOf(W2));
            }
        }
        if(etW3.isFocused()){
            if(TextUtils.isEmpty(etW3.getText().toString())){
                etW3.setText("1");
            }
            else {
                W3 = Integer.parseInt(etW3.getText().toString());
                W3++;
                etW3.setText(String.valueOf(W3));
            }
        }
        if(etW4.isFocused()){
            if(TextUtils.isEmpty(etW4.getText().toString())){
                etW4.setText("1");
            }
            else {
                W4 = Integer.parseInt(etW4.getText().toString());
                W4++;
                etW4.setText(String.valueOf(W4));
            }
        }

        if(etR1.isFocused()){
            if(TextUtils.isEmpty(etR1.getText().toString())){
                etR1.setText("1");
            }
            else {
                R1 = Integer.parseInt(etR1.getText().toString());
                R1++;
                etR1.setText(String.valueOf(R1));
            }
        }

        if(etR2.isFocused()){
            if(TextUtils.isEmpty(etR2.getText().toString())){
                etR2.setText("1");
            }
            else {
                R2 = Integer.parseInt(etR2.getText().toString());
                R2++;
                etR2.setText(String.valueOf(R2));
            }
        }

        if(etR3.isFocused()){
            if(TextUtils.isEmpty(etR3.getText().toString())){
                etR3.setText("1");
            }
            else {
                R3 = Integer.parseInt(etR3.getText().toString());
                R3++;
                etR3.setText(String.valueOf(R3));
            }
        }

        if(etR4.isFocused()){
            if(TextUtils.isEmpty(etR4.getText().toString())){
                etR4.setText("1");
            }
            else {
                R4 = Integer.parseInt(etR4.getText().toString());
                R4++;
                etR4.setText(String.valueOf(R4));
            }
        }

        if(etR5.isFocused()){
            if(TextUtils.isEmpty(etR5.getText().toString())){
                etR5.setText("1");
            }
            else {
                R5 = Integer.parseInt(etR5.getText().toString());
                R5++;
                etR5.setText(String.valueOf(R5));
            }
        }
    }

    /**
     * A blank field is first set to "0", then parsed back as 0, so the guard below leaves it at
     * "0".
     */
    public void click_decrease_hemocytometer(View view) {
        if(etW1.isFocused()){
            if(TextUtils.isEmpty(etW1.getText().toString())){
                etW1.setText("0");
            }
            // The guard reads the field's current number, so the count stops at 0. The same holds
            // for each field below.
            W1 = Integer.parseInt(etW1.getText().toString());
            if(W1!=0) {
                W1--;
                etW1.setText(String.valueOf(W1));
            }
        }
        if(etW2.isFocused()){
            if(TextUtils.isEmpty(etW2.getText().toString())){
                etW2.setText("0");
            }
            W2 = Integer.parseInt(etW2.getText().toString());
            if(W2!=0) {
                W2--;
                etW2.setText(String.valueOf(W2));
            }
        }
        if(etW3.isFocused()){
            if(TextUtils.isEmpty(etW3.getText().toString())){
                etW3.setText("0");
            }
            W3 = Integer.parseInt(etW3.getText().toString());
            if(W3!=0) {
                W3--;
                etW3.setText(String.valueOf(W3));
            }
        }

        if(etW4.isFocused()){
            if(TextUtils.isEmpty(etW4.getText().toString())){
                etW4.setText("0");
            }
            W4 = Integer.parseInt(etW4.getText().toString());
            if(W4!=0) {
                W4--;
                etW4.setText(String.valueOf(W4));
            }
        }

        if(etR1.isFocused()){
            if(TextUtils.isEmpty(etR1.getText().toString())){
                etR1.setText("0");
            }
            R1 = Integer.parseInt(etR1.getText().toString());
            if(R1!=0) {
                R1--;
                etR1.setText(String.valueOf(R1));
            }
        }

        if(etR2.isFocused()){
            if(TextUtils.isEmpty(etR2.getText().toString())){
                etR2.setText("0");
            }
            R2 = Integer.parseInt(etR2.getText().toString());
            if(R2!=0) {
                R2--;
                etR2.setText(String.valueOf(R2));
            }
        }

        if(etR3.isFocused()){
            if(TextUtils.isEmpty(etR3.getText().toString())){
                etR3.setText("0");
            }
            R3 = Integer.parseInt(etR3.getText().toString());
            if(R3!=0) {
                R3--;
                etR3.setText(String.valueOf(R3));
            }
        }

        if(etR4.isFocused()){
            if(TextUtils.isEmpty(etR4.getText().toString())){
                etR4.setText("0");
            }
            R4 = Integer.parseInt(etR4.getText().toString());
            if(R4!=0) {
                R4--;
                etR4.setText(String.valueOf(R4));
            }
        }

        if(etR5.isFocused()){
            if(TextUtils.isEmpty(etR5.getText().toString())){
                etR5.setText("0");
            }
            R5 = Integer.parseInt(etR5.getText().toString());
            if(R5!=0) {
                R5--;
                etR5.setText(String.valueOf(R5));
            }
        }
    }

    /**
     * For each of the two pairs, whichever of volume and count is blank is filled from the other
     * using the last result: volume = count / concentration, count = volume × concentration. With
     * WBCs = 2400, a count of 4800 gives a volume of 2.0, and a volume of 0.5 gives a count of
     * 1200.0. If both are blank, both become "0". If both are filled, nothing changes.
     */
    public void click_calculate_more(View view) {
        volume1=dialog.findViewById(R.id.et_volumeW);
        volume2=dialog.findViewById(R.id.et_volumeR);
        wbcCount=dialog.findViewById(R.id.et_WBCs_count);
        rbcCount=dialog.findViewById(R.id.et_RBCs_count);
       // This block runs first. When it fills the volume, the count is non-empty, so the next
       // block skips. If no calculate run has happened, WBCs is 0.0, and the double division gives
       // Infinity (or NaN for a zero count) instead of throwing.
       if(TextUtils.isEmpty(volume1.getText().toString())){
           if(!TextUtils.isEmpty(wbcCount.getText().toString())){
               wbcs=Double.parseDouble(wbcCount.getText().toString());
               vol1=wbcs/WBCs;
               volume1.setText(String.valueOf(vol1));
           }
           else{volume1.setText("0");wbcCount.setText("0");}
       }

        if(TextUtils.isEmpty(wbcCount.getText().toString())){
            if(!TextUtils.isEmpty(volume1.getText().toString())){
                vol1=Double.parseDouble(volume1.getText().toString());
                wbcs=vol1* WBCs;
                wbcCount.setText(String.valueOf(wbcs));
            }
            else{volume1.setText("0");wbcCount.setText("0");}
        }

        if(TextUtils.isEmpty(volume2.getText().toString())){
            if(!TextUtils.isEmpty(rbcCount.getText().toString())){
                rbcs=Double.parseDouble(rbcCount.getText().toString());
                vol2=rbcs/RBCs;
                volume2.setText(String.valueOf(vol2));
            }
            else{volume2.setText("0");rbcCount.setText("0");}
        }
        if(TextUtils.isEmpty(rbcCount.getText().toString())){
            if(!TextUtils.isEmpty(volume2.getText().toString())){
                vol2=Double.parseDouble(volume2.getText().toString());
                rbcs=vol2*RBCs;
                rbcCount.setText(String.valueOf(rbcs));
            }
            else{volume2.setText("0");rbcCount.setText("0");}
        }
    }

    @Override
    protected void onDestroy() {
        // Removes the listener through a fresh reference to the same "feedback" path where submit
        // added it.
        if(feedback_listener!=null) {
            FirebaseDatabase.getInstance().getReference().child("feedback").removeEventListener(feedback_listener);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // System.exit ends the whole process after finishing, instead of the default back
        // handling.
        finish();
        System.exit(0);
    }

    /**
     * Sends a plain-text message with the store link through the system chooser, so the user picks
     * the app that receives it.
     */
    public void click_share(View view) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);

        String strAppLink = "https://play.google.com/store/apps/details?id=com.fenvifen.hemocytometer";
        String strMessage =
                "Hi,\nCheck out this Hemocytometer app that makes counting cells much simpler and easier:\n"
                        + "\n" + strAppLink + "\n" + "\nAll the best.";

        sendIntent.putExtra(Intent.EXTRA_TEXT, strMessage);
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, "Share via :"));
    }

}
