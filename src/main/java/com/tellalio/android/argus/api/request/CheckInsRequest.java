package com.tellalio.android.argus.api.request;

import com.tellalio.android.argus.api.model.CheckIn;

import java.util.List;

/**
 * Uploads check-ins (the server answers them as it keeps them, with their ids), or reads the
 * user's check-ins the server wrote after an "updated" mark.
 */
public class CheckInsRequest extends APIRequest<CheckIn[]> {
    private final List<CheckIn> mCheckIns;

    public CheckInsRequest(List<CheckIn> checkInsToUpload) {
        super("POST", "checkins", CheckIn[].class);
        mCheckIns = checkInsToUpload;
    }

    public CheckInsRequest(long updatedSince) {
        super("GET", "checkins?since=" + updatedSince, CheckIn[].class);
        mCheckIns = null;
    }

    @Override
    public Object getBody() {
        return mCheckIns;
    }
}
