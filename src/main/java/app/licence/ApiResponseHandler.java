/*
 * Base for server reply handlers. handleResponse reads the body, takes its "result" object and
 * sends "Data" to notifySuccess when "Response" is "Success", otherwise "Error" to notifyError.
 * Subclasses override those two to store what they parsed, then call up so the optional listener
 * hears the outcome.
 */
package app.licence;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import kotlin.jvm.internal.Intrinsics;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ApiResponseHandler {
    /**
     * Set from outside; while it is null both notify methods do nothing.
     */
    public ResponseListener listener;
    public Context context;

    public ApiResponseHandler(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
    }

    /**
     * readLine drops line ends, so a body of "a\nb" comes back as "ab"; closing the reader closes
     * the stream, and an IOException escapes unchecked via sneakyThrow.
     */
    public static String readResponse(InputStream stream) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(stream))) {
            StringBuilder response = new StringBuilder();
            String inputLine;

            while (true) {
                if (!((inputLine = in.readLine()) != null)) break;
                response.append(inputLine);
            }

            Log.d("CSBus", "RESPONSE: " + response);
            String result = response.toString();
            Intrinsics.checkNotNullExpressionValue(result, "response.toString()");
            return result;
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    public void notifyError(JSONObject data) {
        ResponseListener r = listener;
        if (r != null) {
            r.onError(data);
        }
    }

    public void notifySuccess(JSONObject data) throws JSONException {
        ResponseListener r = listener;
        if (r != null) {
            r.onSuccess();
        }
    }

    public final void handleResponse(InputStream inputStream, String contentType) {
        Intrinsics.checkNotNullParameter(inputStream, "inputStream");
        Intrinsics.checkNotNullParameter(contentType, "contentType");
        try {
            // The match is exact, so "application/json; charset=utf-8" or any other type is read
            // by nothing and no listener call follows.
            if (contentType.contentEquals("application/json")) {
                JSONObject result = new JSONObject(readResponse(inputStream)).getJSONObject("result");
                if (Intrinsics.areEqual(result.getString("Response"), "Success")) {
                    JSONObject data = !result.has("Data") ? null : result.getJSONObject("Data");
                    notifySuccess(data);
                } else {
                    JSONObject error = !result.has("Error") ? null : result.getJSONObject("Error");
                    notifyError(error);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            notifyError(null);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public interface ResponseListener {
        void onError(JSONObject err);
        void onSuccess();
    }
}
