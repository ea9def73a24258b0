/*
 * Binds each Notification to a recycled list row: sender avatar, formatted time, message text with
 * tag spans, an optional picture, a background that sets apart entries newer than the stored
 * notification timestamp, and an activity badge. getView first gets a row through getConvertView,
 * which inflates new rows and caches their views in a ViewHolder kept as the row's tag. getView
 * then refills every field, so no value from a previously bound notification survives. Tapping a
 * row opens its deep-link URL through the row's NotificationClickListener, and tapping the avatar
 * opens the sender's user details. Both paths cast the adapter's context, so it must be an
 * AppCompatActivity.
 */
package com.tellalio.android.argus.main_menu.drawer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.model.ActivityDefinition;
import com.tellalio.android.argus.api.model.Notification;
import com.tellalio.android.argus.check_ins.details.ActivityDefinitionsProvider;
import com.tellalio.android.argus.check_ins.details.UserDetailsActivity;
import com.tellalio.android.argus.deeplink.DeepLinkUtils;
import com.tellalio.android.argus.deeplink.ParseDeepLinkActivity;
import com.tellalio.android.argus.main_menu.ArgusIconMap;
import com.tellalio.android.argus.utils.ApplicationContextProvider;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.SpannableTags;
import com.tellalio.android.argus.utils.picasso.PicassoHttps;
import com.tellalio.android.argus.view.ArrayAdapter;
import com.tellalio.android.argus.view.HexImageView;
import com.tellalio.android.argus.view.NotificationBadge;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Adapter responsible for drawing notifications.
 */
public class NotificationAdapter extends ArrayAdapter<Notification> {
    private final static String LOG_TAG = "NotificationAdapter";

    /**
     * Keys looked up in the type/subtype part of a notification URL when the notification carries
     * no explicit type.
     */
    public final static String TYPE_PREFIX = "type=";
    public final static String SUBTYPE_PREFIX = "subtype=";

    /**
     * The same layout is passed to the superclass and inflated for new rows.
     */
    private final static int LAYOUT_ID = R.layout.listview_notification_element;

    /**
     * Supplies the timestamp that splits rows into newer (white) and older (tinted) backgrounds.
     */
    private NotificationDatabase notificationDatabase;

    /**
     * Views of one row, found once at inflation and stored as the row's tag so rebinding skips
     * findViewById; the click listener is kept here so each bind only swaps its URL.
     */
    private static class ViewHolder {
        HexImageView avatar;
        ImageView image;
        TextView message;
        TextView timestamp;
        NotificationBadge notificationBadge;
        NotificationClickListener notificationClickListener;
    }

