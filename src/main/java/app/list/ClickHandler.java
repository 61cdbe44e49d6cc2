/*
 * Routes item clicks from three list adapters and one logout button through a single
 * View.OnClickListener, choosing the behaviour by the action code given at construction. For codes
 * 0 to 2 the owner is a view holder and the parent is its adapter: the holder's current adapter
 * position picks an item from the adapter's list, and that item goes to the adapter's
 * onItemClickListener when one is set. Any other code treats owner as a LayoutInflater and parent
 * as a SettingsFragment, and logs the user out. The code must match the owner and parent types,
 * because each Class.cast throws ClassCastException otherwise.
 */
package app.list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import com.lanvaria.csmobile826298.activities.LoginActivity;
import com.lanvaria.csmobile826298.fragments.SettingsFragment;

import app.dialog.AppState;
import app.licence.LogoutHandler;
import app.model.Attachment;
import app.model.StateOption;
import app.tasks.DismissRunnable;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import java.util.List;

public final class ClickHandler implements View.OnClickListener {
    /**
     * Selects the branch in onClick; only 0, 1 and 2 are matched explicitly, and every other value
     * falls to the logout branch.
     */
    public final int action;
    public final Object owner;
    public final Object parent;

    public ClickHandler(int action, Object owner, Object parent) {
        this.action = action;
        this.owner = owner;
        this.parent = parent;
    }

    @Override
    public void onClick(View view) {
        switch (action) {
            case 0: { // DocumentAdapter.DocumentViewHolder
                DocumentAdapter.DocumentViewHolder docHolder = DocumentAdapter.DocumentViewHolder.class.cast(owner);
                DocumentAdapter docAdapter = DocumentAdapter.class.cast(parent);
                // getAdapterPosition returns -1 while the holder is not bound to a position, for
                // example during removal, so the click is ignored rather than indexing the list
                // with -1.
                int pos = docHolder.getAdapterPosition();
                if (pos != -1) {
                    List<Attachment> attachments = docAdapter.documents.attachments;
                    Attachment attachment = attachments.get(pos);
                    // A null listener is allowed; the click is then dropped.
                    Function2<? super Attachment, ? super Integer, Unit> listener = docAdapter.onItemClickListener;
                    if (listener != null) {
                        listener.invoke(attachment, pos);
                    }
                }
                break;
            }

            case 1: { // StateAdapter.StateViewHolder
                StateAdapter.StateViewHolder stateHolder = StateAdapter.StateViewHolder.class.cast(owner);
                StateAdapter stateAdapter = StateAdapter.class.cast(parent);
                int pos = stateHolder.getAdapterPosition();
                if (pos != -1) {
                    StateOption option = stateAdapter.items.get(pos);
                    Function1<? super StateOption, Unit> listener = stateAdapter.onItemClickListener;
                    if (listener != null) {
                        listener.invoke(option);
                    }
                }
                break;
            }

            case 2: { // FilterListAdapter.FilterViewHolder
                FilterListAdapter.FilterViewHolder filterHolder = FilterListAdapter.FilterViewHolder.class.cast(owner);
                FilterListAdapter filterAdapter = FilterListAdapter.class.cast(parent);
                int pos = filterHolder.getAdapterPosition();
                if (pos != -1) {
                    FilterListAdapter.FilterItem filterItem = filterAdapter.items.get(pos);
                    Function1<? super FilterListAdapter.FilterItem, Unit> listener = filterAdapter.onItemClickListener;
                    if (listener != null) {
                        listener.invoke(filterItem);
                    }
                }
                break;
            }

            default: { // SettingsFragment: log out and return to the login screen
                LayoutInflater inflater = LayoutInflater.class.cast(owner);
                SettingsFragment fragment = SettingsFragment.class.cast(parent);
                // The logout work runs on a new thread, while the preferences are cleared and the
                // badge count is reset to zero on the calling thread right after, without waiting
                // for that thread.
                LogoutHandler handler = new LogoutHandler(inflater.getContext());
                new Thread(new DismissRunnable(8, handler)).start();

                AppState.clearPreferences(inflater.getContext());
                me.leolin.shortcutbadger.ShortcutBadger.applyCount(inflater.getContext(), 0);

                Context context = inflater.getContext();
                Intent intent = new Intent(context, LoginActivity.class);
                intent.addFlags(65536);
                fragment.startActivity(intent);

                Activity activity = fragment.getActivity();
                // getActivity is null once the fragment is detached; the login screen has already
                // been started by then.
                if (activity != null) {
                    activity.finish();
                }
                break;
            }
        }
    }
}
