/*
 * Shows a screen for picking an activity to check in. It offers a text search over all non-hidden
 * activity definitions, a list of the user's recent choices, a fixed popular list and five
 * shortcut buttons. onCreate builds searchList and binds to CheckInsSyncService; once connected,
 * it asks the service for the latest activity priorities, fills the user and popular groups from
 * searchList, then unbinds. Every path except the move button goes through
 * onUserClickedOnActivity, which may show a keyguard alert, launches a check-in deep link and
 * finishes. Keyboard show/hide callbacks and filter results decide which containers are visible.
 */
package com.tellalio.android.argus.main_menu;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.ActivityDefinition;
import com.tellalio.android.argus.check_ins.ActivityPriority;
import com.tellalio.android.argus.check_ins.details.ActivityDefinitionsProvider;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncServiceBinder;
import com.tellalio.android.argus.deeplink.DeepLinkUtils;
import com.tellalio.android.argus.deeplink.ParseDeepLinkActivity;
import com.tellalio.android.argus.utils.KeyboardUtils;
import com.tellalio.android.argus.utils.KeyguardUtils;
import com.tellalio.android.argus.utils.SoftKeyboardStateListener;
import com.tellalio.android.argus.utils.TextUtils;
import com.tellalio.android.argus.utils.ViewUtils;
import com.tellalio.android.argus.utils.WindowUtils;
import com.tellalio.android.argus.view.ActivityDefinitionViewGroup;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.tellalio.android.argus.view.FilterableEditText;
import com.tellalio.android.argus.view.IrregularButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;

