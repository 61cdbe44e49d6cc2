/*
 * Supplies the tabs of a date's detail screen: detail, states, messages and, when
 * AppState.documentsEnabled is set, documents. Each getItem call builds a new fragment and passes
 * it the date's id as an argument, plus the message id when a message was given.
 */
package app.list;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.lanvaria.csmobile826298.R;

import app.dialog.AppState;
import app.fragment.DateDetailFragment;
import app.fragment.DateDocumentsFragment;
import app.fragment.DateStatesFragment;
import app.fragment.MessageOverviewFragment;
import app.model.DateRecord;
import app.model.Message;

public final class DocumentPagerAdapter extends FragmentPagerAdapter {
    public final Context context;
    /**
     * May be null when no message was given; only then is MESSAGE_ID left out of the arguments.
     */
    public final Message detailState;
    public final DateRecord documentSet;

    public DocumentPagerAdapter(Context context, Message message, DateRecord dateRecord, FragmentManager fragmentManager) {
        super(fragmentManager);

        this.context = context;
        this.detailState = message;
        this.documentSet = dateRecord;
    }

    @Override
    public int getCount() {
        // Read on every call, so the documents tab at position 3 is only requested while the flag
        // is set.
        return AppState.documentsEnabled ? 4 : 3;
    }

    /**
     * Each tab finds its date as the activity did: by DATE_ID among the dates of the message
     * MESSAGE_ID when the date came from a message, else among the dates list.
     */
    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        switch (position) {
            case 0:
                fragment = new DateDetailFragment();
                break;
            case 1:
                fragment = new DateStatesFragment();
                break;
            case 2:
                fragment = new MessageOverviewFragment();
                break;
            case 3:
                fragment = new DateDocumentsFragment();
                break;
            default:
                // Positions above 3 are never valid, since getCount is at most 4.
                throw new IllegalStateException();
        }
        Bundle arguments = new Bundle();
        if (this.detailState != null) {
            arguments.putString("MESSAGE_ID", this.detailState.id);
        }
        // documentSet must not be null, because getDateId is called for every tab.
        arguments.putInt("DATE_ID", this.documentSet.getDateId());
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String string;
        // Positions 0 to 3 map to the detail, state, messages and documents titles, matching the
        // fragment order in getItem; any other position throws.
        if (position != 0) {
            if (position != 1) {
                if (position != 2) {
                    if (position != 3) {
                        throw new IllegalStateException();
                    }
                    string = this.context.getString(R.string.title_documents);
                } else {
                    string = this.context.getString(R.string.title_messages);
                }
            } else {
                string = this.context.getString(R.string.title_state);
            }
        } else {
            string = this.context.getString(R.string.title_detail);
        }
        return string;
    }
}
