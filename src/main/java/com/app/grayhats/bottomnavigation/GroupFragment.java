/*
 * Shows the device groups stored in the local SQLite table tblgroups as a three-column grid, and
 * lets the user switch a whole group on or off, rename it or delete it. A group's switch reads
 * that group's device ids from the table into LilBean objects and hands them to getDevicesRefresh.
 * That method asks the server for the account's devices, marks the matching ones that report an
 * active topic, and calls sendCommand once per active device with "1" or "0". When the device
 * request fails as unauthorized, getLogin signs in again with the stored credentials, saves the
 * new token and calls getDevicesRefresh again with the same devices and switch state. The parallel
 * lists alGroups and alGroupsCODE, the database handle GrayHats and the RecyclerView are shared by
 * onCreateView and by the delete and rename handlers, which each rebuild the lists with the same
 * query sequence and set a new adapter, so a change to that sequence has to be made in all three
 * places.
 */
package com.app.grayhats.bottomnavigation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.app.grayhats.DomainUrl;
import com.app.grayhats.HomeActivity;
import com.app.grayhats.R;
import com.app.grayhats.RegisterAPI;
import com.app.grayhats.UserSessionManager;
import com.bumptech.glide.Glide;
import com.github.ybq.android.spinkit.style.Circle;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class GroupFragment extends Fragment{

    ImageView iv_image;
    CircleImageView iv_user;
    ProgressBar progressBar;
    UserSessionManager session;
    /**
     * Opened in onCreateView and closed in onDestroyView; the delete and rename handlers use this
     * handle, while the switch handler opens and closes its own connection.
     */
    SQLiteDatabase GrayHats;
    /**
     * Group names for display; index i here and index i in alGroupsCODE describe the same group,
     * and the adapter is given this very list object, so clearing and refilling it changes what
     * the adapter sees.
     */
    ArrayList<String> alGroups = new ArrayList<>();
    /**
     * Group codes parallel to alGroups; the switch, delete and rename handlers find their group by
     * looking up the item position in this list.
     */
    ArrayList<String> alGroupsCODE = new ArrayList<>();
    RecyclerView rvDevices;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Static, so it is shared by every instance of this fragment; each reload replaces it with a
     * new adapter.
     */
    static RecyclerView.Adapter mAdapter;
    TextView tv_deletegroup;
    TextView tvplus;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view=inflater.inflate(R.layout.fragment_group,container,false);

        iv_image=view.findViewById(R.id.iv_image);
        iv_user=view.findViewById(R.id.iv_user);
        rvDevices=view.findViewById(R.id.rvDevices);
        tv_deletegroup=view.findViewById(R.id.tv_deletegroup);
        session=new UserSessionManager(getActivity());
        progressBar=(ProgressBar)view.findViewById(R.id.progressBar);
        Circle circle = new Circle();
        // The SpinKit Circle drawable replaces the default indeterminate spinner.
        progressBar.setIndeterminateDrawable(circle);
        // Writes into a static toolbar view of HomeActivity, so that view has to exist before this
        // fragment builds its view.
        HomeActivity.tv_toolbar.setText("Group");

        // Loading image
        Glide.with(this)
                .load(R.drawable.groupname)
                .into(iv_image);
        // Tapping the user image swaps this fragment in R.id.container for GroupActionFragment;
        // because the transaction is put on the back stack, Back returns to this grid.
        iv_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GroupActionFragment groupActionFragment=new GroupActionFragment();
                FragmentManager manager=getFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.replace(R.id.container,groupActionFragment);
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });

        GrayHats =  getActivity().openOrCreateDatabase("printu", Context.MODE_PRIVATE, null);
        // Each group code appears on several rows, one per device, so the distinct codes are read
        // first and then one row per code supplies the shown name (column index 3) and the code
        // (column index 2). Example: devices A and B under G1 named Kitchen and device C under G2
        // named Hall give alGroups [Kitchen, Hall] and alGroupsCODE [G1, G2].
        Cursor c2 = GrayHats.rawQuery("SELECT Distinct(groupcode) FROM tblgroups ", null);
        // The lists are fields that outlive the view when it comes back from the back stack, so
        // they are cleared before refilling to avoid duplicate entries.
        alGroupsCODE.clear();
        alGroups.clear();
        // With no groups the delete label is hidden and the grid is given an empty adapter.
        if(c2.getCount()==0){
            tv_deletegroup.setVisibility(View.GONE);
        }
        else {
            while (c2.moveToNext()) {
                String groupcode = c2.getString(0);
                // Limit 1 makes each code add exactly one entry, however many device rows it has.
                Cursor c3 = GrayHats.rawQuery("SELECT * FROM tblgroups where groupcode='" + groupcode + "' Limit 1", null);
                while (c3.moveToNext()) {
                    alGroups.add(c3.getString(3));
                    alGroupsCODE.add(c3.getString(2));
                }
                c3.close();
            }
            tv_deletegroup.setVisibility(View.VISIBLE);
        }
        c2.close();

        rvDevices.setHasFixedSize(true);
        // Three columns; the decoration below gets the same span count so its column arithmetic
        // matches the layout.
        mLayoutManager=new GridLayoutManager(getActivity(), 3);
        rvDevices.setLayoutManager(mLayoutManager);
        mAdapter=new RecyclerViewAdapterInventory(alGroups);
        rvDevices.setAdapter(mAdapter);
        // A spacing of 0 makes every offset computed by GridSpacingItemDecoration zero.
        rvDevices.addItemDecoration(new GridSpacingItemDecoration(3, 0, true));

        return  view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the open in onCreateView; the delete and rename handlers depend on this
        // handle and so on the view still existing.
        GrayHats.close();
    }

    /**
     * Fetches the account's device list, fills in status, topic and name on each matching LilBean,
     * then sends turnOn as "1" or "0" to each device found active. The devices list is changed in
     * place and is handed unchanged to getLogin if the token is rejected, so the retry works on
     * the same objects.
     */
    private void getDevicesRefresh(final ArrayList<LilBean> devices, Boolean turnOn) {
        RestAdapter adapter = new RestAdapter.Builder().setEndpoint(DomainUrl.strDomain).build();
        RegisterAPI interfaceAPI = adapter.create(RegisterAPI.class);
        final UserSessionManager session=new UserSessionManager(getActivity());
        progressBar.setVisibility(View.VISIBLE);
        interfaceAPI.getDivices("Bearer " + session.getAccessToken(), "-1", new Callback<Response>() {
            @Override
            public void success(Response result, Response response) {
                // the screen was left before the answer came: nothing to show it on
                if (!isAdded()) {
                    return;
                }
                String line = "";
                BufferedReader reader = null;
                try {
                    // Only the first line of the body is read, so the JSON reply has to arrive on
                    // one line; if reading throws, line keeps its initial "" and the empty-reply
                    // branch below runs.
                    reader = new BufferedReader(new InputStreamReader(result.getBody().in()));
                    line = reader.readLine();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // readLine returns null for an empty body; that, an empty string or the literal
                // text null are all reported as a server error.
                if (line == null || line.equals("") || line.equals("null")) {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(getActivity(),"Server Error!!",Toast.LENGTH_LONG).show();

                } else {

                    try {
                        JSONObject object = new JSONObject(line);
                        // getString throws JSONException when a key is missing, which sends the
                        // whole reply to the catch below: no device is updated and no command is
                        // sent.
                        String status = object.getString("bwapi-status");
                        if (status.equals("success")) {

                            JSONArray jsonarr = object.getJSONArray("data");
                            for (int i = 0; i < jsonarr.length(); i++) {
                                JSONObject jsonobject = jsonarr.getJSONObject(i);

                                final String device_id = jsonobject.getString("device_id");
                                final String device_name = jsonobject.getString("device_name");
                                String last_received_message = jsonobject.getString("last_received_message");
                                String last_active = jsonobject.getString("last_active");
                                // Devices are matched by case-insensitive id, and every LilBean
                                // with that id is updated, so a device listed twice in the group
                                // is updated and later commanded twice.
                                for (int a = 0; a < devices.size(); a++) {
                                    if (devices.get(a).getDevID().equalsIgnoreCase(device_id)) {
                                        // A device reported as Inactive, or one with an empty
                                        // active_topics array, keeps the empty status it was
                                        // created with and gets no command.
                                        if (jsonobject.getString("last_active").equalsIgnoreCase("Inactive")) {
                                        } else {
                                            JSONArray array = jsonobject.getJSONArray("active_topics");
                                            if (array.length() == 0) {
                                            } else {
                                                // active_topics is an array of arrays, and the first
                                                // element of the first inner array becomes the
                                                // topic; for example [["t1","x"],["t2"]] gives t1.
                                                JSONArray jsonTopic = array.getJSONArray(0);
                                                String topic = jsonTopic.getString(0);
                                                devices.get(a).setStatus("Active");
                                                devices.get(a).setTopicName(topic);
                                                devices.get(a).setDevice(device_name);

                                            }
                                        }
                                    }
                                }


                            }
                            progressBar.setVisibility(View.GONE);
                            // A switch turned on sends "1" to each active device, and a switch
                            // turned off sends "0".
                            String value=turnOn.equals(true) ? "1" : "0";
                            for (int j = 0; j < devices.size(); j++){
                                // Status stays "" unless it was set to Active above, so only
                                // devices the server reported active are commanded, each with its
                                // own request.
                                if (devices.get(j).getStatus().equalsIgnoreCase("active"))
                                    sendCommand(devices.get(j).getDevID(), devices.get(j).getTopicName(), value);
                            }
                        } else {
                            // Any bwapi-status other than success ends here without sending a
                            // command.
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(getActivity(), "Try Again", Toast.LENGTH_SHORT).show();
                        }


                    } catch (JSONException e) {
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(getActivity(), "Server Error!!", Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void failure(RetrofitError error) {
                if (!isAdded()) {
                    return;
                }
                // The error text is searched for Unauthorized or 401 to detect a rejected token;
                // every other failure is shown as a connection problem.
                String err = error.toString();
                if (err.contains("Unauthorized") || err.contains("401")) {
                    // After a successful login, getLogin calls back into this method with the same
                    // devices and turnOn.
                    getLogin(devices, turnOn);
                } else {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(getActivity(), "Please check your internet connection", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    // logs in again, then sends the group's command that the old token could not
    private void getLogin(final ArrayList<LilBean> devices, final Boolean turnOn) {
        RestAdapter adapter = new RestAdapter.Builder().setEndpoint(DomainUrl.strDomain).build();
        RegisterAPI interfaceAPI = adapter.create(RegisterAPI.class);
        progressBar.setVisibility(View.VISIBLE);
        // Signs in with the email and password kept in the session plus the customer client id and
        // secret, passing "password" as the grant argument.
        interfaceAPI.login(session.getEmail(), session.getPassword(), DomainUrl.clientIDForCustomer, DomainUrl.clientSecretForCustomer, "password", new Callback<Response>() {
            @Override
            public void success(Response result, Response response) {
                if (!isAdded()) {
                    return;
                }
                String line = "";
                BufferedReader reader = null;
                try {
                    reader = new BufferedReader(new InputStreamReader(result.getBody().in()));
                    line = reader.readLine();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Besides an empty reply, any first line containing error, exception or Exception
                // counts as a failed login and is not parsed.
                if (line == null || line.equals("") || line.equals("null")|| line.contains("error")||line.contains("exception") || line.contains("Exception")) {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(getActivity(),"Server Error!!",Toast.LENGTH_LONG).show();

                } else {
                    try {
                        JSONObject object = new JSONObject(line);
                        String status = object.getString("bwapi-status");
                        if (status.equals("success")) {
                            // The token is stored first; getDevicesRefresh then builds its Bearer
                            // header from a UserSessionManager when it runs.
                            session.setAccessToken(object.getString("token"));
                            session.setLoggedinOrLoggedout("1");
                            session.setSignedIn("1");
                            progressBar.setVisibility(View.GONE);
                            getDevicesRefresh(devices, turnOn);
                        } else {
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(getActivity(), "Try Again", Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        // A reply that is not JSON only hides the progress bar, with no message to
                        // the user.
                        progressBar.setVisibility(View.GONE);
                        e.printStackTrace();
                    }

                }

            }

            @Override
            public void failure(RetrofitError error) {
                if (!isAdded()) {
                    return;
                }
                // Any transport or HTTP failure of the login ends the retry chain here.
                progressBar.setVisibility(View.GONE);
                Toast.makeText(getActivity(), "Please check your internet connection", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Sends one value to one device topic with the current session token. Nothing is shown on
     * success; the reply's first line is only checked to be JSON, with a stack trace printed when
     * it is not. Each failing device shows its own toast, so three unreachable devices give three
     * toasts.
     */
    private void sendCommand(String deviceId, String topic, String value) {

        RestAdapter adapter = new RestAdapter.Builder().setEndpoint(DomainUrl.strDomain).build();
        RegisterAPI interfaceAPI = adapter.create(RegisterAPI.class);
        // The header comes from a new UserSessionManager on each call, not from the field, so the
        // token is read when the command is sent.
        String auth = "Bearer " + new UserSessionManager(getActivity()).getAccessToken();
        interfaceAPI.sendCommand(auth, topic, value, deviceId, new Callback<Response>() {
            @Override
            public void success(Response result, Response response) {
                // This branch touches no view, so unlike the failure branch it has no isAdded
                // check.
                String line = "";
                BufferedReader reader = null;
                try {
                    reader = new BufferedReader(new InputStreamReader(result.getBody().in()));
                    line = reader.readLine();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (line == null || line.equals("") || line.equals("null")) {


                } else {
                    try {
                        new JSONObject(line);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }


            }

            @Override
            public void failure(RetrofitError error) {
                if (!isAdded()) {
                    return;
                }
                Toast.makeText(getActivity(), "Please check your internet connection", Toast.LENGTH_LONG).show();
            }
        });
    }
    //Recycler view

    public class RecyclerViewAdapterInventory extends RecyclerView.Adapter<RecyclerViewAdapterInventory.DataObjectHolder>{
        /**
         * Replaced by the constructor argument; every construction in this fragment passes
         * alGroups, so getItemCount follows that list.
         */
        ArrayList<String> myDataset=new ArrayList<>();

        /**
         * Holds the name label, the on/off switch and the row layout that receives the long press.
         */
        public  class DataObjectHolder extends RecyclerView.ViewHolder{
            TextView tv_name;
            Switch myswitch;
            LinearLayout lay_main;
            public DataObjectHolder(View itemView)
            {
                super(itemView);
                tv_name=(TextView)itemView.findViewById(R.id.tv_name);
                myswitch = (Switch)itemView.findViewById(R.id.myswitch);
                lay_main = (LinearLayout)itemView.findViewById(R.id.lay_main);
            }
        }

        public RecyclerViewAdapterInventory(ArrayList<String> myDataset) {
            this.myDataset=myDataset;
        }


        @Override
        public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.row_group, parent, false);
            return new DataObjectHolder(view);
        }

        @Override
        public void onBindViewHolder(DataObjectHolder holder, final int position) {

            // Reads alGroups directly; it is the same list as myDataset, so any position in range
            // for the adapter is in range here.
            holder.tv_name.setText(alGroups.get(position));
            // A new listener replaces the previous one each time a recycled holder is bound, so
            // the switch acts on the group now shown at this position.
            holder.myswitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Opens its own connection and closes it before the network call, separately
                    // from GrayHats.
                    SQLiteDatabase myDB = getActivity().openOrCreateDatabase("printu", Context.MODE_PRIVATE, null);
                    // Every row of the group is one device; column index 1 of each row becomes a
                    // LilBean id with empty topic, status and name for getDevicesRefresh to fill
                    // in.
                    Cursor cursor = myDB.rawQuery("SELECT * FROM tblgroups where groupcode='" + alGroupsCODE.get(position) + "'", null);

                    ArrayList<LilBean> devices=new ArrayList<>();
                    // An empty group still reaches getDevicesRefresh with an empty list, so the
                    // device request is made but no command follows.
                    if (cursor.getCount() == 0) {

                    } else {
                        while (cursor.moveToNext()) {
                            devices.add(new LilBean(cursor.getString(1), "", "","" ));

                        }
                    }
                    cursor.close();
                    myDB.close();
                    getDevicesRefresh(devices,isChecked);
                }
            });


            // A long press on a group opens an options dialog with close, delete and rename
            // actions.
            holder.lay_main.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    final Dialog dialog=new Dialog(getActivity());
                    dialog.setContentView(R.layout.dialog_delete_group);
                    // Back and outside touches do not close it; only the close image, a confirmed
                    // delete or the rename button do.
                    dialog.setCancelable(false);
                    ImageView iv_cancel=(ImageView)dialog.findViewById(R.id.iv_cancel);
                    LinearLayout lay_del=dialog.findViewById(R.id.lay_del);
                    LinearLayout lay_edit=dialog.findViewById(R.id.lay_edit);

                    //Actions
                    iv_cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.cancel();
                        }
                    });

                    //Delete
                    lay_del.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            AlertDialog.Builder builderChoice;
                            // On Lollipop and later the confirmation uses the Material alert
                            // theme; older versions get the default theme.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                builderChoice = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Dialog_Alert);
                            } else {
                                builderChoice = new AlertDialog.Builder(getActivity());
                            }
                            final AlertDialog.Builder builder = builderChoice;
                            builder.setTitle("Delete entry")
                                    .setMessage("Are you sure you want to delete this entry?")
                                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialogInterface, int which) {
                                            // Deletes every row of the group, that is every device
                                            // in it, then reloads the lists the same way
                                            // onCreateView does.
                                            GrayHats.execSQL("DELETE FROM tblgroups where groupcode='"+alGroupsCODE.get(position)+"';");
                                            //Refresh List
                                            Cursor c2 = GrayHats.rawQuery("SELECT Distinct(groupcode) FROM tblgroups ", null);
                                            alGroupsCODE.clear();
                                            alGroups.clear();

                                            if(c2.getCount()==0){
                                                tv_deletegroup.setVisibility(View.GONE);
                                            }else {

                                                while (c2.moveToNext()) {
                                                    String groupcode = c2.getString(0);
                                                    Cursor c3 = GrayHats.rawQuery("SELECT * FROM tblgroups where groupcode='" + groupcode + "' Limit 1", null);
                                                    while (c3.moveToNext()) {
                                                        alGroups.add(c3.getString(3));
                                                        alGroupsCODE.add(c3.getString(2));
                                                    }
                                                    c3.close();
                                                }
                                                tv_deletegroup.setVisibility(View.VISIBLE);

                                            }
                                            c2.close();

                                            // A new layout manager and adapter are set instead of
                                            // notifying the old adapter, so the grid redraws from
                                            // the refilled lists.
                                            rvDevices.setHasFixedSize(true);
                                            mLayoutManager=new GridLayoutManager(getActivity(), 3);
                                            rvDevices.setLayoutManager(mLayoutManager);
                                            mAdapter=new RecyclerViewAdapterInventory(alGroups);
                                            rvDevices.setAdapter(mAdapter);
                                            rvDevices.addItemDecoration(new GridSpacingItemDecoration(3, 0, true));

                                            // Closes the options dialog; the confirmation dialog
                                            // closes by itself when one of its buttons is pressed.
                                            dialog.dismiss();
                                            builder.setCancelable(true);
                                        }
                                    })
                                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialogInterface, int which) {
                                            builder.setCancelable(true);
                                        }
                                    })
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .show();
                        }
                    });
                    //Edit
                    lay_edit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            final Dialog dialog_rename=new Dialog(getActivity());
                            dialog_rename.setContentView(R.layout.dialog_rename_group);
                            EditText edt_name=(EditText) dialog_rename.findViewById(R.id.edt_name);
                            // Prefilled with the current name so an untouched field counts as no
                            // change.
                            edt_name.setText(alGroups.get(position));
                            ImageView iv_rename=(ImageView)dialog_rename.findViewById(R.id.iv_rename);


                            //Rename
                            iv_rename.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The trimmed text is compared with the current name, and an
                                    // unchanged name closes both dialogs without a database write;
                                    // for example " Kitchen " against Kitchen counts as unchanged.
                                    if (edt_name.getText().toString().trim().equals(alGroups.get(position))) {
                                        dialog_rename.dismiss();
                                        dialog.dismiss();
                                    }else {
                                        // Uses bound arguments and renames every row of the group,
                                        // so all its devices carry the new name before the reload
                                        // below shows it.
                                        GrayHats.execSQL("UPDATE  tblgroups set givenname=? where groupcode=?",
                                                new Object[]{edt_name.getText().toString().trim(), alGroupsCODE.get(position)});
                                        dialog_rename.dismiss();
                                        dialog.dismiss();
                                        // Same reload sequence as in onCreateView and the delete
                                        // handler.
                                        Cursor c2 = GrayHats.rawQuery("SELECT Distinct(groupcode) FROM tblgroups ", null);
                                        alGroupsCODE.clear();
                                        alGroups.clear();

                                        if(c2.getCount()==0){
                                            tv_deletegroup.setVisibility(View.GONE);
                                        }else {

                                            while (c2.moveToNext()) {
                                                String groupcode = c2.getString(0);
                                                Cursor c3 = GrayHats.rawQuery("SELECT * FROM tblgroups where groupcode='" + groupcode + "' Limit 1", null);
                                                while (c3.moveToNext()) {
                                                    alGroups.add(c3.getString(3));
                                                    alGroupsCODE.add(c3.getString(2));
                                                }
                                                c3.close();
                                            }
                                            tv_deletegroup.setVisibility(View.VISIBLE);

                                        }
                                        c2.close();
                                        rvDevices.setHasFixedSize(true);
                                        mLayoutManager=new GridLayoutManager(getActivity(), 3);
                                        rvDevices.setLayoutManager(mLayoutManager);
                                        mAdapter=new RecyclerViewAdapterInventory(alGroups);
                                        rvDevices.setAdapter(mAdapter);
                                        rvDevices.addItemDecoration(new GridSpacingItemDecoration(3, 0, true));
                                    }


                                }
                            });
                            dialog_rename.show();
                        }
                    });

                    dialog.show();
                    // Returning false reports the long press as not consumed.
                    return false;
                }
            });


            ArrayList<LilBean> devices=new ArrayList<>();
            for (int i = 0; i <devices.size() ; i++) {

                String str = "";
                for (int j = 0; j < devices.size(); j++) {

                    String d = devices.get(j).getDevice();
                    if (devices.get(j).getStatus().equals(""))
                        d = d + " : In_active" + "\n";
                    else {
                        d = d + " : Active" + "\n";
                    }
                    str = str.concat(d);

                }
            }
        }

        @Override
        public int getItemCount() {
            // Follows the size of alGroups, since myDataset is that list.
            return myDataset.size();
        }
    }


    //Spacing
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // The column is the position modulo spanCount: with 3 spans, position 4 is in column
            // 1.
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            if (includeEdge) {
                // Edges get the full spacing and inner gaps are split so every column gives up the
                // same width. With spacing 30 and 3 spans, column 0 gets left 30 and right 10,
                // column 1 gets 20 and 20, and column 2 gets 10 and 30, so each gap between
                // columns is 30 and each column loses 40. Integer division truncates when spacing
                // is not a multiple of spanCount.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row gets top spacing, and every row gets bottom spacing, so the
                // gaps between rows equal spacing.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges the outer sides get 0. With spacing 30 and 3 spans, column 0 gets
                // left 0 and right 20, column 1 gets 10 and 10, and column 2 gets 20 and 0, so
                // inner gaps are 30 and each column loses 20.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f / spanCount) * spacing)
                // Rows after the first get top spacing, so vertical gaps sit only between rows.
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }
    //Bean class

    class LilBean {
        /**
         * Status starts as whatever the constructor is given; the switch handler passes "", and
         * only getDevicesRefresh sets it to Active, which is what selects a device for a command.
         */
        String DevID, TopicName, Status, Device;

        public String getDevID() {
            return DevID;
        }

        public void setDevID(String DevID) {
            this.DevID = DevID;
        }

        public String getTopicName() {
            return TopicName;
        }

        public void setTopicName(String topicName) {
            TopicName = topicName;
        }

        public String getStatus() {
            return Status;
        }

        public void setStatus(String status) {
            Status = status;
        }

        public String getDevice() {
            return Device;
        }

        public void setDevice(String device) {
            Device = device;
        }

        public LilBean(String DevID, String TopicName, String Status, String Device) {
            this.DevID = DevID;
            this.TopicName = TopicName;
            this.Status = Status;
            this.Device = Device;
        }

    }
}
