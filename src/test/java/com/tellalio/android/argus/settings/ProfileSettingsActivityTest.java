/*
 * Opens the profile settings for a signed-in user and checks the name, the three-item menu and
 * that its third item starts the step-counting settings. It then picks a file as the new avatar
 * through the picker dialog and an activity result, and waits for the fake server to store exactly
 * that file's bytes under the user's picture key.
 */
package com.tellalio.android.argus.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.tellalio.android.BackendServerRule;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.Session;
import com.tellalio.android.argus.settings.stepcounting.StepCountingSettingsActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

/**
 * Profile settings: the user's name and the menu; a photo picked for the avatar is saved to the
 * profile on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileSettingsActivityTest {
    /**
     * The fake backend; its "pictures" collection is where the uploaded avatar lands.
     */
    @Rule public final BackendServerRule mServer = new BackendServerRule();
    /**
     * Holds the picked image file and deletes it after the test.
     */
    @Rule public final TemporaryFolder mFolder = new TemporaryFolder();

    @Test
    public void showsTheProfileAndItsMenuAndSavesAPickedAvatar() throws Exception {
        Session session = mServer.signIn("ann@example.com");
        ProfileSettingsActivity activity = Robolectric.buildActivity(ProfileSettingsActivity.class).setup().get();
        // The name and menu are filled from posted work, so the looper runs before they are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("ann@example.com", ((TextView) activity.findViewById(R.id.user_name)).getText().toString());
        ViewGroup menu = activity.findViewById(R.id.menu_elements);
        // The menu has three rows: get premium first, step counting third.
        assertEquals(3, menu.getChildCount());
        assertEquals(activity.getString(R.string.menu_get_premium), ((TextView) menu.getChildAt(0)).getText().toString());
        menu.getChildAt(2).performClick();
        assertEquals(StepCountingSettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        File photo = mFolder.newFile("avatar.png");
        // Four known bytes are enough to check the upload copies the file byte for byte.
        byte[] image = {1, 2, 3, 4};
        Files.write(photo.toPath(), image);
        activity.findViewById(R.id.user_icon).performClick();
        // Item 1 of the avatar dialog starts the picker whose result is delivered next.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        Map<String, JsonNode> pictures = mServer.getStore().collection("pictures");
        // Uploaded pictures are keyed by the user's id plus "/picture".
        String key = session.getUserId() + "/picture";
        BackendServerRule.waitForMainThread(() -> pictures.containsKey(key));
        assertArrayEquals(image, pictures.get(key).binaryValue());
    }
}
