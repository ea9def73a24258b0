/*
 * Loads the app's activity definitions from a raw JSON resource on first use and serves them from
 * one shared instance. Other screens look up names and groups through getActivityForType, which
 * scans the list for an exact type and subtype match.
 */
package com.tellalio.android.argus.check_ins.details;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.ActivityDefinition;
import com.tellalio.android.argus.utils.ApplicationContextProvider;
import com.tellalio.android.argus.utils.ObjectMapperProvider;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * The activity definitions the app knows, read once from res/raw/activity_definitions.json.
 */
public class ActivityDefinitionsProvider {

    private static ActivityDefinitionsProvider sInstance;

    private final List<ActivityDefinition> mActivities;

    private ActivityDefinitionsProvider(List<ActivityDefinition> activities) {
        // Wrapped read-only, so callers of getActivities cannot change the shared definitions.
        mActivities = Collections.unmodifiableList(activities);
    }

    /**
     * The method is synchronized so that threads arriving together on first use parse the file
     * once and share one instance.
     */
    public static synchronized ActivityDefinitionsProvider getInstance() {
        if (sInstance == null) {
            try (InputStream json = ApplicationContextProvider.getApplicationContext().getResources()
                    .openRawResource(R.raw.activity_definitions)) {
                // The resource must be a JSON array of definitions. Arrays.asList keeps the file's
                // order, which decides which entry a lookup returns first.
                sInstance = new ActivityDefinitionsProvider(Arrays.asList(ObjectMapperProvider.getSharedJsonInstance()
                        .readValue(json, ActivityDefinition[].class)));
            } catch (IOException e) {
                // An unreadable file fails loudly. sInstance stays null, so a later call tries the
                // read again.
                throw new IllegalStateException("The app's activity definitions can't be read", e);
            }
        }
        return sInstance;
    }

    public Collection<ActivityDefinition> getActivities() {
        return mActivities;
    }

    /** The definition of this type and subtype (null for none); null when the app knows none. */
    @Nullable
    public ActivityDefinition getActivityForType(String type, @Nullable String subtype) {
        // This is a linear scan that returns the first match. TextUtils.equals treats two nulls as
        // equal, so a null subtype matches only definitions that have no subtype.
        for (ActivityDefinition activity : mActivities) {
            if (TextUtils.equals(activity.getType(), type) && TextUtils.equals(activity.getSubtype(), subtype)) {
                return activity;
            }
        }
        return null;
    }
}
