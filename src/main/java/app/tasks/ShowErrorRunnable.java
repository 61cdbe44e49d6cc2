/*
 * Carries a target object, an int and a selector. On run() it either reports a failure code to a
 * FontRequestCallback or shows a string-resource message in LoginActivity's error text view and
 * makes that view visible. The constructor takes value, kind, target, which differs from
 * DispatchTask's order.
 */
package app.tasks;

import android.view.View;
import android.widget.TextView;

import com.lanvaria.csmobile826298.activities.LoginActivity;

import kotlin.jvm.internal.Intrinsics;
import androidx.core.provider.FontsContractCompat.FontRequestCallback;

public final class ShowErrorRunnable implements Runnable {
    public final Object target;
    public final int value;
    public final int kind;

    @Override
    public final void run() {
        // Kind 0 reports a font failure; every other kind shows the login error.
        switch(this.kind) {
            case 0: {
                ((FontRequestCallback)this.target).onTypefaceRequestFailed(this.value);
                break;
            }
            default: {
                LoginActivity activity = (LoginActivity)this.target;
                int messageId = this.value;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // If the activity's errorText field is still null, the Kotlin intrinsic throws
                // instead of showing the message.
                TextView errorText = activity.errorText;
                if (errorText != null) {
                    // setText(int) treats value as a string resource id, not as literal text.
                    errorText.setText(messageId);
                    // The field is read again after setText, and this second read gets its own
                    // null check.
                    View errorView = activity.errorText;
                    if (errorView != null) {
                        errorView.setVisibility(View.VISIBLE);
                        break;
                    }

                    Intrinsics.throwUninitializedPropertyAccessException("textViewErrorText");
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("textViewErrorText");
                }

                throw null;
            }
        }

    }

    /**
     * Stores the three arguments as given; the int is used as a failure code or a resource id
     * depending on kind.
     */
    public ShowErrorRunnable(int value, int kind, Object target) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }
}
