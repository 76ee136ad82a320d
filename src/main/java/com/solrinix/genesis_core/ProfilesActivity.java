/*
 * Lists the application profiles stored in the local database for the current app id, and lets the
 * user open, edit or delete each one or run server-side database tasks on it. onCreate sets up the
 * header, the empty-state views and the list controls in a fixed order, then loads the list
 * through DisplayResults. DisplayResults runs again after every delete, every swipe refresh and
 * every RESULT_OK from a child screen. Adding and editing go through SetupActivity via the
 * launchActivity launcher, whose callback reads a Status/Message pair and may reinitialize
 * GLOBAL_SESSION or close this screen. While the screen is resumed, a broadcast receiver fed by
 * NetworkCheckService swaps the cloud icon to show whether the server is reachable, and an empty
 * list makes the screen return Status "XX" to its caller and finish.
 */
package com.solrinix.genesis_core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.solrinix.genesis_core.control.GLOBAL_SESSION;
import com.solrinix.genesis_core.control.UserMessage;
import com.solrinix.genesis_core.control.Utils;
import com.solrinix.genesis_core.model.AppProfile;
import com.solrinix.genesis_core.model.MyAppActivity;
import com.solrinix.genesis_core.services.NetworkCheckService;
import com.solrinix.genesis_core.view.BoldDialog;
import com.solrinix.genesis_core.view.RecyclerProfilesAdapter;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;
import java.util.Objects;

/**
 * The only profile data this screen holds is the list built inside DisplayResults. Settings, the
 * database handle, the connection and the current app id all come from the static GLOBAL_SESSION.
 */
public class ProfilesActivity extends MyAppActivity
{
    /**
     * Set to this at the start of onCreate. Every helper and callback uses it as the Context, so
     * nothing that reads it may run before onCreate assigns it.
     */
    private MyAppActivity curActivity;

    /**
     * Placeholder layout shown instead of listDoc when ShowRecords gets false. It is looked up in
     * loadEmpty_Controls.
     */
    private View EmptyView;
    /**
     * Text inside the empty placeholder. ShowRecords rewrites it on every call.
     */
    private TextView MessageEmpty;
    /**
     * Pull-to-refresh container around the list. Its refresh gesture runs DisplayResults again.
     */
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Header cloud icon. loadHeader_Controls sets it from device connectivity, and
     * networkStatusReceiver later switches it between the plain and crossed images. It must be
     * assigned before onResume registers the receiver, which the call order in onCreate ensures.
     */
    private ImageView imgLogo;
    /**
     * Profile list. It gets a layout manager once in loadMain_Controls and a fresh adapter each
     * time DisplayResults finds profiles.
     */
    private RecyclerView listDoc;

    /* ---------------- NETWORK STATUS RECEIVER ---------------- */
    private final BroadcastReceiver networkStatusReceiver = new BroadcastReceiver()
                                                            {
                                                                // Runs on the main thread for each matching
                                                                // broadcast while registered, which is between
                                                                // onResume and onPause, so it can update imgLogo
                                                                // directly.
                                                                @Override
                                                                public void onReceive(Context context, Intent intent)
                                                                {
                                                                    try
                                                                    {
                                                                        // Only the "network_status" action gets through,
                                                                        // compared case-insensitively. A null intent or a
                                                                        // null action returns without touching the icon.
                                                                        if(intent == null || intent.getAction() == null || !intent.getAction().equalsIgnoreCase("network_status")) return;

                                                                        // A missing extra counts as unreachable, so a
                                                                        // broadcast without "server_reachable" shows the
                                                                        // crossed cloud.
                                                                        boolean serverReachable = intent.getBooleanExtra("server_reachable",false);

                                                                        // The crossed drawable is loaded on every broadcast,
                                                                        // even when the plain cloud is chosen.
                                                                        Drawable cross = ContextCompat.getDrawable(context, R.drawable.cloud_cross);

                                                                        // true picks the plain cloud and false picks the
                                                                        // crossed one. For example, server_reachable=false
                                                                        // makes icon equal to cross.
                                                                        Drawable icon = serverReachable ? ContextCompat.getDrawable(context, R.drawable.cloud) : cross;
                                                                        // Any exception here, such as imgLogo still being
                                                                        // null, is swallowed and the previous icon stays.
                                                                        imgLogo.setImageDrawable(icon);
                                                                    } catch(Exception e) { e.fillInStackTrace(); }
                                                                }
                                                            };

