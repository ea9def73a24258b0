package com.tellalio.android.argus.api.request;

/**
 * Saves the signed-in user's avatar ("picture") or background image.
 */
public class UserPictureRequest extends APIRequest<Boolean> {
    private final byte[] mImage;

    public UserPictureRequest(String userId, String kind, byte[] image) {
        super("PUT", "users/" + userId + "/" + kind, Boolean.class);
        mImage = image;
    }

    @Override
    public Object getBody() {
        return mImage;
    }
}
