package com.sytario.ichto_learning.Main.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.sytario.ichto_learning.AppConfig;
import com.sytario.ichto_learning.Main.MainActivity;
import com.sytario.ichto_learning.Main.adapters.MessageListAdapter;
import com.sytario.ichto_learning.R;
import com.sytario.ichto_learning.account.AccountDatabase;
import com.sytario.ichto_learning.account.model.DatabaseSession;
import com.sytario.ichto_learning.database.DatabaseManager;

/**
 * Lists messages from the local database. The list is kept in the static AppConfig.messages, so
 * any other reader of that field shares it.
 */
public class MessageFragment extends Fragment {

    private MessageListAdapter messageAdapter;

    private RecyclerView recyclerView;

    private ProgressBar progressBar;

    private LoadTask loadTask = null;

    private String title;
    private String subtitle;

    private DatabaseManager dataAccess;

    private AccountDatabase accountDatabase;

    private DatabaseSession databaseSession;

    private MainActivity mainActivity;

    private int thumbnailSize;


    public MessageFragment() {
        // Required empty public constructor
    }


    /**
     * The "param1" and "param2" keys are read back into title and subtitle in onCreate(Bundle).
     */
    public static MessageFragment newInstance(String param1, String param2) {
        MessageFragment fragment = new MessageFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    //Loading Data From Database
    private void loadData() {
        //Do Not Launch Task is already Running
        if (loadTask != null) return;
        showProgress(true);
        // loadTask is cleared only in onLoaded or onCancelled. After a load finishes or is
        // cancelled, the next loadData call can start a new one.
        loadTask = new LoadTask();
        loadTask.execute((Void) null);
    }

    /**
     * Update UI with loaded data
     */
    private void showMessages() {
        // If the load failed or left the field null, the adapter keeps its earlier items.
        if (AppConfig.messages != null) {
            messageAdapter.setItems(AppConfig.messages);
        }
    }

    /**
     * Shows or Hides progressbar according to task flag
     *
     * @param show whether the progressbar is shown
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        if (getActivity() == null) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
            progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
            progressBar.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Runs on the UI thread once the fade ends and applies the target visibility
                    // again after alpha has reached 1 or 0.
                    progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Async Loading of Data From Database on Separate Thread
     */
    public class LoadTask extends AsyncTask<Void, Void, Boolean> {

        LoadTask() {
        }

        /**
         * Runs on a worker thread. On success it replaces AppConfig.messages. If findAll throws,
         * the field keeps its previous value and false is returned. close() is called on both
         * paths.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                dataAccess.open();
                AppConfig.messages = dataAccess.getMessageDao().findAll(AppConfig.softId);
                dataAccess.close();
                return true;
            } catch (Exception e) {
                dataAccess.close();
            }
            return false;
        }

        @Override
        protected void onCancelled() {
            // Clears loadTask the same way onLoaded does, so a cancelled load does not block later
            // loadData calls.
            loadTask = null;
            showProgress(false);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // onPostExecute runs on the UI thread, so the views can be updated from here.
            onLoaded(success);
        }

        private void onLoaded(Boolean success) {
            loadTask = null;
            showProgress(false);
            showMessages();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_message, container, false);
        recyclerView = v.findViewById(R.id.fm_rvl_message);
        progressBar = v.findViewById(R.id.fm_pb_message);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        mainActivity = (MainActivity) getActivity();
        // The adapter starts with whatever AppConfig.messages holds now, which may be null or left
        // over from an earlier load. showMessages swaps in the fresh items when the task ends.
        messageAdapter = new MessageListAdapter(AppConfig.messages, getContext(), mainActivity);
        recyclerView.setAdapter(messageAdapter);

        // dataAccess must be assigned before loadData below, because the task uses it from the
        // worker thread.
        dataAccess = new DatabaseManager(getActivity());
        accountDatabase = new AccountDatabase(getContext());
        databaseSession = accountDatabase.getDates();

        //Thumbnail size for list images
        thumbnailSize = getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size);

        //Loading data from Database
        loadData();

        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            title = getArguments().getString("param1");
            subtitle = getArguments().getString("param2");
        }
    }
}
