package update;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;

/**
 * Applies a downloaded config to the local database; true when it was taken over, so the caller
 * may record its version.
 */
public interface UpdateChecker {
    boolean check(JSONObject json, Context context);
}