    /**
     * Initializes the shared session for CURRENT_APPID only when SETTINGS is empty. Calling it
     * again from onCreate or from the "xx" result branch loads nothing once settings exist, and
     * any failure is swallowed.
     */
    void DB_INI()
    {
        try
        {
            if(GLOBAL_SESSION.SETTINGS.size() == 0) GLOBAL_SESSION.ini(curActivity,GLOBAL_SESSION.CURRENT_APPID);
        }catch(Exception e) { e.fillInStackTrace(); }
    }

    /**
     * Closes the screen without setting a result here. Both the power button and the back key use
     * it.
     */
    void Out()
    {
        curActivity.finish();
    }

    /* ---------------- RESULTS DISPLAY ---------------- */
    void DisplayResults()
    {
        // Rebuilds the list from the database on every call. A non-empty result gets a new adapter
        // whose click handlers capture this call's profileList, and an empty result ends the
        // screen. Delete, refresh and child results all lead back here, so this is where the shown
        // list is brought back in line with the stored profiles. Exceptions reach the outer catch
        // and show as an error dialog.
        try
        {
            // Load profiles from database
            List<AppProfile> profileList = GLOBAL_SESSION.myDB.getAppProfiles(GLOBAL_SESSION.CURRENT_APPID);

            // The empty case is handled by the else branch below, which closes the screen instead
            // of showing the placeholder.
            if(!profileList.isEmpty())
            {   // Create new adapter
                // Each call makes a new adapter from a new list, so positions reported by the
                // adapter match the profileList captured by these handlers.
                RecyclerProfilesAdapter adapter  = new RecyclerProfilesAdapter(profileList);

                    // Assign adapter to list
                listDoc.setAdapter(adapter);

                        // Handle recycler item clicks
                adapter.setOnClickListner(new RecyclerProfilesAdapter.ClickListener()
                    {
                    // A row tap launches SetupActivity with the selected profile, the same way
                    // onEditClick does. The outcome returns through launchActivity.
                    @Override
                    public void onItemClick(View v, int position)
                                              {
                                                  // position indexes the list captured when this
                                                  // adapter was built.
                                                  AppProfile selectedAppProfile = profileList.get(position);

                                                  try
                                                  {
                                                      // Guards against a null entry in the loaded list.
                                                      // StatusView is switched off before the dialog so no
                                                      // status label is left showing.
                                                      if(selectedAppProfile == null )
                                                      {   // Invalid profile...alert user
                                                          StatusView(false,"");
                                                          // Shows a fixed message and leaves the list and
                                                          // selection unchanged.
                                                          ErrorDialog("That profile is not valid. Please select a different profile.");
                                                          return;
                                                      }

                                                      Intent i = new Intent(curActivity,ManualProfileActivity.class);
                                                             // Passes the profile under the "PROFILE" key. This
                                                             // putExtra overload needs AppProfile to be
                                                             // Serializable or Parcelable.
                                                             i.putExtra("PROFILE",selectedAppProfile);
                                                             // Goes through the registered launcher rather than
                                                             // startActivity so the result reaches the callback
                                                             // at the end of this class, which reloads the list.
                                                             launchActivity.launch(i);
                                                  }catch(Exception e)
                                                   { // Unexpected exception has occurred, alert user.
                                                               // Clears any status display first, then shows the
                                                               // exception as a user-friendly message.
                                                               StatusView(false, "");
                                                               ErrorDialog(UserMessage.friendly(e));
                                                           }
                                              }

                                               // Opens a dialog of server tasks for the selected
                                               // profile: DB Setup, DB Records and Cache Flush.
                                               // Each one calls a different
                                               // GLOBAL_SESSION.connection method.
                                               @Override
                                               public void onDBClick(View v, int position)
                                               {
                                                   AppProfile selectedAppProfile = profileList.get(position);

                                                   try
                                                   {
                                                       if(selectedAppProfile == null )
                                                       {
                                                           StatusView(false,"");
                                                           // Same fixed message and early return as the row-tap
                                                           // handler. No dialog is built for a null profile.
                                                           ErrorDialog("That profile is not valid. Please select a different profile.");
                                                           return;
                                                       }

                                                       // Centered dialog whose layout dlg_profile_tasks
                                                       // supplies a title, a close button and four buttons.
                                                       // The casts below depend on those ids existing with
                                                       // these view types.
                                                       BoldDialog dlg = new BoldDialog(curActivity, Gravity.CENTER);

                                                       // The content view must be set before findViewById,
                                                       // or the lookups below would find nothing.
                                                       dlg.setContentView(R.layout.dlg_profile_tasks);

                                                       TextView lblTitle = dlg.findViewById(R.id.lblTitle);
                                                       ImageButton btnClose = dlg.findViewById(R.id.btnClose);
                                                       Button b1 = dlg.findViewById(R.id.btn1);
                                                       Button b2 = dlg.findViewById(R.id.btn2);
                                                       Button b3 = dlg.findViewById(R.id.btn3);
                                                       Button b4 = dlg.findViewById(R.id.btn4);

                                                       b3.setVisibility(View.GONE);

                                                       // The title shows the profile's ServerCode, so the
                                                       // user sees which server the tasks will run against.
                                                       lblTitle.setText(selectedAppProfile.ServerCode);

                                                       // Close only dismisses the dialog and runs no task.
                                                       btnClose.setOnClickListener(clicked -> dlg.dismiss());

                                                       // Three of the four buttons are used and b4 stays
                                                       // hidden. These visibility calls decide what the
                                                       // user sees, overriding the earlier b3 setting.
                                                       b1.setVisibility(View.VISIBLE);
                                                       b2.setVisibility(View.VISIBLE);
                                                       b3.setVisibility(View.VISIBLE);
                                                       b4.setVisibility(View.GONE);

                                                       // Labels and top icons tie button 1 to
                                                       // Admin_DB_SETUP, button 2 to Admin_DATA_SETUP and
                                                       // button 3 to Admin_DATA_FLUSH.
                                                       b1.setText("DB Setup");
                                                       b2.setText("DB Records");
                                                       b3.setText("Cache Flush");

                                                       b1.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.server,0,0);
                                                       b2.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.database_administrator,0,0);
                                                       b3.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.broom,0,0);

                                                       b1.setOnClickListener(clicked ->
                                                       {
                                                           // The dialog closes before the network call starts,
                                                           // and the status label stands in while the call
                                                           // runs.
                                                           dlg.dismiss();

                                                           // This label stays until onNext clears it.
                                                           StatusView(true,"Apps' Database Setup...");

                                                           // fromCallable runs the blocking connection call
                                                           // once on an io thread. observeOn brings onNext and
                                                           // onError back to the main thread, so StatusView and
                                                           // the dialogs are only touched there.
                                                           Observable.fromCallable(() ->
                                                                                   {
                                                                                       // Returns a SparseArray whose key 0 holds the status
                                                                                       // and key 1 the message, as read in onNext.
                                                                                       return GLOBAL_SESSION.connection.Admin_DB_SETUP(selectedAppProfile);
                                                                                   }).subscribeOn(Schedulers.io())
                                                                                     .observeOn(AndroidSchedulers.mainThread())
                                                                                     .subscribe(new Observer<SparseArray<String>>()
                                                                                             {
                                                                                                 @Override
                                                                                                 public void onSubscribe(Disposable d)
                                                                                                 {
                                                                                                 }

                                                                                                 @Override
                                                                                                 public void onNext(SparseArray<String> response)
                                                                                                 {
                                                                                                     // Clears the status display before any outcome
                                                                                                     // dialog, whether success or error.
                                                                                                     StatusView(false,"");
                                                                                                     try
                                                                                                     {
                                                                                                         // Reads key 0 as the status and key 1 as the message
                                                                                                         // through Utils.Number_Map_String.
                                                                                                         String Status = Utils.Number_Map_String(response,0);
                                                                                                         String Msg = Utils.Number_Map_String(response,1);

                                                                                                         // An empty status is an error that shows the
                                                                                                         // message. Status "0" is success, and any other
                                                                                                         // status is an error. For example, {0:"0",1:"Done"}
                                                                                                         // gives SuccessDialog("Done") and {0:"2",1:"Failed"}
                                                                                                         // gives ErrorDialog("Failed").
                                                                                                         if(Status.isEmpty())
                                                                                                         {
                                                                                                             ErrorDialog(Msg);
                                                                                                         }
                                                                                                         else
                                                                                                         {
                                                                                                             if ( Status.equalsIgnoreCase("0"))
                                                                                                             {
                                                                                                                 SuccessDialog(Msg);
                                                                                                             }
                                                                                                             else ErrorDialog( Msg );
                                                                                                         }
                                                                                                     } catch (Exception e)
                                                                                                     {
                                                                                                         // Exceptions while reading the response also end in
                                                                                                         // a friendly error dialog, after the status display
                                                                                                         // is already cleared.
                                                                                                         ErrorDialog(UserMessage.friendly(e));
                                                                                                     }
                                                                                                 }

                                                                                                 @Override
                                                                                                 public void onError(Throwable e)
                                                                                                 {
                                                                                                     // Failures thrown by the connection call arrive here
                                                                                                     // on the main thread and show as a friendly message.
                                                                                                     // onNext does not run in that case.
                                                                                                     ErrorDialog(UserMessage.friendly(e));
                                                                                                 }

                                                                                                 // fromCallable emits one item and then completes, so
                                                                                                 // nothing is left to do here.
                                                                                                 @Override
                                                                                                 public void onComplete()
                                                                                                 {
                                                                                                 }
                                                                                             });

                                                       });

                                                       // Same flow as DB Setup but calls Admin_DATA_SETUP.
                                                       // Its status label text is the same as the first
                                                       // button's.
                                                       b2.setOnClickListener(clicked ->
                                                       {
                                                           dlg.dismiss();

                                                           StatusView(true,"Apps' Database Setup...");

                                                           Observable.fromCallable(() ->
                                                                                   {
                                                                                       // Uses the same two-key SparseArray contract as
                                                                                       // Admin_DB_SETUP and is read the same way in onNext.
                                                                                       return GLOBAL_SESSION.connection.Admin_DATA_SETUP(selectedAppProfile);
                                                                                   }).subscribeOn(Schedulers.io())
                                                                                     .observeOn(AndroidSchedulers.mainThread())
                                                                                     .subscribe(new Observer<SparseArray<String>>()
                                                                                             {
                                                                                                 @Override
                                                                                                 public void onSubscribe(Disposable d)
                                                                                                 {
                                                                                                 }

                                                                                                 @Override
                                                                                                 public void onNext(SparseArray<String> response)
                                                                                                 {
                                                                                                     StatusView(false,"");
                                                                                                     try
                                                                                                     {
                                                                                                         // Same reading as DB Setup: key 0 is the status and
                                                                                                         // key 1 the message, and only "0" counts as success.
                                                                                                         String Status = Utils.Number_Map_String(response,0);
                                                                                                         String Msg = Utils.Number_Map_String(response,1);

                                                                                                         if(Status.isEmpty())
                                                                                                         {
                                                                                                             ErrorDialog(Msg);
                                                                                                         }
                                                                                                         else
                                                                                                         {
                                                                                                             if ( Status.equalsIgnoreCase("0"))
                                                                                                             {
                                                                                                                 SuccessDialog(Msg);
                                                                                                             }
                                                                                                             else ErrorDialog( Msg );
                                                                                                         }
                                                                                                     } catch (Exception e)
                                                                                                     {
                                                                                                         ErrorDialog(UserMessage.friendly(e));
                                                                                                     }
                                                                                                 }

                                                                                                 @Override
                                                                                                 public void onError(Throwable e)
                                                                                                 {
                                                                                                     // Connection failures show as a friendly error, as
                                                                                                     // for the other two tasks.
                                                                                                     ErrorDialog(UserMessage.friendly(e));
                                                                                                 }

                                                                                                 @Override
                                                                                                 public void onComplete()
                                                                                                 {
                                                                                                 }
                                                                                             });
                                                       });

                                                       // Cache Flush uses the same steps as the other two
                                                       // buttons: dismiss, show status, call in the
                                                       // background, then handle the result. It calls
                                                       // Admin_DATA_FLUSH.
                                                       b3.setOnClickListener(clicked ->
                                                       {
                                                           dlg.dismiss();

                                                           // Has its own status label, shown while the flush
                                                           // runs.
                                                           StatusView(true,"Cache Flush...");

                                                           Observable.fromCallable(() ->
                                                                                   {
                                                                                       // Runs on Schedulers.io(), and the result comes back
                                                                                       // to the main thread through observeOn.
                                                                                       return GLOBAL_SESSION.connection.Admin_DATA_FLUSH(selectedAppProfile);
                                                                                   }).subscribeOn(Schedulers.io())
                                                                                     .observeOn(AndroidSchedulers.mainThread())
                                                                                     .subscribe(new Observer<SparseArray<String>>()
                                                                                             {
                                                                                                 @Override
                                                                                                 public void onSubscribe(Disposable d)
                                                                                                 {
                                                                                                 }

                                                                                                 @Override
                                                                                                 public void onNext(SparseArray<String> response)
                                                                                                 {
                                                                                                     StatusView(false,"");
                                                                                                     try
                                                                                                     {
                                                                                                         // An empty status is an error. "0" shows the message
                                                                                                         // as success, and anything else shows it as an
                                                                                                         // error.
                                                                                                         String Status = Utils.Number_Map_String(response,0);
                                                                                                         String Msg = Utils.Number_Map_String(response,1);

                                                                                                         if(Status.isEmpty())
                                                                                                         {
                                                                                                             ErrorDialog(Msg);
                                                                                                         }
                                                                                                         else
                                                                                                         {
                                                                                                             if ( Status.equalsIgnoreCase("0"))
                                                                                                             {
                                                                                                                 SuccessDialog(Msg);
                                                                                                             }
                                                                                                             else ErrorDialog( Msg );
                                                                                                         }
                                                                                                     } catch (Exception e)
                                                                                                     {
                                                                                                         ErrorDialog(UserMessage.friendly(e));
                                                                                                     }
                                                                                                 }

                                                                                                 @Override
                                                                                                 public void onError(Throwable e)
                                                                                                 {
                                                                                                     // Errors from Admin_DATA_FLUSH show the same way as
                                                                                                     // in the other two tasks.
                                                                                                     ErrorDialog(UserMessage.friendly(e));
                                                                                                 }

                                                                                                 @Override
                                                                                                 public void onComplete()
                                                                                                 {
                                                                                                 }
                                                                                             });
                                                       });

                                                       // Shown only after all three handlers are attached.
                                                       // An exception while building the dialog, such as a
                                                       // missing view id, skips show and reaches the catch
                                                       // below.
                                                       dlg.show();
                                                   }catch(Exception e)
                                                  { // Unexpected exception has occurred, alert user.
                                                               StatusView(false, "");
                                                               ErrorDialog(UserMessage.friendly(e));
                                                           }
                                               }

                                               // Edit launches SetupActivity with the profile
                                               // exactly as a row tap does. This screen only
                                               // reloads from the database when the result callback
                                               // runs.
                                               @Override
                                               public void onEditClick(View v, int position)
                                               {
                                                   AppProfile selectedAppProfile = profileList.get(position);

                                                   try
                                                   {
                                                       // Guards against a null entry, as in the other
                                                       // handlers.
                                                       if(selectedAppProfile == null )
                                                       {   // Invalid profile...alert user
                                                           StatusView(false,"");
                                                           ErrorDialog("That profile is not valid. Please select a different profile.");
                                                           return;
                                                       }

                                                       Intent i = new Intent(curActivity,ManualProfileActivity.class);
                                                              i.putExtra("PROFILE",selectedAppProfile);
                                                              // The result comes back through launchActivity,
                                                              // whose callback calls DisplayResults on RESULT_OK.
                                                              launchActivity.launch(i);
                                                   }catch(Exception e)
                                                         { // Unexpected exception has occurred, alert user.
                                                               StatusView(false, "");
                                                               ErrorDialog(UserMessage.friendly(e));
                                                         }
                                                   }

                                                // Deletes the selected profile right away, without a
                                                // confirmation step, and then refreshes.
                                                @Override
                                                public void onDeleteClick(View v, int position)
                                                {
                                                    AppProfile selectedAppProfile = profileList.get(position);

                                                    // Deletes by RecID and then runs DisplayResults
                                                    // again. If this was the last profile, the reload
                                                    // takes the empty branch and the screen finishes
                                                    // with Status "XX".
                                                    try
                                                    {
                                                        if(selectedAppProfile == null )
                                                        {   // Invalid profile...alert user
                                                            StatusView(false,"");
                                                            ErrorDialog("That profile is not valid. Please select a different profile.");
                                                            return;
                                                        }

                                                            // Remove the profile from the local database
                                                        GLOBAL_SESSION.myDB.deleteAppProfile(selectedAppProfile.RecID);

                                                            // Redisplay the remaining profiles
                                                        DisplayResults();

                                                    }catch(Exception e)
                                                    { // Unexpected exception has occurred, alert user.
                                                        StatusView(false, "");
                                                        // A failed delete or reload shows a friendly error,
                                                        // and the current adapter stays in place.
                                                        ErrorDialog(UserMessage.friendly(e));
                                                    }
                                                 }
                                            });