public class SelectActivity extends AppCompatActivity implements SoftKeyboardStateListener.SoftKeyboardStateInterface,
        EditTextFilterable.FilterableEditTextEventListener {

    /**
     * Holds search results; afterFilter refills it and shows or hides it, and onSoftKeyboardHide
     * hides it again.
     */
    private ActivityDefinitionViewGroup mSearchViewGroup;


    private IrregularButton statusButton;
    private IrregularButton eatButton;
    private IrregularButton moveButton;
    private IrregularButton workoutButton;
    private IrregularButton sleepButton;


    /**
     * Shared click handler for items in all three view groups; it expects each clicked view's tag
     * to be an ActivityDefinition, and any other tag type throws ClassCastException.
     */
    final View.OnClickListener activityClick = view -> {
        ActivityDefinition activityDefinition = (ActivityDefinition) view.getTag();
        onUserClickedOnActivity(activityDefinition);
    };

    // Sync services related
    private ServiceConnection mConnection;
    /**
     * Cap on the user list: fillUserList returns at most this many entries.
     */
    private static final int LIST_SIZE = 10;
    private Comparator<ActivityDefinition> popularActivityComparator = new ActivityDefinitionByPriorityComparator();
    /**
     * True while a binding exists; unbindService() checks and clears it, so the result callback
     * and onDestroy together release the connection at most once.
     */
    boolean isBounded = false;
    /**
     * Non-hidden definitions sorted with popularActivityComparator; the service callback and the
     * edit text filter both read it, so it must be filled before either is set up.
     */
    List<ActivityDefinition> searchList;
    // End Sync services related

    // ui
    private SoftKeyboardStateListener softKeyboardStateListener;
    ActivityDefinitionViewGroup mPopularViewGroup;
    ActivityDefinitionViewGroup mUserSelectViewGroup;

    /**
     * The flags are added when the window attaches and cleared in onDetachedFromWindow before
     * super runs.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        WindowUtils.addKeyguardFlags(getWindow());
    }

    @Override
    public void onDetachedFromWindow() {
        WindowUtils.clearKeyguardFlags(getWindow());
        super.onDetachedFromWindow();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_user_activity);



        ViewGroup searchLinearLayout = findViewById(R.id.fragment_select_activity_search_linear);
        ViewGroup searchContainer = findViewById(R.id.search_layout);
        // fillSearchList filters from this copy into searchList.
        List<ActivityDefinition> allActivities = new ArrayList<>(ActivityDefinitionsProvider.getInstance()
                .getActivities());

        if (searchContainer != null) {
            ViewUtils.setLayoutTransitionToAnimateAll(searchContainer, true);
        }
        if (searchLinearLayout != null) {
            ViewUtils.setLayoutTransitionToAnimateAll(searchLinearLayout, true);
        }

        mSearchViewGroup = findViewById(R.id.search_view_group);
        mPopularViewGroup = findViewById(R.id.popular_view_group);
        mUserSelectViewGroup = findViewById(R.id.user_select_view_group);
        // Only the user group gets a fixed header; the search header is set per result in
        // afterFilter.
        mUserSelectViewGroup.setHeaderText(getString(R.string.activity_definition_header_text_user_selection));

        // Filled here, ahead of bindService and initMultiAutoCompleteTextView, because both the
        // callback and the filter use this list.
        searchList = new ArrayList<>();
        fillSearchList(allActivities);
        mConnection  = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                // The flag is also set when bindService succeeds, so unbindService() acts once the
                // binding exists, connected or not.
                isBounded = true;
                CheckInsSyncServiceBinder binder = (CheckInsSyncServiceBinder) service;
                // The result arrives as a plain Object and is cast to a sorted set, whose order
                // becomes the order of the user list.
                binder.getService().queryForLatestActivityPrioritiesAsynchronously(resultObject -> {
                    @SuppressWarnings("unchecked")
                    SortedSet<ActivityPriority> latestActivityPriorities = (SortedSet<ActivityPriority>) resultObject;
                    mUserSelectViewGroup.insertDataIntoLayout(fillUserList(latestActivityPriorities, searchList),
                            activityClick);
                    mPopularViewGroup.insertDataIntoLayout(fillPopularList(searchList),
                            activityClick);
                    // Unbind once the results have arrived.
                    unbindService();
                });
            }

            @Override
            public void onServiceDisconnected(ComponentName className) {
            }
        };

        Intent intent = new Intent(this, CheckInsSyncService.class);
        // BIND_AUTO_CREATE starts the service if it is not running; a false return leaves
        // isBounded false, so unbindService() later does nothing.
        isBounded = bindService(intent, mConnection, Context.BIND_AUTO_CREATE);

        initMultiAutoCompleteTextView();
        initFab();

        // Reports keyboard visibility on the root view to onSoftKeyboardShow/Hide; it is
        // unregistered in onDestroy.
        softKeyboardStateListener = new SoftKeyboardStateListener(findViewById(R.id.select_activity_root), this);


        CenteredCustomFontView magnify = findViewById(R.id.fragment_select_activity_magnify);
        magnify.setText(MaterialDesignIconMap.getInstance().get("magnify"));

        statusButton = (IrregularButton)findViewById(R.id.status_button);
        eatButton =(IrregularButton)findViewById(R.id.eat_button);
        moveButton = (IrregularButton)findViewById(R.id.move_button);
        workoutButton = (IrregularButton)findViewById(R.id.workout_button);
        sleepButton = (IrregularButton)findViewById(R.id.sleep_button);

        // Each shortcut looks up a definition by type and subtype, with null meaning no subtype,
        // and then takes the same path as a list click.
        statusButton.setOnClickListener(v -> onUserClickedOnActivity(ActivityDefinitionsProvider.getInstance().getActivityForType("status", null)));
        eatButton.setOnClickListener(v -> onUserClickedOnActivity(ActivityDefinitionsProvider.getInstance().getActivityForType("food", null)));
        // Instead of a check-in, the move button opens SelectMovableActivity and closes this
        // screen with the fade from finish().
        moveButton.setOnClickListener(v -> {
            Intent startMovableActivityIntent = new Intent(v.getContext(), SelectMovableActivity.class);
            startActivity(startMovableActivityIntent);
            finish();
        });
        workoutButton.setOnClickListener(v -> onUserClickedOnActivity(ActivityDefinitionsProvider.getInstance().getActivityForType("activity", "workout")));
        sleepButton.setOnClickListener(v -> onUserClickedOnActivity(ActivityDefinitionsProvider.getInstance().getActivityForType("sleepreport", null)));

    }

    @Override
    protected void onDestroy() {
        // If the priorities never arrived, the binding is still open here and is released before
        // destruction.
        softKeyboardStateListener.unregister();
        unbindService();
        super.onDestroy();
    }

    /**
     * Appends each definition whose Android group is not HIDDEN, then sorts the whole list; for
     * example, three definitions with one HIDDEN yield two entries.
     */
    private void fillSearchList(List<ActivityDefinition> activityDefinitions) {
        for (ActivityDefinition activityDefinition : activityDefinitions) {
            if (activityDefinition.getAndroidGroup() != ActivityDefinition.Group.HIDDEN)
                searchList.add(activityDefinition);
        }
        Collections.sort(searchList, popularActivityComparator);
    }

    /**
     * Indexes all by a type-subtype key, where a later duplicate key overwrites an earlier one. It
     * then walks the priorities in set order and keeps the definitions that match. Priorities with
     * no match are skipped. For example, 12 priorities with 11 matches return the first 10. The
     * result is a subList view of a list created here.
     */
    final List<ActivityDefinition> fillUserList(SortedSet<ActivityPriority> from, List<ActivityDefinition> all) {
        List<ActivityDefinition> userActivities = new ArrayList<>();
        Iterator<ActivityPriority> iterator = from.iterator();
        HashMap<String,ActivityDefinition> typeSubtypeKeyToActivityDefinition = new HashMap<>();
        // Pre compute hashmap for quick access.
        ActivityDefinition matchingDefinition;
        for (ActivityDefinition activityDefinition: all) {
            typeSubtypeKeyToActivityDefinition.put(
                            buildKey(activityDefinition.getType(),activityDefinition.getSubtype()), activityDefinition
            );
        }

        while (iterator.hasNext()) {
            ActivityPriority activityPriority = iterator.next();
            matchingDefinition = typeSubtypeKeyToActivityDefinition.get(
                    buildKey(activityPriority.getType(),activityPriority.getSubtype())
            );

            if (matchingDefinition != null) {
                userActivities.add(matchingDefinition);
            }
        }

        return userActivities.subList(0, Math.min(LIST_SIZE, userActivities.size()));
    }

    /**
     * String concatenation turns a null subtype into "null", so ("heartrate", null) gives
     * "heartrate-null". Both sides build keys the same way, so definitions without a subtype still
     * match.
     */
    private String buildKey(String type, String subtype) {

        return type + "-" + subtype;
    }

    /**
     * Builds the list from four fixed type/subtype lookups and sorts it with the same comparator
     * as searchList.
     */
    final ArrayList<ActivityDefinition> fillPopularList(List<ActivityDefinition> activityDefinitions) {
        ArrayList<ActivityDefinition> popularActivities = new ArrayList<>();
        popularActivities.add(ActivityDefinitionsProvider.getInstance().getActivityForType("drink", "water"));
        popularActivities.add(ActivityDefinitionsProvider.getInstance().getActivityForType("activity", "run"));
        popularActivities.add(ActivityDefinitionsProvider.getInstance().getActivityForType("activity", "walking"));
        popularActivities.add(ActivityDefinitionsProvider.getInstance().getActivityForType("heartrate", null));
        Collections.sort(popularActivities, popularActivityComparator);
        return popularActivities;
    }

    /**
     * Connects the search field to a filter over searchList, with this activity receiving
     * afterFilter. The clear button only hides the keyboard and does not erase the typed text.
     */
    private void initMultiAutoCompleteTextView() {
        FilterableEditText editText = findViewById(R.id.fragment_select_activity_edittext);
        editText.setFilterable(new EditTextFilterable(searchList, this));
        CenteredCustomFontView clear = findViewById(R.id.clear_button);
        clear.setText(MaterialDesignIconMap.getInstance().get("close"));
        clear.setOnClickListener(view -> {
            KeyboardUtils.hideSoftKeyboard(editText);
        });
    }

    /**
     * The fab simply closes the screen, with the fade from finish().
     */
    private void initFab() {
        View fab = findViewById(R.id.fragment_select_activity_fab);
        fab.setOnClickListener(view -> {
            finish();
        });

    }

    /**
     * Centers the search row, shows the fab, main content and small container, and hides the clear
     * button and search results, so any visible results disappear when the keyboard closes.
     */
    @Override
    public void onSoftKeyboardHide() {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // RelativeLayout.TRUE is required for rules that take no anchor id.
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        View view = findViewById(R.id.fragment_select_activity_search_linear);
        view.setLayoutParams(layoutParams);
        findViewById(R.id.clear_button).setVisibility(View.GONE);
        findViewById(R.id.fragment_select_activity_fab).setVisibility(View.VISIBLE);
        findViewById(R.id.content).setVisibility(View.VISIBLE);
        mSearchViewGroup.setVisibility(View.GONE);
        findViewById(R.id.small_container).setVisibility(View.VISIBLE);
    }

    /**
     * Stretches the search row from the left edge to the clear button and hides the fab and small
     * container; the content and result visibility are left to afterFilter.
     */
    @Override
    public void onSoftKeyboardShow() {

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.clear_button);
        View view = findViewById(R.id.fragment_select_activity_search_linear);
        view.setLayoutParams(layoutParams);
        findViewById(R.id.fragment_select_activity_fab).setVisibility(View.GONE);
        findViewById(R.id.clear_button).setVisibility(View.VISIBLE);
        findViewById(R.id.small_container).setVisibility(View.GONE);
    }

    final void unbindService() {
        if (isBounded) {
            isBounded = false;
            unbindService(mConnection);
        }
    }

    @Override
    public void afterFilter(List<ActivityDefinition> activityList) {
        FilterableEditText editText = findViewById(R.id.fragment_select_activity_edittext);
        if (activityList.isEmpty() && TextUtils.isEmpty(editText.getText())) {
            findViewById(R.id.content).setVisibility(View.VISIBLE);
            mSearchViewGroup.setVisibility(View.GONE);
        } else {
            findViewById(R.id.content).setVisibility(View.GONE);
            mSearchViewGroup.setVisibility(View.VISIBLE);
        }

        // size is passed both as the plural quantity and as the format argument of the results
        // header.
        int size = activityList.size();
        mSearchViewGroup.insertDataIntoLayout(activityList, activityClick);
        mSearchViewGroup.setHeaderText(
                getResources().getQuantityString(R.plurals.results, size, size)
        );

    }

    /**
     * Every close gets the fade, including those after a deep link launch and the move button.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
    }

    /**
     * A null URI does nothing, and the screen stays open. If the launching intent carries an
     * "addway" extra, its value is copied onto the URI as a query parameter of the same name
     * before the deep link activity starts.
     */
    private void openParseDeepLinkActivity(ActivityDefinition activityDefinition) {
        Uri uri = DeepLinkUtils.newCheckInAddUri(activityDefinition);
        if (uri != null) {

            Intent intent = getIntent();
            if (intent != null && intent.hasExtra("addway")) {
                String addWay = intent.getStringExtra("addway");
                Uri.Builder builder = uri.buildUpon();
                builder.appendQueryParameter("addway", addWay);
                uri = builder.build();
            }

            ParseDeepLinkActivity.launchDeepLinkActivity(this, uri);
            finish();
        }
    }

    private void onUserClickedOnActivity(ActivityDefinition activityDefinition) {
        goTo(activityDefinition);
    }

    /**
     * When the definition needs a keyguard alert, the deep link opens only from the dialog's
     * button callback; otherwise it opens at once.
     */
    private void goTo(final ActivityDefinition activityDefinition) {

        if(KeyguardUtils.displayKeyguardAlert(activityDefinition)){
            KeyguardUtils.buildAlertDialog(this,(dialog,which) -> openParseDeepLinkActivity(activityDefinition)).show();

        }else{
            openParseDeepLinkActivity(activityDefinition);
        }
    }

    /**
     * Starts this screen from another activity with the same fade used when it finishes.
     */
    public static void start(final Activity context) {
        final Intent intent = new Intent(context, SelectActivity.class);
        context.startActivity(intent);
        context.overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
    }
}
