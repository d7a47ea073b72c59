/*
 * Lets the user pick one of the saved color pairs and applies it as the current primary and
 * secondary colors. onCreate reads a JSON array of two-int arrays from default shared preferences
 * and gives the parsed list to the Adapter, which tags each row with its position. A tap uses that
 * tag to index the same list and commits both colors. It then shows a dialog while a Wearable API
 * client connects. Once connected, a worker thread sends the pair to every connected node,
 * dismisses the dialog and finishes the activity.
 */
package com.rentenia.dresswatch;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.wearable.view.WearableListView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;
import com.rentenia.dresswatch.ListColorSettings.Adapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySettings extends Activity {
    
    /**
     * Six preset primary colors, boxed as Integer, built from hex strings and one RGB triple.
     */
    public static Integer[] primary_colors_array = {
    Color.parseColor("#000000"),Color.parseColor("#0d3e52"),Color.parseColor("#009688"),Color.rgb(65,50,73),Color.parseColor("#52bc7e"),Color.parseColor("#4ecab9")

   };

   /**
    * Six preset secondary colors as plain ints, built the same way.
    */
   public static int[] secondary_colors_array = {
    Color.parseColor("#ffffff"),Color.parseColor("#f7c10f"),Color.parseColor("#cddc39"),Color.rgb(255,84,94),Color.parseColor("#f3e048"),Color.parseColor("#f1ecd0")
};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // Get the list component from the layout of the activity
        WearableListView listView =
        (WearableListView) findViewById(R.id.wearable_list);
        // The adapter and the click listener share this one list, and a row's tag is an index into
        // it; it is final so the anonymous listener can capture it.
        final ArrayList<int[]> array_colors = new ArrayList<>();

            //Check if array_colors are saved
            String array_colors_saved = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("array_colors", "");
            // The empty-string default means nothing was saved, so the list stays empty and the
            // adapter shows no rows.
            if (!array_colors_saved.equals("")){
                try {
                    JSONArray json_array_colors = new JSONArray(array_colors_saved);
                    if (json_array_colors!=null){
                        //Initilize array colors
                        for (int i=0;i<json_array_colors.length();i++){
                                // Each element must be an inner array whose first two ints are
                                // primary then secondary; for example "[[-16777216,-1]]" gives one
                                // pair, black and white.
                                array_colors.add(new int[]{json_array_colors.getJSONArray(i).getInt(0),json_array_colors.getJSONArray(i).getInt(1)});
                        }
                    }
                } catch (JSONException e) {
                    // On malformed JSON, pairs parsed before the error stay in the list and the
                    // rest are dropped.
                    e.printStackTrace();
                }
            }

        // Assign an adapter to the list
        listView.setAdapter(new Adapter(this, array_colors));
        //Listenter for a click
        // Assign a click listener
        listView.setClickListener(new WearableListView.ClickListener() {
            @Override
            public void onClick(WearableListView.ViewHolder viewHolder) {
                // The adapter's onBindViewHolder set this tag to the row position, so it selects
                // the matching pair in array_colors.
                final Integer tag = (Integer)viewHolder.itemView.getTag();
                //Store the colors in sharedpreferences
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(ActivitySettings.this);
                SharedPreferences.Editor edit = pref.edit();
                edit.putInt("primary_color",array_colors.get(tag)[0]);
                edit.putInt("secondary_color",array_colors.get(tag)[1]);
                // commit writes synchronously, so both colors are stored before the nodes are
                // contacted.
                edit.commit();

                //Notify phone about the changed colors
                ActivitySettings.this.runOnUiThread(new Runnable() {

                    //ProgressDialog
                    GoogleApiClient googleApiClient;
                    // Created together with the Runnable so the connection callbacks and the
                    // worker thread can all reach the same dialog.
                    ProgressDialog asyncDialog = new ProgressDialog(ActivitySettings.this);

                    @Override
                    public void run() {
                        try{
                            //make the dialog non-cancelable
                            asyncDialog.setCancelable(false);
                            //show dialog
                            asyncDialog.show();

                            GoogleApiClient.ConnectionCallbacks callbackConnection = new GoogleApiClient.ConnectionCallbacks() {
                            @Override
                            public void onConnected(Bundle bundle) {
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // await blocks until the node list arrives, which is why
                                        // this runs on its own thread rather than the UI thread.
                                        NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(googleApiClient).await();
                                        for(Node node : nodes.getNodes()){
                                            // A fresh payload per node,
                                            // {"primary_color_changed":p,"secondary_color_changed":s},
                                            // taken from the tapped pair.
                                            JSONObject jsonColorsChanged = new JSONObject();
                                            try {
                                            jsonColorsChanged.put("primary_color_changed",array_colors.get(tag)[0]);
                                            jsonColorsChanged.put("secondary_color_changed",array_colors.get(tag)[1]);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            // Sent on the "/change_colors" path as the JSON text's
                                            // bytes; await makes the sends happen one node at a
                                            // time.
                                            MessageApi.SendMessageResult result = Wearable.MessageApi.sendMessage(googleApiClient, node.getId(), "/change_colors", jsonColorsChanged.toString().getBytes()).await();
                                        }
                                        //hide dialog
                                        ActivitySettings.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                //hide dialog
                                                asyncDialog.dismiss();

                                            }
                                        });
                                        // Reached only after the loop, so every send has completed
                                        // before the client disconnects and the activity closes.
                                        googleApiClient.disconnect();
                                        //Back to watch face
                                        ActivitySettings.this.finish();
                                    }
                                }).start();
                            }

                            @Override
                            public void onConnectionSuspended(int i) {

                            }
                        };

                        // A new client is built on each tap, with the connection callback above
                        // and the failure listener below.
                        googleApiClient = new GoogleApiClient.Builder(ActivitySettings.this).addApi(Wearable.API).addConnectionCallbacks(callbackConnection)
                                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                                    @Override
                                    public void onConnectionFailed(ConnectionResult connectionResult) {
                                        // Nothing can be sent: the list comes back.
                                        asyncDialog.dismiss();
                                    }
                                }).build();

                        // connect returns at once; either onConnected or onConnectionFailed runs
                        // later and ends the dialog.
                        googleApiClient.connect();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

            }
            @Override
            public void onTopEmptyRegionClick() {
            }
        });
    }
}
