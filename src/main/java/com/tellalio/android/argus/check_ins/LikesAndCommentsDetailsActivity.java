/*
 * Shows and edits the likes and comments of one server object. The first load, a like and a new
 * comment are each a LikesAndCommentsRequest sent through the shared API with this activity as the
 * callback. Every successful response therefore rebuilds the like count and comment list from the
 * returned JSON, and every failure ends in a log entry and a toast.
 */
package com.tellalio.android.argus.check_ins;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.request.APIRequest;
import com.tellalio.android.argus.api.request.EndPointType;
import com.tellalio.android.argus.api.request.LikesAndCommentsRequest;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.ToastUtils;

/**
 * The likes and comments of a server object (a check-in), read from the server; the user can like
 * it and add a comment.
 */
public class LikesAndCommentsDetailsActivity extends AppCompatActivity implements API.OnAPIAsyncResponse<JsonNode> {

    private static final String LOG_TAG = "LikesAndCommentsDetailsActivity";
    private static final String EXTRA_END_POINT_TYPE = "endPointType";
    private static final String EXTRA_ID = "id";

    private EndPointType mEndPointType;
    private String mId;

    /**
     * endPointType and id select the server object, and every request this screen sends is built
     * from just these two values.
     */
    public static void startFromEndPoint(EndPointType endPointType, String id, String type, @Nullable String subtype,
                                         @Nullable CheckIn checkIn, Context context, @Nullable Bundle startBundle) {
        Intent intent = new Intent(context, LikesAndCommentsDetailsActivity.class);
        intent.putExtra(EXTRA_END_POINT_TYPE, endPointType);
        intent.putExtra(EXTRA_ID, id);
        ContextUtils.startActivity(context, intent, startBundle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_likes_and_comments);
        // Read once here; the like and send click handlers below build their requests from these
        // fields.
        mEndPointType = (EndPointType) getIntent().getSerializableExtra(EXTRA_END_POINT_TYPE);
        mId = getIntent().getStringExtra(EXTRA_ID);

        // A like is sent as a request on the same object. The screen changes only when the
        // response arrives in onAPIRequestSuccess.
        findViewById(R.id.likes_and_comments_like).setOnClickListener(v -> API.getInstance().asyncCallRequest(
                new LikesAndCommentsRequest(mEndPointType, mId, LikesAndCommentsRequest.newLike()), this));
        EditText comment = findViewById(R.id.likes_and_comments_comment);
        findViewById(R.id.likes_and_comments_send).setOnClickListener(v -> {
            // Empty input sends nothing. Otherwise the field is cleared as soon as the request is
            // sent, not when the server confirms it.
            if (!TextUtils.isEmpty(comment.getText())) {
                API.getInstance().asyncCallRequest(new LikesAndCommentsRequest(mEndPointType, mId,
                        LikesAndCommentsRequest.newComment(comment.getText().toString())), this);
                comment.setText(null);
            }
        });
        // The initial load is a request with neither a like nor a comment, which reads the current
        // likes and comments.
        API.getInstance().asyncCallRequest(new LikesAndCommentsRequest(mEndPointType, mId), this);
    }

    @Override
    public void onAPIRequestSuccess(APIRequest<JsonNode> request, JsonNode response) {
        // path() returns a missing node rather than null when "likes" is absent, and its size() is
        // 0, so the count then shows zero. An array of 3 likes gives
        // getQuantityString(R.plurals.likes, 3, 3).
        int likes = response.path("likes").size();
        ((TextView) findViewById(R.id.likes_and_comments_likes)).setText(
                getResources().getQuantityString(R.plurals.likes, likes, likes));
        LinearLayout comments = findViewById(R.id.likes_and_comments_list);
        // The list is cleared first so that each response replaces the shown comments instead of
        // adding to them.
        comments.removeAllViews();
        // A missing "comments" node iterates as empty. Each comment's "text" becomes one TextView
        // in the server's order, and asText() on an absent text gives "".
        for (JsonNode comment : response.path("comments")) {
            TextView text = new TextView(this);
            text.setText(comment.path("text").asText());
            comments.addView(text);
        }
    }

    /**
     * Failures of the load, the like and the comment all arrive here. The comments already shown
     * are left as they were.
     */
    @Override
    public void onAPIRequestFailure(APIRequest<JsonNode> request, APIException exception) {
        Log.w(LOG_TAG, "Could not read or add likes and comments!", exception);
        ToastUtils.makeErrorToast(this, getString(R.string.likes_and_comments_failed), android.widget.Toast.LENGTH_LONG).show();
    }
}