    public NotificationAdapter(Context context, List<Notification> objects, NotificationDatabase database) {
        super(context, LAYOUT_ID, objects);
        notificationDatabase = database;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast requires the adapter to have been built with an AppCompatActivity context; a
        // recycled view comes back as is, while a null one is inflated.
        convertView = getConvertView(convertView, (AppCompatActivity) getContext());

        Notification notification = getItem(position);

        @SuppressWarnings("all")
        final ViewHolder viewHolder = (ViewHolder) convertView.getTag();

        final Context context = getContext();

        Uri avatarUri = API.getUserProfilePictureUrl(notification.getFrom(), context.getResources().getDimensionPixelSize(R.dimen.avatar_size_notification));
        PicassoHttps.buildAvatarRequest(avatarUri, viewHolder.avatar);
        // goToUserDetailsActivity reads this sender id from the avatar's tag when the avatar is
        // tapped.
        viewHolder.avatar.setTag(notification.getFrom());
        // The timestamp is read as milliseconds since the epoch and shown in the default locale's
        // date-time style.
        viewHolder.timestamp.setText(SimpleDateFormat.getDateTimeInstance().format(new Date(notification.getTimestamp())));

        // String.valueOf turns a null alert into the text "null" rather than failing.
        if(!notification.getTags().isEmpty()) {
            viewHolder.message.setText(SpannableTags
                    .build(String.valueOf(notification.getAps().getAlert()), notification.getTags(), false));
        } else {
            viewHolder.message.setText(String.valueOf(notification.getAps().getAlert()));
        }

        // Reset on every bind because the listener is reused by whichever notification the
        // recycled row now shows; a null URL makes taps do nothing.
        viewHolder.notificationClickListener.setUrl(notification.getURL());

        // Only the first image is shown; hiding the view otherwise stops a recycled row from
        // keeping an earlier notification's picture.
        if((notification.getImages() != null) && (!notification.getImages().isEmpty())) {
            String notificationImageUrl = notification.getImages().get(0);
            PicassoHttps.getInstance().load(notificationImageUrl).fit().centerCrop().into(viewHolder.image);
            viewHolder.image.setVisibility(View.VISIBLE);
        } else {
            viewHolder.image.setVisibility(View.GONE);
        }

        // A timestamp strictly newer than the stored one gets white; an equal or older one gets
        // the tinted background.
        if(notification.getTimestamp() > notificationDatabase.getTimestamp()) {
            convertView.setBackgroundColor(Color.WHITE);
        } else {
            convertView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.newsfeed_comment_background));
        }

        // The badge is cleared first so a row whose type cannot be resolved below shows no badge
        // left over from an earlier bind.
        viewHolder.notificationBadge.setText("");
        viewHolder.notificationBadge.setVisibility(View.GONE);

        String type = notification.getType();
        String subtype = notification.getSubtype();

        String typeSubTypeString = DeepLinkUtils.getTypeSubTypeString(notification.getURL());

        // With no explicit type, both type and subtype are pulled from the URL's type/subtype
        // part; an explicit type keeps the notification's own subtype, even a null one.
        if(type == null) {
            if(!TextUtils.isEmpty(typeSubTypeString)) {
                type = DeepLinkUtils.getPrefixFromPart(TYPE_PREFIX, typeSubTypeString);
                subtype = DeepLinkUtils.getPrefixFromPart(SUBTYPE_PREFIX, typeSubTypeString);
            } else {
                Log.w(LOG_TAG, "Could not extract type from notification: " + notification);
            }
        }

        if(type != null) {
            // The icon glyph and fill colour come from the definition; with no match the badge
            // stays hidden and an error is logged.
            ActivityDefinition activityDefinition = ActivityDefinitionsProvider.getInstance().getActivityForType(type, subtype);

            if(activityDefinition != null) {
                viewHolder.notificationBadge.setText(ArgusIconMap.getInstance().get(activityDefinition.getIcon()).toString());
                viewHolder.notificationBadge.setVisibility(View.VISIBLE);
                viewHolder.notificationBadge.setFillColor(activityDefinition.getIconColor());
            } else {
                Log.e(LOG_TAG, "Could not get activity definition for notification: " + notification);
            }
        }

        return convertView;
    }

    private View getConvertView(View convertView, AppCompatActivity context) {
        ViewHolder viewHolder;

        if(convertView == null) {
            // Inflated with the application context and no parent; the activity is held only by
            // the click listener.
            convertView = LayoutInflater.from(ApplicationContextProvider.getApplicationContext()).inflate(LAYOUT_ID, null);

            viewHolder = new ViewHolder();
            viewHolder.avatar = convertView.findViewById(R.id.listview_notification_avatar);
            viewHolder.message = convertView.findViewById(R.id.listview_notification_message);
            viewHolder.timestamp = convertView.findViewById(R.id.listview_notification_timestamp);
            viewHolder.notificationBadge = convertView.findViewById(R.id.listview_notification_badge);
            viewHolder.image = convertView.findViewById(R.id.listview_notification_avatar_image);

            // Set once here because the colour is the same for every row.
            viewHolder.timestamp.setTextColor(ContextCompat.getColor(context, R.color.black_50_alpha));

            viewHolder.notificationClickListener = new NotificationClickListener(context);
            convertView.setOnClickListener(viewHolder.notificationClickListener);

            viewHolder.avatar.setOnClickListener(goToUserDetailsActivity);

            convertView.setTag(viewHolder);
        }

        return convertView;
    }

    /**
     * One listener shared by all avatar views; it relies on getView having stored the sender's
     * user id in the clicked view's tag.
     */
    private View.OnClickListener goToUserDetailsActivity = v -> {
        String userID = (String) v.getTag();
        UserDetailsActivity.start((AppCompatActivity) getContext(), v, userID);
    };

    /**
     * Holds the activity weakly, so a row view that outlives its screen does not keep the activity
     * from being garbage-collected; taps after that are ignored.
     */
    private static class NotificationClickListener implements View.OnClickListener {
        private WeakReference<Activity> weakActivity;
        private Uri uri;

        public NotificationClickListener(Activity context) {
            this.weakActivity = new WeakReference<>(context);
        }

        public void setUrl(String uri) {
            this.uri = uri != null ? Uri.parse(uri) : null;
        }

        @Override
        public void onClick(View v) {
            // The URI is null until the first setUrl call, or when the notification has no URL.
            if(uri != null) {
                Activity weakActivity = this.weakActivity.get();
                if(weakActivity != null) {
                    ParseDeepLinkActivity.launchDeepLinkActivity(weakActivity, uri);
                }
            }
        }
    }
}