                // The list is non-empty inside this branch, so this shows listDoc and hides the
                // placeholder.
                ShowRecords(!profileList.isEmpty());
            } // if(!profileList.isEmpty())
            else
            {   // No profiles left: return status XX to the caller and close
                // For an empty list, a result intent carrying Status "XX" is set as RESULT_OK
                // before finishing, so the caller receives it. The placeholder is not shown on
                // this path.
                Intent intent = new Intent();

                // "XX" is the same code that this class's own result callback maps to DB_INI.
                intent.putExtra("Status",  "XX");
                setResult(RESULT_OK,intent);

                // finish runs after setResult, so the result is delivered with it.
                curActivity.finish();
            }
        }catch(Exception e)
                     { // Unexpected exception has occurred, alert user.
                       // Any failure while loading or wiring the list ends here as a friendly
                       // error, and any earlier adapter stays attached.
                       ErrorDialog(UserMessage.friendly(e));
                     }
    }

    /* ----------- SCREEN 1 LOADING ----------- */
    void loadHeader_Controls()
    {
        // Sets up the header: the app title from the app_name string rendered as HTML, a power
        // button that closes the screen, and the cloud icon with its first connectivity state.
        // Failures are swallowed, so a missing header view leaves the rest of onCreate running.
        try
        {
            ImageButton btnPower = findViewById(R.id.btnPower);
            TextView lblTitle = findViewById(R.id.txtHeader);
                     lblTitle.setText(Utils.fromHtml(curActivity.getResources().getString(R.string.app_name)));

            // The power button calls Out, the same path as the back key.
            btnPower.setOnClickListener(v -> Out());

                // Network status indicator...
            imgLogo = findViewById(R.id.imgLogo);

            Drawable cross = ContextCompat.getDrawable(curActivity,R.drawable.cloud_cross);

            // The first icon reflects only whether the device has a network connection. The
            // receiver later replaces it with server reachability once NetworkCheckService
            // broadcasts.
            Drawable icon = Utils.isNetworkConnected(curActivity) ? ContextCompat.getDrawable(curActivity,R.drawable.cloud) : cross;
            imgLogo.setImageDrawable(icon);

            // Tapping the icon opens the about screen through Utils.OpenAbout.
            imgLogo.setOnClickListener(v -> Utils.OpenAbout(curActivity,""));
        }catch(Exception e) {e.fillInStackTrace(); }
    }

    void loadEmpty_Controls()
    {
        // Must run before loadMain_Controls, because the DisplayResults call there reaches
        // ShowRecords, which uses these two views.
        try
        {
            EmptyView = findViewById(R.id.EmptyForm);
            MessageEmpty = findViewById(R.id.txtEmpty);
        } catch (Exception e) {e.fillInStackTrace();}
    }

    /**
     * Switches between the list and the empty placeholder. true shows listDoc and hides EmptyView,
     * and false does the reverse. Both views must already be looked up.
     */
    private void ShowRecords(boolean alpha)
    {
        // Sets the placeholder text on every call, whichever view ends up visible.
        MessageEmpty.setText(Utils.fromHtml("No profiles have been set up yet."));

        if(alpha)
        {
            listDoc.setVisibility(View.VISIBLE);
            EmptyView.setVisibility(View.GONE);
        }
        else
        {
            listDoc.setVisibility(View.GONE);
            EmptyView.setVisibility(View.VISIBLE);
        }

    }

    void loadMain_Controls()
    {
        // Looks up the add button, list and refresh layout, attaches handlers, then loads data.
        // The final DisplayResults call needs listDoc and the empty-state views already assigned.
        try
        {
            FloatingActionButton btnAdd = findViewById(R.id.btnAdd);
            // DisplayResults attaches each new adapter to this RecyclerView.
            listDoc = findViewById(R.id.lstEvents);

                // Swipe refresh layout
            swipeRefreshLayout = findViewById(R.id.swiperefresh);

                // --------------------- BUTTON HANDLERS ---------------------
            btnAdd.setOnClickListener(v ->
                            {
                                // Starts SetupActivity without a "PROFILE" extra, unlike the row
                                // and edit handlers.
                                Intent e = new Intent(curActivity, ManualProfileActivity.class);

                                // The result returns through the same launcher callback, which
                                // reloads the list on RESULT_OK.
                                launchActivity.launch(e);
                            });

        // ------------------------ CONTROLS INITIALIZATON ------------------------
            listDoc.setLayoutManager(new LinearLayoutManager(this));
            listDoc.setItemAnimator(new DefaultItemAnimator());

                // ------- NOTIFY LISTENER WHEN SWIPE REFRESH IS PROCESSING --------
            swipeRefreshLayout.setOnRefreshListener(() ->
            {
                // The spinner is turned off right away because DisplayResults runs synchronously
                // on the main thread.
                swipeRefreshLayout.setRefreshing(false);
                    // Reload data
                DisplayResults();
            });

                // ------- DISPLAY ALL RECORDS --------
            DisplayResults();
        }catch(Exception e)
             {
                 // A failure here goes to the user through UserMessage.showError, with "load this
                 // screen" as the action text.
                 e.fillInStackTrace();
                 UserMessage.showError(this, "load this screen", e);
             }
    }

    /* --------- STARTER -------- */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The layout is set before the try so that the loaders' findViewById calls can find their
        // views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profiles);

        try
        {
            // Order matters here. curActivity comes first because every loader uses it. DB_INI
            // comes before loadMain_Controls so the session is set up before DisplayResults
            // queries GLOBAL_SESSION.myDB. loadEmpty_Controls comes before loadMain_Controls
            // because the first DisplayResults needs EmptyView and MessageEmpty.
            curActivity = this;

            // Binding is called with null before any controls are loaded.
            Binding(null);
            DB_INI();
            loadHeader_Controls();
            loadEmpty_Controls();
            loadMain_Controls();
        }catch(Exception e)
                    { e.fillInStackTrace();
                      // Any exception that escapes the setup steps shows as a friendly error, and
                      // the screen stays open.
                      ErrorDialog(UserMessage.friendly(e));
                    }
    }

    // lifecycle
    @Override
    protected void onResume()
    {
        // Registers the network receiver and starts NetworkCheckService each time the screen
        // becomes active. onPause undoes both, so each resume is paired with one pause.
        super.onResume();

        try
        {
            // Register receiver
            IntentFilter filter = new IntentFilter("network_status");

            // API 33 added the registerReceiver overload that takes export flags.
            // RECEIVER_EXPORTED lets the receiver accept broadcasts from outside this app as well.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            { // Android 13+
                registerReceiver(networkStatusReceiver, filter, Context.RECEIVER_EXPORTED);
            }
            else
            {
                // Older versions use the two-argument form, which has no export flag.
                registerReceiver(networkStatusReceiver, filter);
            }

            // Start service
            startService(new Intent(this, NetworkCheckService.class));
        }catch(Exception e)
              {
                 // A failure to register or start the service shows as a friendly error but does
                 // not close the screen.
                 e.fillInStackTrace();
                 ErrorDialog(UserMessage.friendly(e));
              }
    }

    /**
     * Mirrors onResume. It stops receiving status broadcasts and stops the service, so neither
     * runs while the screen is out of the foreground.
     */
    @Override
    protected void onPause()
    {
        super.onPause();

        try
        {
            // Unregister receiver
            unregisterReceiver(networkStatusReceiver);

            // Stop service
            stopService(new Intent(this, NetworkCheckService.class));
        }catch(Exception e)
                      {
                          e.fillInStackTrace();
                          // Failures here are only logged through UserMessage.logInternal, not
                          // shown to the user. If unregisterReceiver throws, stopService after it
                          // is skipped.
                          UserMessage.logInternal("onPause", e);
                      }
    }

    /**
     * Back closes the screen through Out instead of the default handling, and super.onBackPressed
     * is not called.
     */
    @Override
    public void onBackPressed()
    {
        Out();
    }

    // ---------- ACTIVITY RESULTS ----------
    final ActivityResultLauncher<Intent> launchActivity = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>()
                                                                                                                                       {
                                                                                                                                           // Registered as a field initializer, so it is in
                                                                                                                                           // place before the activity starts, as the Activity
                                                                                                                                           // Result API requires. Only RESULT_OK is handled,
                                                                                                                                           // and other result codes skip both the status
                                                                                                                                           // handling and the reload.
                                                                                                                                           @Override
                                                                                                                                           public void onActivityResult(ActivityResult result)
                                                                                                                                           {
                                                                                                                                               /* Receives the result of the launched activity,
                                                                                                                                                  handles the returned status and then reloads the list
                                                                                                                                               */
                                                                                                                                               if( result.getResultCode() == RESULT_OK )
                                                                                                                                               {
                                                                                                                                                   // A RESULT_OK without data skips the status switch
                                                                                                                                                   // but still reloads the list below.
                                                                                                                                                   Intent data = result.getData();

                                                                                                                                                   // in here you can get the data from the intent.
                                                                                                                                                   if ( data != null )
                                                                                                                                                   {
                                                                                                                                                           /* --------------------------------------------------------------------------------------------------
                                                                                                                                                              X         - close this screen
                                                                                                                                                              1         - Fatal Status, show the fatal error
                                                                                                                                                              0         - show the success message
                                                                                                                                                              10        - nothing extra
                                                                                                                                                              XX        - re-initialize the session settings if needed
                                                                                                                                                              -------------------------------------------------------------------------------------------------- */
                                                                                                                                                           Bundle extras = data.getExtras();

                                                                                                                                                           // ----------------------------- GET BUNDLE INFO -----------------------------
                                                                                                                                                           String Status = "";
                                                                                                                                                           // Both start empty, so a missing bundle falls
                                                                                                                                                           // through the switch without any dialog.
                                                                                                                                                           String Msg = "";

                                                                                                                                                           // Calls GLOBAL_SESSION.ini every time a result
                                                                                                                                                           // carries data, before the status is read. Unlike
                                                                                                                                                           // DB_INI, it does not check SETTINGS first.
                                                                                                                                                           GLOBAL_SESSION.ini(curActivity,GLOBAL_SESSION.CURRENT_APPID);

                                                                                                                                                           if(extras != null)
                                                                                                                                                           {   // Get info from EXTRAS returned from other form
                                                                                                                                                               // "Status" is read only when present. Otherwise it
                                                                                                                                                               // stays empty.
                                                                                                                                                               Status = extras.containsKey("Status") ? extras.getString("Status") : "";

                                                                                                                                                               Msg = extras.containsKey("Message") ? extras.getString("Message") : "";
                                                                                                                                                               // "MSG" wins over "Message". With Message="Saved"
                                                                                                                                                               // and MSG="Done", Msg ends as "Done". With only
                                                                                                                                                               // "Message" present, its value is kept.
                                                                                                                                                               Msg = extras.containsKey("MSG") ? extras.getString("MSG") : Msg;
                                                                                                                                                           }

                                                                                                                                                           // Lowercasing makes the match case-insensitive, so
                                                                                                                                                           // "XX" and "xx" both reach the first branch and "X"
                                                                                                                                                           // reaches "x".
                                                                                                                                                           switch(Objects.requireNonNull(Status).toLowerCase())
                                                                                                                                                           {
                                                                                                                                                               case "xx":
                                                                                                                                                                   // DB_INI only initializes when SETTINGS is empty.
                                                                                                                                                                   DB_INI();
                                                                                                                                                                   break;

                                                                                                                                                               case "x":
                                                                                                                                                                   // Finishes the screen, but execution still continues
                                                                                                                                                                   // to the DisplayResults call after the switch.
                                                                                                                                                                   curActivity.finish();
                                                                                                                                                                   break;

                                                                                                                                                               case "0":   // Success message...
                                                                                                                                                                   // The success dialog appears only for a non-empty
                                                                                                                                                                   // message, so "0" with no message shows nothing.
                                                                                                                                                                   if(!Objects.requireNonNull(Msg).isEmpty()) SuccessDialog(Msg);
                                                                                                                                                                   break;

                                                                                                                                                               case "1": // Fatal Problem
                                                                                                                                                                   // Status "1" uses FatalError, again only when a
                                                                                                                                                                   // message is present.
                                                                                                                                                                   if(!Objects.requireNonNull(Msg).isEmpty()) FatalError(Msg);
                                                                                                                                                                   break;

                                                                                                                                                               // "10" and any unlisted status do nothing here, and
                                                                                                                                                               // the list still reloads after the switch.
                                                                                                                                                               case "10": break;

                                                                                                                                                               default:
                                                                                                                                                           }
                                                                                                                                                   }

                                                                                                                                                       /* ---------------
                                                                                                                                                          Refresh form
                                                                                                                                                           -------------- */
                                                                                                                                                   DisplayResults();
                                                                                                                                               }
                                                                                                                                           }
                                                                                                                                       });
}
