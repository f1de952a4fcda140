/*
 * Shows a two-level chat screen backed by the local sql store. The first level is a list of
 * contacts, each with a count badge; the second is the message thread of the contact picked. The
 * picked contact is kept under the "he" key in the shared preferences file, which update_list, the
 * adapters and sending all read. update_list runs LongOp, which swaps the two ListViews and
 * rebuilds the matching adapter on the main thread: "1" selects the contact list and any other
 * value selects the thread. Sending stores the message locally, keyed by the device serial or,
 * when "pass_ok" is "yes", by a value read from the "hits" node of Firebase Realtime Database;
 * that node also decides whether a banner ad is loaded.
 */
package com.ixbelor.onetouch;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.ArrayList;
import java.util.Map;

public class chat extends AppCompatActivity {
    ListView lstv,lstvm;
    Button snd;
    EditText mess;
    /**
     * Built at field initialisation with this activity as its context, before onCreate runs.
     */
    sql db=new sql(this);
    TextView tit;
    private MyArrayAdapterChat arrayAdapter;
    private MyArrayAdapterChatMain arrayAdapterM;
    ProgressBar prg;
    TextView txt_prg;
    FirebaseRemoteConfig firebaseRemoteConfig ;
    private DatabaseReference rootpara;
    FloatingActionButton fab ;
    /**
     * The instance most recently created; it stays set after that activity is finished.
     */
    public static chat ch ;
    /**
     * Which list LongOp last showed: 0 for contacts, 1 for a thread. onPostExecute reads it to
     * decide whether to scroll.
     */
    int wht_do=0;
    AdView mAdView2;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.floating_chat);
        ch = this;
        // Asks for the NotifOneTo service on every create of this screen.
        getBaseContext().startService(new Intent(getBaseContext(), NotifOneTo.class));

        mAdView2 = findViewById(R.id.adView2);

        firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        firebaseRemoteConfig.setDefaults(R.xml.param);
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(true)
                .build();
        FirebaseRemoteConfig.getInstance().setConfigSettings(configSettings);
        // Started only now: its background work reads firebaseRemoteConfig.
        new LongOpAd().execute();

         fab = findViewById(R.id.fab);

        lstv = findViewById(R.id.lstv);
        lstvm = findViewById(R.id.lstvM);
        tit = findViewById(R.id.tit);
        snd = findViewById(R.id.snd);
        txt_prg = findViewById(R.id.txt_prg);
        prg = findViewById(R.id.prg);
        prg.setVisibility(View.GONE);
        mess = findViewById(R.id.mess_w);
        // Focus is turned on only once the field is tapped.
        mess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mess.setFocusable(true);
                mess.setFocusableInTouchMode(true);
            }
        });
        // The screen opens on the contact list.
        update_list("1");
        // The input row stays hidden until a contact row is tapped; MyArrayAdapterChatMain shows
        // it again.
        snd.setVisibility(View.INVISIBLE);
        mess.setVisibility(View.INVISIBLE);
        Button  bt_return=findViewById(R.id.bt_return);
        bt_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Only reachable in thread view, where LongOp makes the button visible. After
        // confirmation, delete_mess() with no argument removes the stored messages, and the thread
        // is reloaded.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Dialog dialog = new Dialog(chat.this,android.R.style.Theme_Light_Panel);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.sure);
                dialog.show();
                Button ok=dialog.findViewById(R.id.ok);
                Button cncl=dialog.findViewById(R.id.cncl);
                TextView txt_sure=dialog.findViewById(R.id.txt_sure);
                txt_sure.setText("هل انت متاكد من حذف جميع الرسائل؟");
                cncl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        dialog.dismiss();
                    }
                });
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        db.delete_mess();
                        update_list("2");
                        dialog.dismiss();
                    }
                });

            }
        });

        // Only the preferences object is captured here, so each click reads the current "pass_ok"
        // and "he" values.
        final SharedPreferences pref = getBaseContext().getSharedPreferences("MY_SHARED_PREF_YM", Context.MODE_PRIVATE);

        snd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty text only shows a toast; nothing is stored or sent.
                if(mess.getText().length()>0){
                    if(pref.getString("pass_ok","").equalsIgnoreCase("yes")){
                        new LongOpPass().execute();
                    }else{
                        // The sender key is the device serial from getSerial; the receiver is the
                        // contact saved under "he". After storing, the field is cleared and the
                        // thread is reloaded.
                        db.insert_mess(getSerial(),pref.getString("he",""),mess.getText().toString(),"");
                        mess.setText("");
                        update_list("2");
                    }
                }else{
                    Toast.makeText(getBaseContext(),"يجب ان تدخل الرساله اولا",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * "1" shows the contact list and any other string shows the thread of the current "he"
     * contact.
     */
    public  void update_list(String i){
        new LongOp().execute(i);
    }

    /**
     * Swaps the visible ListView and rebinds its adapter from the database.
     */
    private class LongOp extends AsyncTask<String,Void,Void> {
        @Override
        protected  void  onPreExecute(){
        }
        @Override
        protected Void doInBackground(final String... params) {

            SharedPreferences pref = getBaseContext().getSharedPreferences("MY_SHARED_PREF_YM", Context.MODE_PRIVATE);
            try {
                // All view and database work is posted to the main thread, because views may only
                // be touched there; the background thread does nothing else. Any exception inside
                // is swallowed and leaves the views as they were.
                runOnUiThread(new Runnable() {

                    public void run() {
                        try {
                            if (params[0].equalsIgnoreCase("1")) {
                                lstv.setVisibility(View.GONE);
                                lstvm.setVisibility(View.VISIBLE);
                                fab.setVisibility(View.INVISIBLE);
                                // The contact list is built from getRec_chat_main and has no
                                // delete button.
                                arrayAdapterM = new MyArrayAdapterChatMain(db.getRec_chat_main(), chat.this);
                                lstvm.setAdapter(arrayAdapterM);
                                wht_do=0;
                            } else {
                                fab.setVisibility(View.VISIBLE);
                                lstv.setVisibility(View.VISIBLE);
                                lstvm.setVisibility(View.GONE);
                                // Loads only the messages of the contact stored under "he" at the
                                // moment this runs.
                                arrayAdapter = new MyArrayAdapterChat(db.getRec_chat(pref.getString("he", "")), chat.this);
                                lstv.setAdapter(arrayAdapter);
                                wht_do=1;
                            }
                        } catch (Exception e2) {

                        }
                    }
                });
            } catch (Exception e) {

                runOnUiThread(new Runnable() {
                    public void run() {
                        prg.setVisibility(View.GONE);
                        txt_prg.setVisibility(View.GONE);
                    }
                });
                e.printStackTrace();

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            prg.setVisibility(View.GONE);
            txt_prg.setVisibility(View.GONE);
            // The posted runnable is queued on the main thread before this callback, so wht_do and
            // arrayAdapter already hold the new values. In thread view the list scrolls to the
            // newest row; an empty list gives -1, and any exception is ignored.
            if(wht_do==1){
            try{
                lstv.setSelection(arrayAdapter.getCount()-1);}catch (Exception e){}

            }
        }
    }
    /**
     * Returns the SIM serial. It falls back to the device id when the serial is empty, or when
     * reading its length throws because it is null. If the fallback is also empty or null a toast
     * is shown, but that value is still returned.
     */
    private String getSerial(){
        TelephonyManager mng=(TelephonyManager)getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
        String serial=mng.getSimSerialNumber();

        try{
            if(serial.length()<=0){
                serial=mng.getDeviceId().toString();
            }
        }catch (Exception e){
            serial=mng.getDeviceId();
            try{
                if(serial.length()<=0){
                    Toast.makeText(getBaseContext(),"لا يمكنك الارسال عن طريق هذا الهاتف",Toast.LENGTH_LONG).show();

                }
            }catch (Exception e1){
                Toast.makeText(getBaseContext(),"لا يمكنك الارسال عن طريق هذا الهاتف",Toast.LENGTH_LONG).show();

            }
        }
        return serial;
    }


    /**
     * Returns null until an instance has gone through onCreate.
     */
    public static chat getInstance(){
        return ch;
    }
    // save  value for preferences
    private void SavePreferences(String key, String value){
        SharedPreferences sharedPreferences = getBaseContext().getSharedPreferences("MY_SHARED_PREF_YM", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        // commit writes before returning, so the click handler can read the new value right after.
        editor.commit();
    }
    /**
     * Refreshes only the list on screen. In thread view, the current contact's messages are first
     * marked read, so the thread and the contact badges no longer count them.
     */
    public void updat_after_recive_mess(){

        SharedPreferences pref = getBaseContext().getSharedPreferences("MY_SHARED_PREF_YM", Context.MODE_PRIVATE);
        if(lstv.getVisibility()==View.VISIBLE){
            db.update_mess_isreaded(pref.getString("he",""));
            update_list("2");
        }
        if(lstvm.getVisibility()==View.VISIBLE){
            update_list("1");
        }

    }
    /**
     * Decides from the database whether to show the bottom banner ad.
     */
    private class LongOpAd extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {}

        @Override
        protected Void doInBackground(Void... params) {
            try {
                firebaseRemoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled();

                // Registers a one-time read of "hits"; the result arrives later in onDataChange,
                // on the main thread, after doInBackground has already returned.
                rootpara = FirebaseDatabase.getInstance().getReference().child("hits");

                rootpara.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        for(DataSnapshot dataSnapshot:snapshot.getChildren()){
                            Map<String,Object> map=(Map)dataSnapshot.getValue();
                            try{
                                // Each child whose "ad2" is "yes" initialises ads and loads the
                                // banner again, so two such children load it twice. A child
                                // without "ad2" throws a NullPointerException and is skipped.
                                if(map.get("ad2").toString().equalsIgnoreCase("yes")){
                                    MobileAds.initialize(getBaseContext(), "ca-app-pub-0000000000000000~0000000000");
                                    mAdView2.loadAd(new AdRequest.Builder().build());
                                }
                            }catch (Exception e){}
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {}
                });
            }catch (Exception e){}
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

        }
    }
    /**
     * Used for sending when "pass_ok" is "yes". The children of "hits" are checked in turn: their
     * "pass" is compared, ignoring case, with the stored "pass", and the first match sends. A child
     * missing "pass" or "auth_manager" throws inside the try and is skipped.
     */
    private class LongOpPass extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {}

        @Override
        protected Void doInBackground(Void... params) {
            try {
                firebaseRemoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled();

                rootpara = FirebaseDatabase.getInstance().getReference().child("hits");

                rootpara.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        // Becomes true only when a child has a "pass" that differs. With no
                        // children, or when every child throws, it stays false: no toast, no exit,
                        // and the typed text stays in the field.
                        boolean wrong=false;
                        for(DataSnapshot dataSnapshot:snapshot.getChildren()){
                            Map<String,Object> map=(Map)dataSnapshot.getValue();
                            try{
                                SharedPreferences pref = getBaseContext().getSharedPreferences("MY_SHARED_PREF_YM", Context.MODE_PRIVATE);
                                if(map.get("pass").toString().equalsIgnoreCase(pref.getString("pass",""))){
                                    // Here the sender key is that child's "auth_manager" value,
                                    // not the device serial.
                                    db.insert_mess(map.get("auth_manager").toString(),pref.getString("he",""),mess.getText().toString(),"");
                                    mess.setText("");
                                    update_list("2");
                                    // Leaves the callback at once, so later children are never
                                    // checked and cannot set wrong.
                                    return;
                                }else{
                                    wrong=true;
                                }
                            }catch (Exception e){}
                        }
                        if(wrong){
                            Toast.makeText(getBaseContext(),"كلمة المرور خاطئه",Toast.LENGTH_LONG).show();
                            // When no child matches, the user is sent to the home screen,
                            // this activity is finished and the whole process is ended.
                            Intent intent = new Intent(Intent.ACTION_MAIN);
                            intent.addCategory(Intent.CATEGORY_HOME);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish() ;
                            System.exit(0);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {}
                });
            }catch (Exception e){}
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

        }
    }
    /**
     * Row view holder shared by both adapters. Each adapter fills only its own fields and leaves
     * the rest null.
     */
    static class ListContent {
        TextView messr;
        TextView messl;
        TextView id;
        TextView datr;
        TextView datl;
        TextView idphon;
        TextView bdg;
        ImageView stater;
        LinearLayout ly;

        RelativeLayout layoutidR;
        RelativeLayout layoutidL;
        RelativeLayout rl;



    }
    /**
     * Binds one contact's messages. Rows are drawn on the right or the left, and a tap asks to
     * delete that one row.
     */
    private class MyArrayAdapterChat extends BaseAdapter {
        private Activity context;
        ArrayList<list_chat> lista=new ArrayList<list_chat>();


        @Override
        public int getCount() {
            return lista.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position itself, not the list_chat at that position.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        public MyArrayAdapterChat(ArrayList<list_chat> l, Activity context) {
            lista=l;

            this.context = context;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {

            View rowView = view;
            ListContent holder;

            // A new row is inflated only when no recycled view is passed in; a recycled row reuses
            // the holder stored in its tag.
            if (rowView==null) {
                LayoutInflater inflater = context.getLayoutInflater();

                rowView = inflater.inflate(R.layout.row_chat, null);


                // configure view holder
                holder = new ListContent();

                holder.messr = rowView.findViewById(R.id.messR);
                holder.messl = rowView.findViewById(R.id.messL);
                holder.id = rowView.findViewById(R.id.id);
                holder.datr = rowView.findViewById(R.id.datr);
                holder.datl = rowView.findViewById(R.id.datl);
                holder.stater = rowView.findViewById(R.id.stater);
                holder.layoutidR = rowView.findViewById(R.id.layoutidR);
                holder.layoutidL = rowView.findViewById(R.id.layoutidL);
                holder.rl = rowView.findViewById(R.id.rl);

                rowView.setTag(holder);
            } else {

                holder = (ListContent) rowView.getTag();
            }
            // The stored id is written into the row so the delete click can read it back.
            holder.id.setText(lista.get(i).getId());
            try{
                if(lista.get(i).getMess().length()>0){
                    // A message with both you and he non-empty is drawn on the right with a
                    // sent-state icon; any other non-empty message is drawn on the left.
                    if(lista.get(i).getYou().length()>0 && lista.get(i).getHe().length()>0){

                        holder.layoutidR.setVisibility(View.VISIBLE);
                        holder.layoutidL.setVisibility(View.GONE);

                        holder.messr.setText(lista.get(i).getMess());
                        holder.datr.setText(lista.get(i).getDat());
                        // Sended "0" shows the not-sent icon; any other value shows the sent icon.
                        if(lista.get(i).getSended().equalsIgnoreCase("0")){
                            holder.stater.setBackgroundResource(R.drawable.notsend);
                        }else{
                            holder.stater.setBackgroundResource(R.drawable.send);
                        }
                    }else{
                        holder.layoutidR.setVisibility(View.GONE);
                        holder.layoutidL.setVisibility(View.VISIBLE);

                        holder.messl.setText(lista.get(i).getMess());
                        holder.datl.setText(lista.get(i).getDat());

                    }
                }

            }catch (Exception e){
                // Reached when a getter returned null. For example, you null, he "x" and mess "hi"
                // make getYou().length() throw, so this branch draws "hi" on the left. If he or
                // mess is empty, both sides are hidden.
                try{
                    if(lista.get(i).getHe().length()>0 && lista.get(i).getMess().length()>0){

                        holder.layoutidR.setVisibility(View.GONE);
                        holder.layoutidL.setVisibility(View.VISIBLE);

                        holder.messl.setText(lista.get(i).getMess());
                        holder.datl.setText(lista.get(i).getDat());
                    }else{
                        holder.layoutidR.setVisibility(View.GONE);
                        holder.layoutidL.setVisibility(View.GONE);
                    }
                }catch (Exception e2){

                }



            }
            // Attached again on every bind. The id is read from the holder only at click time, so
            // it matches the row's current data.
            holder.rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Dialog dialog = new Dialog(chat.this,android.R.style.Theme_Light_Panel);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.sure);
                    dialog.show();
                    Button ok=dialog.findViewById(R.id.ok);
                    Button cncl=dialog.findViewById(R.id.cncl);
                    TextView txt_sure=dialog.findViewById(R.id.txt_sure);
                    txt_sure.setText("هل انت متاكد من حذف هذة الرساله؟");
                    cncl.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            dialog.dismiss();
                        }
                    });
                    ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            db.delete_mess(holder.id.getText().toString());
                            update_list("2");
                            dialog.dismiss();
                        }
                    });

                }
            });
            return  rowView;
        }



    }
    /**
     * Binds one row per contact. It shows an unread badge, and a tap opens that contact's thread.
     */
    private class MyArrayAdapterChatMain extends BaseAdapter {
        private Activity context;
        ArrayList<list_chat> lista=new ArrayList<list_chat>();
        /**
         * Obtained once per adapter. getString still returns values saved later through
         * SavePreferences.
         */
        SharedPreferences pref = getBaseContext().getSharedPreferences("MY_SHARED_PREF_YM", Context.MODE_PRIVATE);

        @Override
        public int getCount() {
            return lista.size();
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        public MyArrayAdapterChatMain(ArrayList<list_chat> l, Activity context) {
            lista=l;

            this.context = context;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {

            View rowView = view;
            ListContent holder;

            if (rowView==null) {
                LayoutInflater inflater = context.getLayoutInflater();

                rowView = inflater.inflate(R.layout.row_chat_main, null);


                // configure view holder
                holder = new ListContent();

                holder.idphon = rowView.findViewById(R.id.idphon);
                holder.ly = rowView.findViewById(R.id.ly);
                holder.bdg = rowView.findViewById(R.id.bdg);
                rowView.setTag(holder);
            } else {

                holder = (ListContent) rowView.getTag();
            }
            holder.idphon.setText(lista.get(i).getHe());
            // A count above zero shows the number in the badge; zero hides it.
            int cnt_msg=db.cnt_chat_byhe(lista.get(i).getHe().toString());
            if(cnt_msg>0){
                holder.bdg.setVisibility(View.VISIBLE);
                holder.bdg.setText(String.valueOf(cnt_msg));
            }else {
                holder.bdg.setVisibility(View.GONE);
            }

            // "he" is saved first, because LongOp reads it when loading the thread. The posted
            // load cannot run until this handler returns, so messages are marked read before the
            // thread is queried.
            holder.ly.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SavePreferences("he",holder.idphon.getText().toString());
                    update_list("2");
                    db.update_mess_isreaded(holder.idphon.getText().toString());
                    snd.setVisibility(View.VISIBLE);
                    mess.setVisibility(View.VISIBLE);
                    // The title shows the contact just saved, since commit finished before this
                    // read.
                    tit.setText("مراسلاتك مع:"+pref.getString("he",""));

                }
            });

            return  rowView;
        }

    }

}
